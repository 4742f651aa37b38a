package jpdf.gui.preview;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JPanel;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.factory.AbstractSetupPrintDialogFactory;
import jpdf.gui.dialog.factory.SetupPrintDialogFactory;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.toolbar.AbstractBasicToolBarButton;
import priritec.gui.dialog.BasicDialog;
import priritec.gui.utility.UIUtility;
import priritec.gui.utility.UniqueMnemonicGenerator;
import priritec.gui.utility.WindowUtility;

/**
 * This class displays a target <code>printable</code> object in a
 * dialog window whose contents are all contained in a single
 * <code>AbstractViewControlPanel</code> object, which can be accessed
 * via the <code>getViewControlPanel()</code> method.
 *
 */
abstract public class AbstractViewDialog extends BasicDialog implements ViewWindow {
	// Window listener used to initialize the contents of the viewer display
	// when the dialog window is opened as well as save the size and location
	// of the dialog window as default dialog size and location values if
	// appropriate
	private static class WindowOpenCloseListener extends WindowAdapter {
		public void windowOpened(WindowEvent theEvent) {
			AbstractViewDialog theDialog = (AbstractViewDialog)theEvent.getSource();
			theDialog.getViewControlPanel().initializeDisplay();
		}
		public void windowClosed(WindowEvent theEvent) {
			AbstractViewDialog theDialog = (AbstractViewDialog)theEvent.getSource();
			// Size and location are saved only while the previous-size option is on. Turning the
			// option off also clears the saved defaults.
			if (AbstractViewDialog.isToUsePreviousSizeLocation()) {
				theDialog.saveSizeAsDefault();
				theDialog.saveLocationAsDefault();
			}
		}
	}

	// Default size that the AbstractViewDialog should be sized to.
	// If null, then the entire screen is used.  Negative values are
	// subtracted from the screen size.
	private static Dimension defaultDisplaySize = null;

	// Default location that the top left hand corner of the
	// AbstractViewDialog should be positioned at.  If null, then
	// this location is automatically computed relative to the owner.
	private static Point defaultDisplayLocation = null;

	// Determines whether or not to use the previous size and location
	// (whether these values are saved in the defaults or not)
	private static boolean toUsePreviousSizeLocation = false;

	// Indicates whether to close dialogs after the print button
	// is pressed
	private static boolean toCloseAfterPrint = true;

	/**
	 * This constant stores a reference to the
	 * <code>PrintInfoHolder</code> object which contains the various
	 * attributes needed to display and (if requested later) print
	 * the target printable associated with this
	 * <code>AbstractViewDialog</code> object.
	 * <P>
	 * @see PrintInfoHolder
	 */
	final protected PrintInfoHolder INFO_HOLDER;

	// Locale associated with the labels of the buttons in the
	// AbstractViewDialog dialog
	final protected Locale DIALOG_LOCALE;

	// Print button in dialog that when pressed displays a print dialog
	// allowing the user to provide printing features before printing
	// the targeted printable
	private AbstractBasicToolBarButton printButton;

	// Factory used to build the page setup and print dialogs
	private AbstractSetupPrintDialogFactory dialogFactory = new SetupPrintDialogFactory();

	// Indicates whether to automatically update the default print service
	// whenever printing is performed
	private boolean savingPrintDefaults = true;

    // Indicates whether the displayed printable should be printed when
	// the print button is pressed
	private boolean toPrintDisplayedMaterial = true;

	// Indicates whether this window was closed due to a print request
	private boolean closedDueToPrintRequest = false;

	// Indicates whether this window can be navigated from any child
	// dialogs (such as the page setup dialog and print dialog)
	private boolean navigableFromChildDialog = true;

