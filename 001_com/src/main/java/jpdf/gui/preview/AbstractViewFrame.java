package jpdf.gui.preview;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.factory.AbstractSetupPrintDialogFactory;
import jpdf.gui.dialog.factory.SetupPrintDialogFactory;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.ability.WaitCursorable;
import priritec.gui.component.toolbar.AbstractBasicToolBarButton;
import priritec.gui.utility.UIUtility;
import priritec.gui.utility.UniqueMnemonicGenerator;
import priritec.gui.utility.WindowUtility;

/**
 * It provides an abstract implementation of a preview window.
 * 
 */
public abstract class AbstractViewFrame extends JFrame implements
		WaitCursorable, ViewWindow {

	/**
	 * Shared by every preview window; null means no remembered size, so the next window opens near
	 * screen size and maximized.
	 */
	private static Dimension defaultDisplaySize = null;
	private static Point defaultDisplayLocation = null;
	/**
	 * When false, closing a window stores nothing, and turning it off also clears the stored size
	 * and location.
	 */
	private static boolean toUsePreviousSizeLocation = false;

	/**
	 * It tracks frame window state changes and makes adjustments as necessary.
	 */
	private static class FrameStateListener extends WindowAdapter {

		/**
		 * Creates an empty FrameStateListener instance.
		 */
		public FrameStateListener() {
		}

		/**
		 * Does needed additional initialization when this window is opened.
		 */
		public void windowOpened(WindowEvent theEvent) {
			AbstractViewFrame theDialog = null;
			// Only AbstractViewFrame instances register this listener, so the cast matches every
			// source it is given.
			theDialog = (AbstractViewFrame) theEvent.getSource();
			// The display is set up when the window opens because the panel's final size is known
			// only once it is shown.
			theDialog.getViewControlPanel().initializeDisplay();
		}

		/**
		 * Saves this window size and location for defaults when it is closed.
		 */
		public void windowClosed(WindowEvent theEvent) {
			AbstractViewFrame theDialog = null;
			theDialog = (AbstractViewFrame) theEvent.getSource();
			// A window closes through DISPOSE_ON_CLOSE, which fires windowClosed; its size and
			// location are kept only while remembering is on.
			if (isToUsePreviousSizeLocation()) {
				theDialog.saveSizeAsDefault();
				theDialog.saveLocationAsDefault();
			}
		}

	}

	/**
	 * The PrintInfoHolder instance that maintains the preview information.
	 */
	protected final PrintInfoHolder INFO_HOLDER;

	/**
	 * The locale that is used for the window contents at creation time.
	 */
	protected final Locale FRAME_LOCALE;

	/**
	 * The toolbar button used for printing for this window.
	 */
	private AbstractBasicToolBarButton printButton = null;

	/**
	 * The factory used to create the setup/print dialogs for the pagables.
	 */
	private AbstractSetupPrintDialogFactory dialogFactory;

	/**
	 * Whether the default printer settings should be updated by the preview
	 * dialogs.
	 */
	private boolean savingPrintDefaults = true;

	/**
	 * A flag for determining if a child dialog can be used to navigate the
	 * preview.
	 */
	private boolean navigableFromChildDialog = true;

	/**
	 * Creates an instance whose <code>title</code> is provided but not
	 * locale-sensitive.
	 * 
	 * @param theTitle
	 *            the window's title.
	 * @param theLocale
	 *            the window's locale.
	 * @param theControlPanel
	 *            panel with pageable contents to display and other associated
	 *            components.
	 * @param theAttributeSet
	 *            currently chosen attributes for the print request.
	 * @param theSelectedPrintService
	 *            default print service displayed on this dialog, affects the
	 *            choices available for DocFlavor and attribute set objects;
	 *            depends upon the DocFlavor chosen.
	 * @param theDocFlavor
	 *            the DocFlavor of the material to be printed that the dialog is
	 *            based upon at construction time; may be changed later based on
	 *            user choices in the display.
	 */
	public AbstractViewFrame(String theTitle, Locale theLocale,
			AbstractViewControlPanel theControlPanel,
			PrintRequestAttributeSet theAttributeSet,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// initializeContents runs before INFO_HOLDER is assigned, so nothing reached from it may
		// read the holder.
		super(theTitle);
		this.dialogFactory = new SetupPrintDialogFactory();
		FRAME_LOCALE = theLocale;
		initializeContents(theControlPanel);
		// The holder is created after the panel is added and is passed to it last, so the panel's
		// print options see the frame's contents.
		INFO_HOLDER = ViewWindowAdministrator.createInfoHolder(theAttributeSet,
				theSelectedPrintService, theDocFlavor);
		theControlPanel.initializePrintOptions(INFO_HOLDER);
	}

	/**
	 * Displays the page setup dialog for this preview instance.
	 */
	public void displayPageSetupDialog() {
		AbstractPrintDialog theDialog = null;
		// The wait cursor covers only the dialog build; it is reset before show, which blocks
		// until the user closes the dialog.
		setWaitCursor();
		theDialog = preparePageSetupDialog();
		setDefaultCursor();
		theDialog.show();
		if (theDialog.isActionButtonPressed()) {
			handlePageSetupActionButtonPress(theDialog);
		}
	}

	/**
	 * Gets the preferred default display location for the preview windows.
	 * 
	 * @return the preferred default display location.
	 */
	public static Point getDefaultDisplayLocation() {
		return defaultDisplayLocation;
	}

	/**
	 * Gets the preferred default display size for the preview windows.
	 * 
	 * @return the preferred default display size.
	 */
	public static Dimension getDefaultDisplaySize() {
		return defaultDisplaySize;
	}

	/**
	 * Gets the dialog factory used for built preview related dialogs.
	 * 
	 * @return preview window dialog factory.
	 */
	public AbstractSetupPrintDialogFactory getDialogFactory() {
		return dialogFactory;
	}

	/**
	 * Gets the most recent exception thrown from the attempt to preview the
	 * Pageable in this instance.
	 * 
	 * @return the last exception thrown during a preview attempt.
	 */
	public Throwable getLastPreviewException() {
		return getViewControlPanel().getLastPreviewException();
	}

	/**
	 * Gets an instance that maintains the current state/information for this
	 * preview. It may or may not be published currently.
	 * 
	 * @return a PrintInfoHolder instance with the latest preview data.
	 */
	public PrintInfoHolder getPrintInfoHolder() {
		return INFO_HOLDER;
	}

	/**
	 * Gets the control panel for the preview window (i.e. the largest
	 * recognized component).
	 * 
	 * @return this preview's control panel.
	 */
	public AbstractViewControlPanel getViewControlPanel() {
		// This relies on the control panel being the first component added in initializeContents.
		return (AbstractViewControlPanel) getContentPane().getComponent(0);
	}

	/**
	 * Gets whether this dialog, upon performances of the print action, should
	 * update its defaults with the chosen parameters if the chosen print
	 * service is not null.
	 * 
	 * @return true if default settings are saved, false otherwise.
	 */
	public boolean isSavingPrintDefaults() {
		return savingPrintDefaults;
	}

	/**
	 * Gets whether preview window display sizes and location default will be
	 * updated or not.
	 * 
	 * @return true if default size/display values are set, false otherwise.
	 */
	public static boolean isToUsePreviousSizeLocation() {
		return toUsePreviousSizeLocation;
	}

	/**
	 * Maximizes the preview window.
	 */
	public void maximize() {
		setExtendedState(MAXIMIZED_BOTH);
	}

	/**
	 * Navigates to the "next" item of this preview (typically the next page).
	 */
	public void navigateToNext() {
		getViewControlPanel().navigateToNext();
	}

	/**
	 * Navigates to the "previous" item of this preview (typically the previous
	 * page).
	 */
	public void navigateToPrevious() {
		getViewControlPanel().navigateToPrevious();
	}

	/**
	 * Performs the acts associate with a print button pressed action,
	 * independently of the button pressed. This is usually initiated by a
	 * button on the embedded toolbar, but there are other user actions that
	 * will result in the same result, for example a keyboard accelerator such
	 * as Ctrl+P.
	 */
	public void performPrintAction() {
		AbstractPrintDialog thePrintDialog = null;
		PrintService theSelectedPrintService = INFO_HOLDER
				.getSelectedPrintService();
		// The print dialog uses the JVM default locale, not FRAME_LOCALE.
		final Locale theLocale = Locale.getDefault();
		boolean isPrintRequested = true;
		boolean isToSaveDefaults = isSavingPrintDefaults();
		boolean isToDisplayDialog = true;
		setWaitCursor();
		thePrintDialog = getDialogFactory().buildPrintDialog(this, theLocale,
				INFO_HOLDER.getAttributeSet(), theSelectedPrintService,
				INFO_HOLDER.getDocFlavor());
		// A null dialog from the factory means printing goes ahead at once with the held print
		// service and no user choice.
		isToDisplayDialog = (thePrintDialog != null);
		setDefaultCursor();
		if (isToDisplayDialog) {
			thePrintDialog.setToUpdateDefaultPrintService(isToSaveDefaults);
			thePrintDialog.addPreviewNavigationActions();
			thePrintDialog.show();
			isPrintRequested = thePrintDialog.isActionButtonPressed();
		}
		if (isPrintRequested) {
			if (isToDisplayDialog) {
				// The service chosen in the dialog replaces the held one only if the user pressed
				// the action button.
				theSelectedPrintService = thePrintDialog
						.getSelectedPrintService();
				handlePrintServiceSelection(theSelectedPrintService);
			}
			// This also runs when no dialog was shown, setting the holder to the service it
			// already had.
			INFO_HOLDER.setSelectedPrintService(theSelectedPrintService);
			printDisplayedMaterial(isToSaveDefaults);
		}
	}

	/**
	 * Turns off the wait cursor for the preview window.
	 */
	public void setDefaultCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// The glass pane is hidden after the cursor is reset, reversing the order used in
		// setWaitCursor.
		getGlassPane().setVisible(false);
	}

	/**
	 * Sets the preferred display location for the preview windows.
	 * 
	 * @param theLocation
	 *            the display location.
	 */
	public static void setDefaultDisplayLocation(Point theLocation) {
		defaultDisplayLocation = theLocation;
	}

	/**
	 * Sets the preferred default display location for the preview windows.
	 * 
	 * @param theX
	 *            the x-coordinate location.
	 * @param theY
	 *            the y-coordinate location.
	 */
	public static void setDefaultDisplayLocation(int theX, int theY) {
		defaultDisplayLocation = new Point(theX, theY);
	}

	/**
	 * Sets the preferred default display size for the preview windows.
	 * 
	 * @param theSize
	 *            the display size.
	 */
	public static void setDefaultDisplaySize(Dimension theSize) {
		defaultDisplaySize = theSize;
	}

	/**
	 * Sets the preferred default display size for the preview windows.
	 * 
	 * @param theWidth
	 *            the width in pixels.
	 * @param theHeight
	 *            the height in pixels.
	 */
	public static void setDefaultDisplaySize(int theWidth, int theHeight) {
		defaultDisplaySize = new Dimension(theWidth, theHeight);
	}

	/**
	 * Sets the factory for the dialogs used to set pageable options and perform
	 * print operations.
	 * 
	 * @param theDialogFactory
	 *            the dialog factory to generated these options.
	 */
	public void setDialogFactory(
			AbstractSetupPrintDialogFactory theDialogFactory) {
		dialogFactory = theDialogFactory;
		// The tooltip is recomputed because its text depends on whether the new factory builds a
		// print dialog.
		setPrintButtonToolTipText(computeDefaultPrintButtonToolTip(FRAME_LOCALE));
	}

	/**
	 * Sets the tool tip text in the print button of the preview window.
	 * 
	 * @param theToolTip
	 *            the new tool tip text.
	 */
	public void setPrintButtonToolTipText(String theToolTip) {
		AbstractBasicToolBarButton thePrintButton = getPrintButton();
		// A frame built without a print button has a null printButton, so the tooltip change is
		// skipped.
		if (thePrintButton != null) {
			thePrintButton.setToolTipText(theToolTip);
		}
	}

	/**
	 * Sets whether this dialog, upon performances of the print action, should
	 * update its defaults with the chosen parameters if the chosen print
	 * service is not null. The default is yes to saving.
	 * 
	 * @param isSaving
	 *            whether the printer status and attributes should be saved upon
	 *            printing from this preview.
	 */
	public void setSavingPrintDefaults(boolean isSaving) {
		savingPrintDefaults = isSaving;
	}

	/**
	 * Sets whether or not the preview instance should close if its preview
	 * process results in an exception.
	 * 
	 * @param isToClose
	 *            <code>true</code> if this instance should close on a preview
	 *            exception, <code>false</code> if it should not.
	 */
	public void setToCloseOnPreviewException(boolean isToClose) {
		getViewControlPanel().setToCloseWindowOnPreviewException(isToClose);
	}

	/**
	 * Set whether preview window display size/location values will be updated or
	 * not.
	 * 
	 * @param isToUsePrevious
	 *            true if default size/location values should be updated, false
	 *            otherwise.
	 */
	public static void setToUsePreviousSizeLocation(boolean isToUsePrevious) {
		toUsePreviousSizeLocation = isToUsePrevious;
		if (!isToUsePrevious) {
			setDefaultDisplaySize(null);
			setDefaultDisplayLocation(null);
		}
	}

	/**
	 * Turns on the wait cursor for the preview window.
	 */
	public void setWaitCursor() {
		// The glass pane is shown first so that it catches mouse input while the wait cursor is
		// up.
		getGlassPane().setVisible(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Configures and displays the window, setting appropriate options besides
	 * simply making the instance visible (e.g. mnemonics and help button).
	 */
	public void show() {
		UniqueMnemonicGenerator theMnemonicGenerator;

		// Mnemonics are assigned on every show, just before the window becomes visible, so they
		// cover the current controls.
		theMnemonicGenerator = new UniqueMnemonicGenerator(20);
		theMnemonicGenerator.setPanelMnemonics(getViewControlPanel());
		if (ViewWindowAdministrator.isToDisplayHelpButton()) {
			addHelpButton();
		}
		super.show();
	}

	/**
	 * Sizes the preview window so as to be appropriate for the displayed paper
	 * size.
	 */
	public void sizeToFit() {
		ViewWindowAdministrator.sizePreviewWindowToFit(this, getViewControlPanel());
	}

	/**
	 * Adds a help button to the tool bar of the preview window.
	 */
	protected void addHelpButton() {
		ViewWindowAdministrator.addHelpButton(this, FRAME_LOCALE, !isOverviewDisplay());
	}

	/**
	 * Add the toolbar popup menu to the preview window.
	 * 
	 * @param theToolBarPanel
	 *            the panel holding the window's tool bar buttons.
	 */
	protected void addToolBarPopupMenu(JPanel theToolBarPanel) {
		ViewWindowAdministrator.addToolBarPopupMenu(getViewControlPanel(), theToolBarPanel);
	}

	/**
	 * Creates and fills a panel containing toolbar type operations for the
	 * user.
	 * 
	 * @param theLocale
	 *            the Locale of this panel.
	 * @param theLayoutManager
	 *            the layout manager for the panel.
	 * 
	 * @return a new JPanel instance with the specified contents.
	 */
	protected JPanel createToolBarOperationsPanel(Locale theLocale,
			LayoutManager theLayoutManager) {
		return createToolBarOperationsPanel(theLocale, theLayoutManager, true,
				true);
	}

	/**
	 * Creates and fills a panel containing toolbar type operations for the
	 * user.
	 * 
	 * @param theLocale
	 *            the locale for this panel (<code>null</code> means no
	 *            locale-sensitive name).
	 * @param theLayoutManager
	 *            the layout manager for the panel.
	 * @param isPageSetupIncluded
	 *            whether or not to include the page setup button in the panel.
	 * @param isPrintIncluded
	 *            whether or not to include the print button in the panel.
	 * 
	 * @return a new JPanel instance with the specified contents.
	 */
	protected JPanel createToolBarOperationsPanel(Locale theLocale,
			LayoutManager theLayoutManager, boolean isPageSetupIncluded,
			boolean isPrintIncluded) {
		JPanel thePanel = new JPanel(theLayoutManager);
		// A null locale picks the button factories without locale-sensitive text, so both branches
		// add the same buttons in the same order.
		if (theLocale == null) {
			if (isPageSetupIncluded) {
				thePanel.add(ViewWindowAdministrator.createPageSetupButton(this));
			}
			if (isPrintIncluded) {
				thePanel.add(createPrintButton(null));
			}
			thePanel.add(ViewWindowAdministrator.createMaximizeButton(this));
			thePanel.add(ViewWindowAdministrator.createSizeToFitButton(this));
			thePanel.add(ViewWindowAdministrator.createCloseButton(this));
		} else {
			if (isPageSetupIncluded) {
				thePanel.add(ViewWindowAdministrator.createPageSetupButton(this, theLocale));
			}
			if (isPrintIncluded) {
				thePanel.add(createPrintButton(theLocale));
			}
			thePanel.add(ViewWindowAdministrator.createMaximizeButton(this, theLocale));
			thePanel.add(ViewWindowAdministrator.createSizeToFitButton(this, theLocale));
			thePanel.add(ViewWindowAdministrator.createCloseButton(this, theLocale));
		}
		return thePanel;
	}

	/**
	 * Handles the data associated with the selection of the <code>Apply</code>
	 * button within the page setup dialog.
	 * 
	 * @param thePageSetupDialog
	 *            the page setup dialog with latest choices.
	 */
	protected void handlePageSetupActionButtonPress(
			AbstractPrintDialog thePageSetupDialog) {
		getViewControlPanel().updateDisplay();
		handlePrintServiceSelection(thePageSetupDialog.getPrintService());
	}

	/**
	 * Handles the data associated with the selection of a print service within
	 * the page setup dialog (via the page setup dialog itself, the print dialog
	 * or the overview dialog).
	 * 
	 * @param theNewPrintService
	 *            the newly selected print service.
	 */
	protected void handlePrintServiceSelection(PrintService theNewPrintService) {
		PrintService theOldPrintService = INFO_HOLDER.getSelectedPrintService();
		// Only a change of reference is stored; two equal but distinct service objects still count
		// as a change.
		if (theNewPrintService != theOldPrintService) {
			INFO_HOLDER.setSelectedPrintService(theNewPrintService);
		}
	}

	/**
	 * Gets whether this preview dialog is an overview-type dialog (i.e. it shows
	 * multiple pages in a single page preview).
	 * 
	 * @return whether this dialog previews multiple pages at once, always
	 *         <code>false</code> for this abstract implementation.
	 */
	protected boolean isOverviewDisplay() {
		return false;
	}

	/**
	 * Prepares the page setup dialog for this preview window by generating it
	 * and adding the appropriate action listeners.
	 * 
	 * @return A setup print dialog associated with the current preview with an
	 *         action listener for the apply button.
	 */
	protected AbstractPrintDialog preparePageSetupDialog() {
		// The final local lets the anonymous Apply listener act on this same dialog.
		final AbstractPrintDialog PAGE_SETUP_DIALOG = getDialogFactory()
				.buildPageSetupDialog(this, Locale.getDefault(),
						INFO_HOLDER.getAttributeSet(),
						INFO_HOLDER.getSelectedPrintService(),
						INFO_HOLDER.getDocFlavor(),
						getViewControlPanel().getTargetPrintable());
		ActionListener theApplyActionListener = null;
		theApplyActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent theEvent) {
				// Apply runs the same handling as the dialog's action button, so overriding
				// subclasses also see Apply presses.
				handlePageSetupActionButtonPress(PAGE_SETUP_DIALOG);
			}
		};
		PAGE_SETUP_DIALOG.addApplyButton(ResourceAdministrator
				.getLocalizedString("apply"),
				theApplyActionListener);
		PAGE_SETUP_DIALOG.addPreviewNavigationActions();
		return PAGE_SETUP_DIALOG;
	}

	/**
	 * Sends the target Pageable (or the contents associated with it) to the
	 * printer.
	 * 
	 * @param isToUpdateDefaultPrintService
	 *            whether the print operation should cause the default PrintService
	 *            associated with the DocFlavor used for this print action to
	 *            be set to the PrintService used for this operation.
	 */
	protected abstract void printDisplayedMaterial(
			boolean isToUpdateDefaultPrintService);

	/**
	 * Gets whether this dialog can be used to navigate a preview (e.g. easily
	 * close the preview by having a successful print operation after a user
	 * presses the print button).
	 * 
	 * @return true if navigating this dialog closes the preview dialog, false
	 *         otherwise.
	 */
	boolean isNavigableFromChildDialog() {
		return navigableFromChildDialog;
	}

	/**
	 * Sets whether the an action in this dialog should be used to navigate the
	 * preview (e.g. easily close the preview by having a successful print
	 * operation after a user presses the print button).
	 * 
	 * @param isNavigableFromChild
	 *            whether this dialog should be navigable from it.
	 */
	void setNavigableFromChildDialog(boolean isNavigableFromChild) {
		navigableFromChildDialog = isNavigableFromChild;
	}

	/**
	 * Computes the default tool tip text to use in the print button of the
	 * preview window.
	 * 
	 * @param theLocale
	 *            the Locale used for the new tool tip text.
	 * 
	 * @return the default tool tip text.
	 */
	private String computeDefaultPrintButtonToolTip(Locale theLocale) {
		boolean isPrintDialogDisplayed = getDialogFactory().isPrintDialogBuilt();
		return ViewWindowAdministrator.computeDefaultPrintButtonToolTip(theLocale,
				isPrintDialogDisplayed, INFO_HOLDER.getSelectedPrintService());
	}

	/**
	 * Generates the print button for the tool bar of the preview window.
	 * 
	 * @param theLocale
	 *            the Locale for the new print button (@code{null} indicates no
	 *            locale-sensitive text for this button).
	 * 
	 * @return the print button.
	 */
	private AbstractBasicToolBarButton createPrintButton(Locale theLocale) {
		String theToolTipText = computeDefaultPrintButtonToolTip(theLocale);
		// The created button is stored so that setPrintButtonToolTipText can reach it later.
		printButton = ViewWindowAdministrator.createPrintButton(this, theToolTipText);
		return printButton;
	}

	/**
	 * Gets the print button of the preview window.
	 * 
	 * @return the window's print button.
	 */
	private AbstractBasicToolBarButton getPrintButton() {
		return printButton;
	}

	/**
	 * Initializes the contents of the window with its initial state and
	 * contents.
	 * 
	 * @param theControlPanel
	 *            the contents of the display.
	 */
	private void initializeContents(AbstractViewControlPanel theControlPanel) {
		Dimension theDisplaySize = getDefaultDisplaySize();
		Dimension theScreenSize = UIUtility.getScreenSize();
		Point theDisplayLocation = getDefaultDisplayLocation();
		boolean isToMaximize = false;
		setVisible(false);
		setResizable(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// negative default sizes are taken relative to the screen size
		if (theDisplaySize == null) {
			setSize(theScreenSize.width - 200, theScreenSize.height - 200);
			isToMaximize = true;
		} else {
			// A negative value counts back from the screen edge: on a 1920 pixel wide screen a
			// width of -300 gives 1620. This writes into the shared static Dimension, so the
			// resolved value becomes the new default.
			if (theDisplaySize.width < 0) {
				theDisplaySize.width = theScreenSize.width + theDisplaySize.width;
			}
			if (theDisplaySize.height < 0) {
				theDisplaySize.height = theScreenSize.height + theDisplaySize.height;
			}
			// Sizes are held to at least 200 pixels, so a small screen or a large negative offset
			// cannot give a zero or negative window.
			if (theDisplaySize.width < 200) {
				theDisplaySize.width = 200;
			}
			if (theDisplaySize.height < 200) {
				theDisplaySize.height = 200;
			}
			setSize(theDisplaySize.width, theDisplaySize.height);
		}
		if (theDisplayLocation == null) {
			WindowUtility.setNewWindowLocation(this);
		} else {
			setLocation(theDisplayLocation.x, theDisplayLocation.y);
		}
		// Maximizing follows the size and location calls so the window keeps a normal size to
		// return to when restored.
		if (isToMaximize) {
			maximize();
		}
		// The control panel must be component 0 of the content pane, because getViewControlPanel
		// casts that index.
		getContentPane().add(theControlPanel);
		addWindowListener(new FrameStateListener());
	}

	/**
	 * Saves this dialog's current location as the default location.
	 */
	private void saveLocationAsDefault() {
		Point theDefaultLocation = getDefaultDisplayLocation();
		// The first save stores the frame's own Point; later saves change that shared Point in
		// place.
		if (theDefaultLocation == null) {
			setDefaultDisplayLocation(getLocation());
		} else {
			theDefaultLocation.x = getX();
			theDefaultLocation.y = getY();
		}
	}

	/**
	 * Saves this dialog's current size as the default size.
	 */
	private void saveSizeAsDefault() {
		Dimension theDefaultSize = null;
		// A maximized window clears the default size, so the next window opens maximized again.
		if (getExtendedState() == MAXIMIZED_BOTH) {
			setDefaultDisplaySize(null);
		} else {
			theDefaultSize = getDefaultDisplaySize();
			if (theDefaultSize == null) {
				setDefaultDisplaySize(getSize());
			} else {
				theDefaultSize.width = getWidth();
				theDefaultSize.height = getHeight();
			}
		}
	}

}