	/**
	 * This method initializes the properties of this
	 * <code>AbstractViewDialog</code> object as specified by the
	 * parameter variables.
	 * <P>
	 * @param theOwner <code>Frame</code> owner of this dialog.  If null,
	 *        the currently active frame (if any) is used as the owner.
	 * @param theTitle String title of this dialog window.
	 * @param theLocale Locale used to format both the button labels
	 *        and tool tips.
	 * @param theControlPanel AbstractViewControlPanel containing the
	 *        GUI components displayed within this dialog window.
	 * @param theAttributeSet PrintRequestAttributeSet to be used by
	 *        this dialog instance.
	 * @param theSelectedPrintService PrintService for this dialog instance.
	 * @param theDocFlavor DocFlavor that will be used by this dialog instance.
	 * <P>
	 * @see #getViewControlPanel
	 * @see ViewWindowAdministrator#createInfoHolder
	 */
	public AbstractViewDialog(Frame theOwner, String theTitle, Locale theLocale, AbstractViewControlPanel theControlPanel, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// If no owner is given, the owner falls back to the Frame that is or owns the active
		// window, and it may still be null. Modality and the remaining arguments are passed
		// through to BasicDialog.
		super( (theOwner != null) ? theOwner : getActiveFrame(), theTitle, null, true, 2);
		DIALOG_LOCALE = theLocale;
		// The dialog is sized and the panel is added before INFO_HOLDER is assigned. Nothing
		// reached from initializeContents may read INFO_HOLDER, because it is still null at that
		// point.
		initializeContents(theOwner, theControlPanel);
		INFO_HOLDER = ViewWindowAdministrator.createInfoHolder(theAttributeSet, theSelectedPrintService, theDocFlavor);
		// Print options are initialised only after INFO_HOLDER exists. That is why this call comes
		// last.
		theControlPanel.initializePrintOptions(INFO_HOLDER);
	}

	/**
	 * This method displays a page setup dialog owned by this
	 * <code>AbstractViewDialog</code>
	 */
	public void displayPageSetupDialog() {
		AbstractPrintDialog theDialog = null;
		// The wait cursor is shown only while the dialog is being built. It is restored before the
		// modal show() blocks.
		setWaitCursor();
		theDialog = preparePageSetupDialog();
		setDefaultCursor();
		theDialog.show();
		if (theDialog.isActionButtonPressed()) {
			handlePageSetupActionButtonPress(theDialog);
		}
	}

	/**
	 * This method returns the default location that the top left hand
	 * corner of an <code>AbstractViewDialog</code> should be
	 * positioned at.  A null value indicates that the location should
	 * be automatically computed relative to its owner.
	 * <P>
	 * @return default location of type Point that the top left hand
	 *         corner of every viewer dialog should be positioned at.
	 *         <P>
	 * @see #getDefaultDisplaySize
	 */
	public static Point getDefaultDisplayLocation() {
		return defaultDisplayLocation;
	}

	/**
	 * This method returns the default size that an
	 * <code>AbstractViewDialog</code> should be sized to.
	 * A null value indicates the dialogs be sized to the
	 * entire screen; negative values are subtracted from the
	 * screen size.
	 * <P>
	 * @return default size of type Dimension that every viewer
	 *         dialog should be sized to.
	 *         <P>
	 * @see #getDefaultDisplayLocation
	 */
	public static Dimension getDefaultDisplaySize() {
		return defaultDisplaySize;
	}

	/**
	 * This accessor method returns the AbstractSetupPrintDialogFactory to be
	 * used by this AbstractViewDialog to construct the page setup
	 * and print dialogs.
	 * <P>
	 * @return AbstractSetupPrintDialogFactory used to build the dialogs.
	 */
	public AbstractSetupPrintDialogFactory getDialogFactory() {
		return dialogFactory;
	}

	/**
	 * This method returns the Throwable associated with the last
	 * preview attempt of the view control panel.
	 * <P>
	 * @return Throwable associated with the last preview attempt
	 *         (this value may be null).
	 */
	public Throwable getLastPreviewException() {
		return getViewControlPanel().getLastPreviewException();
	}

	/*
	 * This method returns a reference to the PrintInfoHolder object
	 * which contains the various attributes used to display and print
	 * the associated target printable.
	 * <P>
	 * @return PrintInfoHolder containing the various attributes needed
	 *         to display and print the associated target printable.
	 * <P>
	 * @see #INFO_HOLDER
	 */
	public PrintInfoHolder getPrintInfoHolder() {
		return INFO_HOLDER;
	}

	/**
	 * This accessor method returns the
	 * <code>AbstractViewControlPanel</code> contained in this
	 * <code>AbstractViewDialog</code>.  This corresponds to the
	 * GUI component returned by
	 * <code>getContentPane().getComponent(0)</code>.
	 * <P>
	 * @return AbstractViewControlPanel contained this
	 *         AbstractViewDialog.
	 */
	public AbstractViewControlPanel getViewControlPanel() {
		return (AbstractViewControlPanel)getContentPane().getComponent(0);
	}

	/**
	 * This method determines whether this dialog has been closed due to
	 * a print request (if the close after print option is in effect).
	 * <P>
	 * @return boolean indicating whether this dialog has been closed
	 *         due to a print request.
	 */
	public boolean isClosedDueToPrintRequest() {
		return closedDueToPrintRequest;
	}

	/**
	 * This method determines whether print defaults
	 * are saved after printing.
	 * <P>
	 * @return boolean indicating whether print defaults are
	 *         saved after printing.
	 */
	public boolean isSavingPrintDefaults() {
		return savingPrintDefaults;
	}

	/**
	 * This method determines whether all print viewer windows
	 * will automatically close after printing.  Note that this
	 * value is initially true.
	 * <P>
	 * @return boolean indicating whether all print viewer windows
	 *          will automatically close after printing.
	 */
	public static boolean isToCloseAfterPrint() {
		return toCloseAfterPrint;
	}

	/**
	 * This method determines whether the printable object
	 * associated with this <code>AbstractViewDialog</code>
     * object will be printed when the print button is pressed.
	 * <P>
	 * @return boolean indicating whether the displayed printable
	 *         will be printed when the print button is pressed.
	 *         This value is initially true.
	 */
	public boolean isToPrintDisplayedMaterial() {
		return toPrintDisplayedMaterial;
	}

	/**
	 * This method determines whether previously specified sizes and locations of
	 * various dialogs are used to determine the size and location of the
	 * dialog (this is value is initially false).
	 * @return boolean indicating whether previously saved dialog sizes and
	 *         locations should be used.
	 */
	public static boolean isToUsePreviousSizeLocation() {
		return toUsePreviousSizeLocation;
	}

	/**
	 * This method sizes this dialog to the size of the screen and
	 * positions it at the top left corner of the screen.
	 * <P>
	 * This comprises the following actions:
	 * <UL>
	 * <LI>Calls <code>setSize()</code> with the size of the screen.
	 * <LI>Calls <code>setLocation()</code> with the location (0, 0).
	 * <LI>Calls <code>UIUtility.refreshComponentDisplay()</code> on the viewer
	 *     control panel of this dialog.
	 * <LI>Calls <code>validate()</code> on this dialog.
	 * </UL>
	 */
	public void maximize() {
		// The window is filled to the full screen size at the origin. The panel is refreshed
		// before validate so the layout picks up the new size.
		setSize(UIUtility.getScreenSize());
		setLocation(0, 0);
		UIUtility.refreshComponentDisplay(getViewControlPanel());
		validate();
	}

	/**
	 * This method navigates to next page (if any) of the viewed printable.
	 * <P>
	 */
	public void navigateToNext() {
		getViewControlPanel().navigateToNext();
	}

	/**
	 * This method navigates to previous page (if any) of the viewed printable.
	 * <P>
	 */
	public void navigateToPrevious() {
		getViewControlPanel().navigateToPrevious();
	}

	/**
	 * This method displays a print dialog (if the dialog factory builds
	 * one) and, if printing is requested, closes this dialog when
	 * appropriate and prints the displayed material.
	 */
	public void performPrintAction() {
		AbstractPrintDialog thePrintDialog = null;
		PrintService theSelectedPrintService = INFO_HOLDER.getSelectedPrintService();
		Locale theLocale = Locale.getDefault();
        boolean isPrintRequested = true;
        boolean isToSaveDefaults = isSavingPrintDefaults();
        boolean isToDisplayDialog = true;
        // The factory may return null, meaning no print dialog is shown. In that case printing
        // goes ahead at once with the service currently held in INFO_HOLDER.
        setWaitCursor();	// Display wait cursor while print dialog is being constructed
		thePrintDialog = getDialogFactory().buildPrintDialog(this, theLocale, INFO_HOLDER.getAttributeSet(), theSelectedPrintService, INFO_HOLDER.getDocFlavor());
		isToDisplayDialog = (thePrintDialog != null);
		setDefaultCursor();	// Print dialog has been built, so restore the default cursor
		if (isToDisplayDialog) {
			thePrintDialog.setToUpdateDefaultPrintService(isToSaveDefaults);
			if (isNavigableFromChildDialog()) thePrintDialog.addPreviewNavigationActions();
			thePrintDialog.show();
	    	// Cancelling the print dialog leaves isPrintRequested false, so nothing is printed,
	    	// closed or saved.
	    	isPrintRequested = thePrintDialog.isActionButtonPressed();
		}
		if (isPrintRequested) {
    		if (isToDisplayDialog) {
    			// The service comes from the print dialog only when one was shown. Otherwise the
    			// previously selected service is used unchanged.
    			theSelectedPrintService = thePrintDialog.getSelectedPrintService();
    			handlePrintServiceSelection(theSelectedPrintService);
    		}
			// The flag is set before dispose() so that code reacting to the close can tell that it
			// was caused by printing. Printing still happens after dispose(), using INFO_HOLDER.
			if (isToCloseAfterPrint()) {
				setClosedDueToPrintRequest(true);
				dispose();
			}
            if (isToPrintDisplayedMaterial()) {
				INFO_HOLDER.setSelectedPrintService(theSelectedPrintService);
            	printDisplayedMaterial(isToSaveDefaults);
			}
			else if ( (!isToDisplayDialog) && (isToSaveDefaults) ) {
				PrintManager.setDefaultPrintService(theSelectedPrintService);
			}
		}
	}

	/**
	 * This method sets the default location that the top left hand
	 * corner of an <code>AbstractViewDialog</code> should be
	 * positioned at.  A null value indicates that the location
	 * should be automatically computed relative to its owner.  Note
	 * that the specified Point object is not cloned; instead, it is
	 * stored as is.
	 * <P>
	 * @param theLocation Point indicating the default top left hand
	 *        corner location of every viewer dialog; note that this
	 *        parameter -- which may be null -- is not cloned.
	 * <P>
	 * @see #setDefaultDisplaySize
	 */
	public static void setDefaultDisplayLocation(Point theLocation) {
		defaultDisplayLocation = theLocation;
	}

	/**
	 * This method sets the default location that the top left hand
	 * corner of an <code>AbstractViewDialog</code> should be
	 * positioned at.
	 * <P>
	 * @param theX integer x position that the top left hand of every
	 *        viewer dialog window is to be positioned at.
	 * @param theY integer y position that the top left hand of every
	 *        viewer dialog window is to be positioned at.
	 * <P>
	 * @see #setDefaultDisplaySize
	 */
	public static void setDefaultDisplayLocation(int theX, int theY) {
		defaultDisplayLocation = new Point(theX, theY);
	}

	/**
	 * This method sets the default size that an
	 * <code>AbstractViewDialog</code> should be initially sized to.
	 * A null value indicates the dialogs be sized to the
	 * entire screen; negative values are subtracted from the
	 * screen size.  Note that the specified Dimension object is
	 * not cloned; instead, it is stored as is.
	 * <P>
	 * @param theSize default size of type Dimension that every viewer
	 *        dialog should extend to; note that this parameter --
	 *        which may be null -- is not cloned.
	 * <P>
	 * @see #setDefaultDisplayLocation
	 */
	public static void setDefaultDisplaySize(Dimension theSize) {
		defaultDisplaySize = theSize;
	}

	/**
	 * This method sets the default size that an
	 * <code>AbstractViewDialog</code> should be initially sized
	 * to.  Negative values are subtracted from the screen size.
	 * <P>
	 * @param theWidth width of the viewing dialog window.
	 * @param theHeight height of the viewing dialog window.
	 * <P>
	 * @see #setDefaultDisplayLocation
	 */
	public static void setDefaultDisplaySize(int theWidth, int theHeight) {
		defaultDisplaySize = new Dimension(theWidth, theHeight);
	}

/**
	 * This method sets the AbstractSetupPrintDialogFactory to be used by
	 * this AbstractViewDialog to construct the page setup and print
	 * dialogs, and updates the tool tip of the print button accordingly.
	 * <P>
	 * @param theDialogFactory AbstractSetupPrintDialogFactory object
	 *        used to build the dialogs.
	 */
	public void setDialogFactory(AbstractSetupPrintDialogFactory theDialogFactory) {
		dialogFactory = theDialogFactory;
		// The tool tip depends on whether the new factory builds a print dialog, so it is
		// recomputed here. If no print button was created, nothing happens.
		setPrintButtonToolTipText(computeDefaultPrintButtonToolTip(DIALOG_LOCALE));
	}

	/**
	 * This method sets the tool tip text of the Print button, if
	 * it exists.
	 * <P>
	 * @param theToolTip String indicating the new tool tip that
	 *        the Print button (if it exists) should display.
	 */
	public void setPrintButtonToolTipText(String theToolTip) {
		AbstractBasicToolBarButton thePrintButton = getPrintButton();
		if (thePrintButton != null) thePrintButton.setToolTipText(theToolTip);
	}

	/**
	 * This method sets whether print defaults are saved after printing.
	 * Note that default value is true.
	 * <P>
	 * @param isSaving boolean indicating whether print defaults
	 *        are saved after printing.
	 */
	public void setSavingPrintDefaults(boolean isSaving) {
		savingPrintDefaults = isSaving;
	}

	/**
	 * This method sets whether to close all print viewer
	 * dialog windows after the print button is pressed.
	 * Note that a value of true corresponds to the default
	 * setting.
	 * <P>
	 * @param isToClose boolean indicating whether all print
	 *        viewer windows are to be closed after printing.
	 */
	public static void setToCloseAfterPrint(boolean isToClose) {
		toCloseAfterPrint = isToClose;
	}

	/**
	 * This method specifies whether the current preview window
	 * automatically closes itself on a preview error.  The property
	 * is set on this window's associated
	 * <code>AbstractViewControlPanel</code> object.
	 * <P>
	 * @param isToClose boolean indicating whether the current preview
	 *        window automatically closes itself on a preview error.
	 */
	public void setToCloseOnPreviewException(boolean isToClose) {
		getViewControlPanel().setToCloseWindowOnPreviewException(isToClose);
	}

	/**
	 * This method sets whether the displayed printable will be
	 * printed when the print button is pressed. Note that this
	 * value is initially true.
	 * <P>
	 * @param isToPrint boolean indicating whether the displayed
	 *        printable will be printed when the print button
	 *        is pressed.
	 */
	public void setToPrintDisplayedMaterial(boolean isToPrint) {
		toPrintDisplayedMaterial = isToPrint;
	}

	/**
	 * This method sets whether previously specified sizes and
	 * locations of dialogs are used to determine the size and
	 * location of the dialog.  If false, the default display size
	 * and location are cleared.
	 * <P>
	 * @param isToUsePrevious boolean indicating whether previously saved
	 *        dialog sizes and locations should be used.
	 */
	public static void setToUsePreviousSizeLocation(boolean isToUsePrevious) {
		toUsePreviousSizeLocation = isToUsePrevious;
		if (!isToUsePrevious) {
			// The casts choose the object overloads, which clear the shared defaults to null.
			setDefaultDisplaySize( (Dimension)null);
			setDefaultDisplayLocation( (Point)null);
		}
	}

	/**
	 * This method shows this dialog.
	 * <P>
	 * Note that before the dialog is displayed, mnemonics are
	 * set and a help button is added (if appropriate).
	 */
	public void show() {
		// Mnemonics are assigned on every show, just before display, so that they cover all
		// components present at that moment. The help button is added after this, so its mnemonic
		// is not assigned by this generator.
		UniqueMnemonicGenerator theMnemonicGenerator = new UniqueMnemonicGenerator(20);
		theMnemonicGenerator.setPanelMnemonics(getViewControlPanel());
		// The help button is added on each call to show(). Calling show() repeatedly may add it
		// more than once.
		if (ViewWindowAdministrator.isToDisplayHelpButton()) addHelpButton();
		super.show();
	}

	/**
	 * This method resizes this dialog to fit the contents of its
	 * <code>AbstractViewControlPanel</code>.
	 * <P>
	 */
	public void sizeToFit() {
		ViewWindowAdministrator.sizePreviewWindowToFit(this, getViewControlPanel());
	}

	/**
	 * This method adds a help button using the <code>DIALOG_LOCALE</code>.
	 * <P>
	 * @see #DIALOG_LOCALE
	 * @see ViewWindowAdministrator#addHelpButton
	 */
	protected void addHelpButton() {
		ViewWindowAdministrator.addHelpButton(this, DIALOG_LOCALE, !isOverviewDialog());
	}

	/**
	 * This method adds a popup menu to the specified tool bar panel.
	 * @see ViewWindowAdministrator#addToolBarPopupMenu
	 */
	protected void addToolBarPopupMenu(JPanel theToolBarPanel) {
		ViewWindowAdministrator.addToolBarPopupMenu(getViewControlPanel(), theToolBarPanel);
	}

	/**
	 * This method constructs and returns a JPanel which contains
	 * the buttons accessible via the tool bar (including the page
	 * setup, print and close buttons).
	 * <P>
	 * @param theLocale Locale used to format the labels and tool tips
	 *        of all the buttons; may be null.
	 * @param theLayoutManager LayoutManager used to layout the buttons.
	 * <P>
	 * @see #createToolBarOperationsPanel(java.util.Locale, LayoutManager, boolean, boolean)
	 */
	protected JPanel createToolBarOperationsPanel(Locale theLocale, LayoutManager theLayoutManager) {
		return createToolBarOperationsPanel(theLocale, theLayoutManager, true, true);
	}

	/**
	 * This method constructs and returns a JPanel which contains
	 * the buttons accessible via the tool bar (including the close
	 * button).
	 * <P>
	 * @param theLocale Locale used to format the labels and tool tips
	 *        of all the buttons; may be null.
	 * @param theLayoutManager LayoutManager used to layout the buttons.
	 * @param isPageSetupIncluded boolean determining whether the page
	 *        setup button should be included in the resulting panel.
	 * @param isPrintIncluded boolean determining whether the print
	 *        button should be included in the resulting panel.
	 * <P>
	 * @see #createToolBarOperationsPanel(java.util.Locale, LayoutManager)
	 */
	protected JPanel createToolBarOperationsPanel(Locale theLocale, LayoutManager theLayoutManager, boolean isPageSetupIncluded, boolean isPrintIncluded) {
		JPanel thePanel = new JPanel(theLayoutManager);
		// A null locale uses the locale-less button factories. The button order is the same in
		// both branches.
		if (theLocale == null) {
			if (isPageSetupIncluded) thePanel.add(ViewWindowAdministrator.createPageSetupButton(this));
			// createPrintButton also records the button, so the tool tip can be updated later. If
			// the print button is left out, getPrintButton stays null.
			if (isPrintIncluded) thePanel.add(createPrintButton(null));
			thePanel.add(ViewWindowAdministrator.createMaximizeButton(this));
			thePanel.add(ViewWindowAdministrator.createSizeToFitButton(this));
			thePanel.add(ViewWindowAdministrator.createCloseButton(this));
		}
		else {
			if (isPageSetupIncluded) thePanel.add(ViewWindowAdministrator.createPageSetupButton(this, theLocale));
			if (isPrintIncluded) thePanel.add(createPrintButton(theLocale));
			thePanel.add(ViewWindowAdministrator.createMaximizeButton(this, theLocale));
			thePanel.add(ViewWindowAdministrator.createSizeToFitButton(this, theLocale));
			thePanel.add(ViewWindowAdministrator.createCloseButton(this, theLocale));
		}
		return thePanel;
	}

	/**
	 * This method performs the specific GUI updates after the action or
	 * apply button of the specified page setup dialog is pressed.
	 * <P>
	 * @param thePageSetupDialog AbstractPrintDialog corresponding
	 *        to the page setup dialog whose button was pressed.
	 */
	protected void handlePageSetupActionButtonPress(AbstractPrintDialog thePageSetupDialog) {
		getViewControlPanel().updateDisplay();
		handlePrintServiceSelection(thePageSetupDialog.getPrintService());
	}

	/**
	 * This method stores the specified PrintService object as the
	 * selected print service in <code>INFO_HOLDER</code> if it differs
	 * from the one currently selected.
	 * <P>
	 * @param theNewPrintService PrintService to be selected.
	 * <P>
	 * @see #INFO_HOLDER
	 * @see #getPrintInfoHolder
	 */
	protected void handlePrintServiceSelection(PrintService theNewPrintService) {
		PrintService theOldPrintService = INFO_HOLDER.getSelectedPrintService();
		// This is a reference comparison, so a distinct but equal service object still replaces
		// the current one.
		if (theNewPrintService != theOldPrintService) {
			INFO_HOLDER.setSelectedPrintService(theNewPrintService);
		}
	}

	/**
	 * This method determines whether this dialog is an overview dialog.
	 * <P>
	 * @return boolean indicating whether this dialog is an overview
	 *         dialog.  This implementation always returns false.
	 */
	protected boolean isOverviewDialog() {
		return false;
	}

	/**
	 * This method builds a page setup dialog corresponding to the target
	 * printable associated with this <code>AbstractViewDialog</code> and
	 * returns it.  Note that this method also includes the apply button
	 * inside the created page setup dialog to allow the user apply the
	 * page format characteristics and immediately see their effect.
	 * <P>
	 * @return AbstractPrintDialog corresponding to the target printable
	 *         associated with this <code>AbstractViewDialog</code>.
	 * <P>
	 * @see #handlePageSetupActionButtonPress
	 * @see PrintInfoHolder#getAttributeSet
	 */
	protected AbstractPrintDialog preparePageSetupDialog() {
		// The page setup dialog is built from the current INFO_HOLDER state each time the dialog
		// is requested.
		final AbstractPrintDialog PAGE_SETUP_DIALOG = getDialogFactory().buildPageSetupDialog(this, Locale.getDefault(), INFO_HOLDER.getAttributeSet(), INFO_HOLDER.getSelectedPrintService(), INFO_HOLDER.getDocFlavor(), getViewControlPanel().getTargetPrintable());
		ActionListener theApplyActionListener = null;
		theApplyActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent theEvent) {
				handlePageSetupActionButtonPress(PAGE_SETUP_DIALOG);
			}
		};
		// The Apply button runs the same update as the action button. This lets the page format be
		// previewed without closing the dialog.
		PAGE_SETUP_DIALOG.addApplyButton(ResourceAdministrator.getLocalizedString("apply"), theApplyActionListener);
		if (isNavigableFromChildDialog()) PAGE_SETUP_DIALOG.addPreviewNavigationActions();
		return PAGE_SETUP_DIALOG;
	}

	/**
	 * This method, which subclasses must implement, prints the
	 * displayed material using the settings of the associated
	 * print info holder object.
	 * <P>
	 * @param isToSaveDefaults boolean indicating whether the print
	 *        defaults are to be saved.
	 * <P>
	 * @see #INFO_HOLDER
	 */
	abstract protected void printDisplayedMaterial(boolean isToSaveDefaults);

	/**
	 * This method determines whether this viewer window can be
	 * navigated from child dialogs.
	 * <P>
	 * @return boolean indicating whether this viewer window can be
	 *         navigated from child dialogs.
	 * <P>
	 * @see #setNavigableFromChildDialog
	 */
	boolean isNavigableFromChildDialog() {
		return navigableFromChildDialog;
	}

	/**
	 * This method sets whether this viewer window can be navigated
	 * from child dialogs.
	 * <P>
	 * @param isNavigable boolean indicating whether this viewer window
	 *        can be navigated from child dialogs.
	 * <P>
	 * @see #isNavigableFromChildDialog
	 */
	void setNavigableFromChildDialog(boolean isNavigable) {
		navigableFromChildDialog = isNavigable;
	}

/**
	 * This method computes the default print button tool tip associated
	 * with the specified Locale object.
	 * <P>
	 * @param theLocale Locale used to build the tool tip text.
	 * <P>
	 * @return String corresponding to the default print button tool tip.
	 * <P>
	 * @see ViewWindowAdministrator#computeDefaultPrintButtonToolTip
	 */
	private String computeDefaultPrintButtonToolTip(Locale theLocale) {
		boolean isPrintDialogDisplayed = getDialogFactory().isPrintDialogBuilt();
		return ViewWindowAdministrator.computeDefaultPrintButtonToolTip(theLocale, isPrintDialogDisplayed, INFO_HOLDER.getSelectedPrintService());
	}

	/**
	 * This method creates a new <code>AbstractBasicToolBarButton</code>
	 * that initiates the printing process, and stores it as the print
	 * button of this dialog.
	 * <P>
	 * @param theLocale Locale object used to compute the tool tip
	 *        of the print button.
	 * <P>
	 * @return AbstractBasicToolBarButton object that initiates the
	 *         printing process.
	 * <P>
	 * @see ViewWindowAdministrator#createPrintButton
	 * @see #performPrintAction
	 */
	private AbstractBasicToolBarButton createPrintButton(Locale theLocale) {
		String theToolTipText = computeDefaultPrintButtonToolTip(theLocale);
		printButton = ViewWindowAdministrator.createPrintButton(this, theToolTipText);
		return printButton;
	}

	/**
	 * This method returns the Frame found by walking up the owner chain
	 * of the currently active window.
	 * <P>
	 * @return Frame that is or owns the active window, or null if
	 *         there is none.
	 */
	private static Frame getActiveFrame() {
		Window theActiveWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		// Follows the owner chain until a Frame is found. The result is null when no window is
		// active or when the chain ends in a non-Frame owner.
		while ((theActiveWindow != null) && (!(theActiveWindow instanceof Frame))) {
			theActiveWindow = theActiveWindow.getOwner();
		}
		return (theActiveWindow instanceof Frame) ? (Frame)theActiveWindow : null;
	}

	/**
	 * This method returns print button contained in this dialog window
	 * that when pressed displays a print dialog allowing the user to
	 * provide printing features before printing the targeted printable.
	 * <P>
	 * @return AbstractBasicToolBarButton that is the print button
	 *         contained in this dialog window, or null if no print
	 *         button has been created.
	 */
	private AbstractBasicToolBarButton getPrintButton() {
		return printButton;
	}

	/* This method sizes and positions this dialog and adds the specified
	 * view control panel and the window listener.
	 *
	 * @param theOwner Frame owner of this dialog, used to compute the
	 *        location of this dialog.
	 * @param theControlPanel AbstractViewControlPanel that contains the
	 *        visible GUI components of this dialog.
	 */
	private void initializeContents(Frame theOwner, AbstractViewControlPanel theControlPanel) {
		Dimension theDisplaySize = getDefaultDisplaySize();	// Dimension of this dialog
		Dimension theScreenSize = UIUtility.getScreenSize();	// Size of the current screen
		Point theDisplayLocation = getDefaultDisplayLocation();	// Point top left hand
		if (theDisplaySize == null) {	// No default size, so use the entire screen
			theDisplaySize = theScreenSize;
		}
		else {
			// A negative width is an offset from the screen width, not an absolute size. For
			// example, -100 on a 1280-wide screen gives 1180. The stored default Dimension is
			// changed in place here, so after the first dialog the shared default holds the
			// resolved positive value, not the offset.
			if (theDisplaySize.width < 0) theDisplaySize.width = theScreenSize.width + theDisplaySize.width;
			if (theDisplaySize.height < 0) theDisplaySize.height = theScreenSize.height + theDisplaySize.height;
			// Sizes are clamped to at least 200 after the offset is applied. A width of -1300 on a
			// 1280-wide screen gives -20, which becomes 200.
			if (theDisplaySize.width < 200) theDisplaySize.width = 200;
			if (theDisplaySize.height < 200) theDisplaySize.height = 200;
		}
		setSize(theDisplaySize.width, theDisplaySize.height);	// Set the size to be whatever value was previously computed
		// This is a reference comparison. It is true only when a default size was given, because
		// the null case assigns theScreenSize itself. A default size that happens to equal the
		// screen size is therefore still positioned.
		if (theDisplaySize != theScreenSize) {	// Only position the dialog when it doesn't fill the screen
			if (theDisplayLocation == null) {
				WindowUtility.setNewWindowLocation(theOwner, this);
			}
			else {	// Use the default location
				setLocation(theDisplayLocation.x, theDisplayLocation.y);
			}
		}
		setVisible(false);
		setResizable(true);
		// getViewControlPanel() relies on the control panel being component 0 of the content pane.
		// Any component added to the content pane before this call would break that cast.
		getContentPane().add(theControlPanel);
		// The listener needs the panel to be in place already. It calls initializeDisplay when the
		// window opens and reads size and location when it closes.
		addWindowListener(new WindowOpenCloseListener());
	}

	/**
	 * This method saves the current location of this
	 * <code>AbstractViewDialog</code> as the default display location.
	 * <P>
	 */
	private void saveLocationAsDefault() {
		Point theDefaultLocation = getDefaultDisplayLocation();
		if (theDefaultLocation == null) {
			setDefaultDisplayLocation(getLocation());
		}
		else {	// Use existing point object instead of creating a new one
			theDefaultLocation.x = getX();
			theDefaultLocation.y = getY();
		}
	}

	/**
	 * This method saves the current size of this
	 * <code>AbstractViewDialog</code> as the default display size.
	 * <P>
	 */
	private void saveSizeAsDefault() {
		Dimension theDefaultSize = getDefaultDisplaySize();
		if (theDefaultSize == null) {
			setDefaultDisplaySize(getSize());
		}
		else {	// Use existing dimension object instead of creating a new one
			theDefaultSize.width = getWidth();
			theDefaultSize.height = getHeight();
		}
	}

	/**
	 * This method specifies whether this dialog has been closed
	 * due to a print request.
	 * <P>
	 * @param isClosedDueToPrint boolean indicating whether this
	 *        dialog has been closed due to a print request.
	 * <P>
	 * @see #isToCloseAfterPrint
	 */
	private void setClosedDueToPrintRequest(boolean isClosedDueToPrint) {
		closedDueToPrintRequest = isClosedDueToPrint;
	}
}
