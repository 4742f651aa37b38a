package jpdf.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import jpdf.gui.InitializableDisplay;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.UpdatableDisplay;
import jpdf.gui.container.AbstractContentContainerPanel;
import jpdf.gui.container.AbstractPrintOptionsContainerPanel;
import jpdf.gui.container.Notes_3_ContainerPanel;
import jpdf.gui.container.PageSetup_4_ContainerPanel;
import jpdf.gui.container.TabPaneContainerPanel;
import jpdf.gui.container.TopTabPaneContainerPanel;
import jpdf.gui.preview.AbstractPreviewControlPanel;
import jpdf.gui.preview.PreviewPrintableControlPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.AttributeSetPrintable;

import priritec.gui.utility.UIUtility;
import priritec.gui.utility.UniqueMnemonicGenerator;

/********************************************************************************************************************************
 * Dialog for setting up content printing contained in a {@linkplain AbstractContentContainerPanel} with the ability to preview the printout.
 * @see #createPrintableContentDialog(Frame, AttributeSetPrintable) createPrintableContentDialog(Frame, AttributeSetPrintable)
 * @see #createPrintableContentDialog(Frame, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, Printable) createPrintableContentDialog(Frame, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, Printable)
 */
@SuppressWarnings("serial")
public class PreviewSetupContentDialog extends AbstractPrintDialog implements InitializableDisplay, UpdatableDisplay {

	/**
	 * Passed to the options container factory so content setting changes are applied to the
	 * preview as soon as they are made rather than on request.
	 */
	private static final boolean UPDATE_IMMEDIATELY = true;

	/**
	 * Preview control panel index in {@linkplain TopTabPaneContainerPanel}
	 * @see TopTabPaneContainerPanel
	 */
	private static final int PREVIEW_PANEL_INDEX = 0;

	/**
	 * Notes panel index in {@linkplain TopTabPaneContainerPanel}
	 * @see TopTabPaneContainerPanel
	 */
	private static final int NOTES_PANEL_INDEX = 3;

	/**
	 * Dialog open listener
	 * @see TabPaneContainerPanel#focusOnFirstInputComponent(java.awt.Component) TabPaneContainerPanel.focusOnFirstInputComponent(Component)
	 */
	private static class DialogOpenListener extends WindowAdapter {

		/**
		 * Runs once only: after moving focus to the first input component of the selected tab, the
		 * listener removes itself so later reopenings of the same dialog are not affected.
		 */
		@Override
		public void windowOpened(WindowEvent theEvent) {

			// The cast holds because this listener is only added by
			// PreviewSetupContentDialog.show() to the dialog itself.
			PreviewSetupContentDialog theDialog = (PreviewSetupContentDialog) theEvent.getSource();
			// The options container is always a TopTabPaneContainerPanel here because
			// buildContainer is the only source passed to the super constructor.
			TopTabPaneContainerPanel theContentPanel = (TopTabPaneContainerPanel) theDialog.getPrintOptionsContainerPanel();
			JTabbedPane theTabbedPane = theContentPanel.getTabbedPane();
			Component theSelectedComponent = theTabbedPane.getSelectedComponent();

			// Without this step focus would land on the preview printable control, which is the
			// first tab.
			TabPaneContainerPanel.focusOnFirstInputComponent(theSelectedComponent);
			theDialog.removeWindowListener(this);
		}
	}

	/**
	 * Shared by every instance: each dialog restores this state in its constructor and stores it
	 * back once show() returns, so preview settings such as zoom carry over from one dialog to the
	 * next within the same run.
	 */
	private static final AbstractPreviewControlPanel.ControlState PREVIEW_CONTROL_STATE = new AbstractPreviewControlPanel.ControlState();

	/** Help button content type suffix */
	private final String CONTENT_TYPE;

	/**
	 * Dialog constructor
	 * @param theOwner the frame that owns the dialog
	 * @param theLocale locale to use
	 * @param theAttributeSet set of print attributes
	 * @param theSelectedPrintService selected print service
	 * @param theDocFlavor document flavor
	 * @param theContentOptionsController the sub panel for setting up content printing
	 * @param theContentType the content printing type (appended to help key)
	 * @param thePrintable the printable for previewing the print output
	 * @see #PreviewSetupContentDialog(Frame, String, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, AbstractContentContainerPanel, String, Printable) PreviewSetupContentDialog(Frame, String, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, AbstractContentContainerPanel, String, Printable)
	 */
	public PreviewSetupContentDialog(Frame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService,
			DocFlavor theDocFlavor, AbstractContentContainerPanel theContentOptionsController, String theContentType, Printable thePrintable) {

		this(theOwner, ResourceAdministrator.getLocalizedString("title.setupDialog"), theLocale, theAttributeSet, theSelectedPrintService,
																		theDocFlavor, theContentOptionsController, theContentType, thePrintable);
	}

	/**
	 * Dialog constructor
	 * @param theOwner the frame that owns the dialog
	 * @param theTitle the dialog title
	 * @param theLocale locale to use
	 * @param theAttributeSet set of print attributes
	 * @param theSelectedPrintService selected print service
	 * @param theDocFlavor document flavor
	 * @param theContentOptionsController the sub panel for setting up content printing
	 * @param theContentType the content printing type (appended to help key)
	 * @param thePrintable the printable for previewing the print output
	 * @see #PreviewSetupContentDialog(Frame, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, AbstractContentContainerPanel, String, Printable) PreviewSetupContentDialog(Frame, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, AbstractContentContainerPanel, String, Printable)
	 */
	public PreviewSetupContentDialog(Frame theOwner, String theTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor, AbstractContentContainerPanel theContentOptionsController,
																String theContentType, Printable thePrintable) {
		// buildContainer is static because it runs before the instance exists; the controller list
		// it builds fixes the tab indices PREVIEW_PANEL_INDEX and NOTES_PANEL_INDEX rely on.
		super(theOwner, theTitle, null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor,
						buildContainer(theLocale, theAttributeSet, theContentOptionsController), null);

		// Assigned after super returns, so any help suffix requested during super construction
		// would still see null.
		CONTENT_TYPE = theContentType;

		// Restore the preview control state remembered from the previous dialog
		getPreviewControlPanel().setControlState(PREVIEW_CONTROL_STATE);
		// Ensure dialog covers the screen
		setSize(UIUtility.getScreenSize());
		// Pinned to the top left corner together with the screen size so the dialog fills the
		// whole screen.
		setLocation(0, 0);
		// Set last, after the control state is restored, so the first rendering of the printable
		// uses the restored preview settings.
		setViewPrintable(thePrintable);
	}

	/**
	 * Dialog constructor
	 * @param theOwner the dialog that owns the dialog
	 * @param theLocale locale to use
	 * @param theAttributeSet set of print attributes
	 * @param theSelectedPrintService selected print service
	 * @param theDocFlavor document flavor
	 * @param theContentOptionsController the sub panel for setting up content printing
	 * @param theContentType the content printing type (appended to help key)
	 * @param thePrintable the printable for previewing the print output
	 * @see #PreviewSetupContentDialog(Dialog, String, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, AbstractContentContainerPanel, String, Printable) PreviewSetupContentDialog(Dialog, String, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, AbstractContentContainerPanel, String, Printable)
	 */
	public PreviewSetupContentDialog(Dialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService,
			DocFlavor theDocFlavor, AbstractContentContainerPanel theContentOptionsController, String theContentType, Printable thePrintable) {

		this(theOwner, ResourceAdministrator.getLocalizedString("title.setupDialog"), theLocale, theAttributeSet, theSelectedPrintService,
																		theDocFlavor, theContentOptionsController, theContentType, thePrintable);
	}

	/**
	 * Dialog constructor
	 * @param theOwner the dialog that owns the dialog
	 * @param theTitle the dialog title
	 * @param theLocale locale to use
	 * @param theAttributeSet set of print attributes
	 * @param theSelectedPrintService selected print service
	 * @param theDocFlavor document flavor
	 * @param theContentOptionsController the sub panel for setting up content printing
	 * @param theContentType the content printing type (appended to help key)
	 * @param thePrintable the printable for previewing the print output
	 * @see #PreviewSetupContentDialog(Dialog, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, AbstractContentContainerPanel, String, Printable) PreviewSetupContentDialog(Dialog, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, AbstractContentContainerPanel, String, Printable)
	 */
	public PreviewSetupContentDialog(Dialog theOwner, String theTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor, AbstractContentContainerPanel theContentOptionsController,
																String theContentType, Printable thePrintable) {
		// Same construction as the Frame owner variant; the two must be kept in step.
		super(theOwner, theTitle, null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor,
						buildContainer(theLocale, theAttributeSet, theContentOptionsController), null);

		CONTENT_TYPE = theContentType;

		// Restore the preview control state remembered from the previous dialog
		getPreviewControlPanel().setControlState(PREVIEW_CONTROL_STATE);
		// Ensure dialog covers the screen
		setSize(UIUtility.getScreenSize());
		// Pinned to the top left corner together with the screen size so the dialog fills the
		// whole screen.
		setLocation(0, 0);
		setViewPrintable(thePrintable);
	}

	/**
	 * Create {@linkplain PreviewSetupContentDialog} for print content in an {@linkplain AttributeSetPrintable}
	 * @param theOwner the frame that owns the dialog
	 * @param thePrintable the content producer
	 * @return the {@linkplain PreviewSetupContentDialog}
	 * @see #createPrintableContentDialog(Frame, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, Printable) PreviewSetupContentDialog.createPrintableContentDialog(Frame, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, Printable)
	 */
	public static PreviewSetupContentDialog createPrintableContentDialog(Frame theOwner, AttributeSetPrintable thePrintable) {

		// The attribute set comes from the printable itself, so changes made in the dialog land in
		// the set the printable reads.
		return createPrintableContentDialog(theOwner, Locale.getDefault(), thePrintable.getAttributeSet(), PrintManager.getDefaultPrintService(),
										DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
	}

	/**
	 * Create {@linkplain PreviewSetupContentDialog} for print content in a {@linkplain Printable}
	 * @param theOwner the frame that owns the dialog
	 * @param theLocale the locale to use
	 * @param theAttributeSet the set of print attributes to use
	 * @param thePrintService the print service used for creating the print job
	 * @param theDocFlavor the document flavor
	 * @param thePrintable the printable
	 * @return the {@linkplain PreviewSetupContentDialog}
	 * @see #createPrintableContentDialog(Frame, AttributeSetPrintable) PreviewSetupContentDialog.createPrintableContentDialog(Frame, AttributeSetPrintable)
	 */
	public static PreviewSetupContentDialog createPrintableContentDialog(Frame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet,
								PrintService thePrintService, DocFlavor theDocFlavor, Printable thePrintable) {

		// The options container is built compact in height to leave room for the preview.
		boolean MINIMIZE_HEIGHT = true;
		AbstractContentContainerPanel theContainer = null;
		PreviewSetupContentDialog theDialog = null;
		Font theFont = null;
		String theContentType = null;

		// Create the content setup panel
		theContainer = ContentDialogAdministrator.createOptionsContainer(theLocale, theAttributeSet, thePrintable, UPDATE_IMMEDIATELY, MINIMIZE_HEIGHT);
		// Content type to append to help key
		theContentType = new StringBuilder(String.valueOf('-')).append(theContainer.getContentType()).append('-').toString();
		// Create the printable content setup dialog.
		theDialog = new PreviewSetupContentDialog(theOwner, theLocale,
											theAttributeSet, thePrintService, theDocFlavor, theContainer, theContentType, thePrintable);
		// Never null: the dialog is constructed unconditionally; theFont is unused.
		return theDialog;
	}

	/**
	 * Create {@linkplain PreviewSetupContentDialog} for print content in an {@linkplain AttributeSetPrintable}
	 * @param theOwner the dialog that owns the dialog
	 * @param thePrintable the content producer
	 * @return the {@linkplain PreviewSetupContentDialog}
	 * @see #createPrintableContentDialog(Dialog, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, Printable) PreviewSetupContentDialog.createPrintableContentDialog(Dialog, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, Printable)
	 */
	public static PreviewSetupContentDialog createPrintableContentDialog(Dialog theOwner, AttributeSetPrintable thePrintable) {

		// The attribute set comes from the printable itself, so changes made in the dialog land in
		// the set the printable reads.
		return createPrintableContentDialog(theOwner, Locale.getDefault(), thePrintable.getAttributeSet(), PrintManager.getDefaultPrintService(),
										DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
	}

	/**
	 * Create {@linkplain PreviewSetupContentDialog} for printable content
	 * @param theOwner the dialog that owns the dialog
	 * @param theLocale the locale to use
	 * @param theAttributeSet the set of print attributes to use
	 * @param thePrintService the print service used for creating the print job
	 * @param theDocFlavor the document flavor
	 * @param thePrintable the printable
	 * @return the {@linkplain PreviewSetupContentDialog}
	 * @see #createPrintableContentDialog(Dialog, AttributeSetPrintable) PreviewSetupContentDialog.createPrintableContentDialog(Dialog, AttributeSetPrintable)
	 */
	public static PreviewSetupContentDialog createPrintableContentDialog(Dialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet,
			PrintService thePrintService, DocFlavor theDocFlavor, Printable thePrintable) {

		boolean MINIMIZE_HEIGHT = true;
		AbstractContentContainerPanel theContainer = null;
		PreviewSetupContentDialog theDialog = null;
		Font theFont = null;
		String theContentType = null;

		// Create the content setup panel
		theContainer = ContentDialogAdministrator.createOptionsContainer(theLocale, theAttributeSet, thePrintable, UPDATE_IMMEDIATELY, MINIMIZE_HEIGHT);
		// Content type to append to help key
		theContentType = new StringBuilder(String.valueOf('-')).append(theContainer.getContentType()).append('-').toString();
		// Create the printable content setup dialog.
		theDialog = new PreviewSetupContentDialog(theOwner, theLocale,
										theAttributeSet, thePrintService, theDocFlavor, theContainer, theContentType, thePrintable);
		// Never null: the dialog is constructed unconditionally; theFont is unused.
		return theDialog;
	}

	/**
	 * Initialize the dialog<br>
	 * <code>initializeDisplay</code> method for {@linkplain Notes_3_ContainerPanel} is run first, followed by the
	 * {@linkplain PreviewPrintableControlPanel}
	 * @see InitializableDisplay#initializeDisplay() InitializableDisplay.initializeDisplay()
	 * @see jpdf.gui.container.Notes_3_ContainerPanel#initializeDisplay() jpdf.gui.container.Notes_3_ContainerPanel.initializeDisplay()
	 * @see jpdf.gui.preview.PreviewPrintableControlPanel#initializeDisplay() jpdf.gui.preview.PreviewPrintableControlPanel.initializeDisplay()
	 */
	@Override
	public void initializeDisplay() {

		InitializableDisplay theInitializableDisplay = null;

		// Notes are initialized before the preview, so the preview renders with the notes settings
		// already in place; swapping the order would change the first preview.
		theInitializableDisplay = (InitializableDisplay) getPrintOptionsController(NOTES_PANEL_INDEX);
		theInitializableDisplay.initializeDisplay();
		// The cast depends on index 0 always holding a PreviewPrintableControlPanel, as built in
		// buildControllerList.
		theInitializableDisplay = (InitializableDisplay) getPrintOptionsController(PREVIEW_PANEL_INDEX);
		theInitializableDisplay.initializeDisplay();
	}

	/**
	 * Show the dialog<br>
	 * Creates a {@linkplain UniqueMnemonicGenerator} and instructs it to find unique mnemonics for the buttons and control panel
	 * @see #updateDisplay() updateDisplay()
	 */
	@Override
	public void show() {

		// Mnemonics are assigned across the buttons, the preview controls and the tabs with one
		// generator, so no letter is used twice in the dialog.
		UniqueMnemonicGenerator theMnemonicGenerator = new UniqueMnemonicGenerator(30);
		TopTabPaneContainerPanel theContentPanel = (TopTabPaneContainerPanel) getPrintOptionsContainerPanel();
		JTabbedPane theTabbedPane = theContentPanel.getTabbedPane();

		// Show the default cursor
		setDefaultCursor();
		// Create unique mnemonics
		theMnemonicGenerator.setPanelMnemonics(getButtonPanel());
		// Button panel mnemonics are assigned first, so the buttons get first pick of letters.
		theMnemonicGenerator.setPanelMnemonics(getPreviewControlPanel());
		theMnemonicGenerator.setTabbedPaneMnemonics(theTabbedPane);
		// Set component to obtain focus when the dialog opens (otherwise it is the preview printable control)
		addWindowListener(new DialogOpenListener());
		// Show the dialog
		showInPlace();
		/* Remember the preview control state*/
		getPreviewControlPanel().storeControlState(PREVIEW_CONTROL_STATE);
	}

	/**
	 * Update the display<br>
	 * Update preview output
	 * @see UpdatableDisplay#updateDisplay() UpdatableDisplay.updateDisplay()
	 * @see PreviewPrintableControlPanel#updateDisplay() PreviewPrintableControlPanel.updateDisplay()
	 */
	@Override
	public void updateDisplay() {
		// Only the preview is refreshed; the option tabs are left as they are.
		getPreviewControlPanel().updateDisplay();
	}

	/**
	 * Add dialog contents<br>
	 * <code>theCenterComponent</code> is always a {@linkplain TopTabPaneContainerPanel} and <code>theButtonPanel</code> is added directly to it.
	 * @param theCenterComponent components to place in the dialog border centre - it is always a {@linkplain TopTabPaneContainerPanel}
	 * @param theButtonPanel button panel
	 * @see #getButtonPanel() getButtonPanel()
	 * @see TopTabPaneContainerPanel#addDialogButtonPanel(ButtonPanel) TopTabPaneContainerPanel.addDialogButtonPanel(ButtonPanel)
	 */
	@Override
	protected void addDialogContents(JComponent theCenterComponent, ButtonPanel theButtonPanel) {

		// The cast fails with ClassCastException for anything other than a
		// TopTabPaneContainerPanel, which is the only kind this class builds.
		TopTabPaneContainerPanel theContainer = (TopTabPaneContainerPanel) theCenterComponent;

		// The button panel is placed inside the tab container rather than at the dialog's south
		// border, so getButtonPanel must fetch it from the container.
		theContainer.addDialogButtonPanel(theButtonPanel);
		getContentPane().add(theContainer, BorderLayout.CENTER);
	}

	/**
	 * Return the button panel<br>
	 * The button panel is a component of the {@linkplain TopTabPaneContainerPanel}
	 * @return the {@linkplain ButtonPanel}
	 * @see TopTabPaneContainerPanel#getDialogButtonPanel() TopTabPaneContainerPanel.getDialogButtonPanel()
	 */
	@Override
	protected ButtonPanel getButtonPanel() {

		// Matches addDialogContents, which put the button panel inside the container.
		TopTabPaneContainerPanel theContainer = (TopTabPaneContainerPanel) getPrintOptionsContainerPanel();
		return theContainer.getDialogButtonPanel();
	}

	/**
	 * Return the content type to append to the "HELP" resource key
	 */
	@Override
	protected String getHelpButtonSuffix() {

		// Null only if a constructor was given a null content type; the factory methods always
		// supply a hyphen-wrapped value.
		return CONTENT_TYPE;
	}

	/**
	 * Initialize the dialog contents
	 * @param theLocale is it necessary to localize and if so what locale
	 * @param theContentPanel the sub panel for setting up content printing
	 * @see #addDialogContents(JComponent, ButtonPanel) addDialogContents(JComponent, AbstractPrintDialog.ButtonPanel)
	 */
	@Override
	protected void initializeDialogContents(Locale theLocale, AbstractPrintOptionsContainerPanel theContentPanel) {

		// Only OK and Cancel buttons are created for this dialog.
		addDialogContents(theContentPanel, createButtonPanelOkCancel(theLocale));
	}

	/**
	 * Build the options container for this dialog
	 * @param theLocale the locale to use
	 * @param theAttributeSet the set of print attributes to use
	 * @param theContentController content PrintOptionsController
	 * @return options container
	 * @see TopTabPaneContainerPanel
	 * @see #buildControllerList(Locale, PrintRequestAttributeSet, PrintOptionsController) buildControllerList(Locale, PrintRequestAttributeSet, PrintOptionsController)
	 */
	private static AbstractPrintOptionsContainerPanel buildContainer(Locale theLocale,
			PrintRequestAttributeSet theAttributeSet, PrintOptionsController theContentController) {

		return new TopTabPaneContainerPanel(buildControllerList(theLocale, theAttributeSet, theContentController));
	}

	/**
	 * Build the <code>PrintOptionsController</code> list for this dialog<br>
	 * <p><DL><DT>Index</DT><DD>Panel</DD>
	 * <DT>0</DT><DD>{@linkplain PreviewPrintableControlPanel}</DD>
	 * <DT>1</DT><DD>{@linkplain PageSetup_4_ContainerPanel}</DD>
	 * <DT>2</DT><DD>theContentController</DD>
	 * <DT>3</DT><DD>{@linkplain Notes_3_ContainerPanel}</DD></DL></p>
	 * @param theLocale the locale to use
	 * @param theAttributeSet the set of print attributes to use
	 * @param theContentController content PrintOptionsController
	 * @see PrintOptionsController
	 * @see PreviewPrintableControlPanel
	 * @see PageSetup_4_ContainerPanel
	 * @see Notes_3_ContainerPanel
	 * @return controller list
	 */
	private static PrintOptionsController[] buildControllerList(Locale theLocale, PrintRequestAttributeSet theAttributeSet,
																PrintOptionsController theContentController) {

		boolean BROWSE_BUTTON_BELOW = true;
		boolean PREVIEW_WITH_TOOLBAR = true;
		boolean UPDATED_IMMEDIATELY = true;
		boolean UPDATE_WHEN_CHANGED = true;
		boolean MINIMIZE_HEIGHT = true;
		boolean TABBED_ARRANGEMENT = true;
		// The preview is its own tab at index 0, so the notes panel does not get a second one.
		boolean PREVIEW_INCLUDED = false;
		boolean PRINTER_SELECTION_INCLUDED = true;
		Notes_3_ContainerPanel.ConstructionOptions theNotesContainerOptions = null;
		// Fixed at four entries; the slot positions must match PREVIEW_PANEL_INDEX (0) and
		// NOTES_PANEL_INDEX (3) and the order of the tabs.
		PrintOptionsController[] theConrollerList = new PrintOptionsController[4];
		boolean isToAllowReverseOrientations = false;

		// Prepare option
		isToAllowReverseOrientations = PrintDialogPreferences.isToAllowReverseOrientations();
		theNotesContainerOptions = new Notes_3_ContainerPanel.ConstructionOptions(
				BROWSE_BUTTON_BELOW, TABBED_ARRANGEMENT, MINIMIZE_HEIGHT, PRINTER_SELECTION_INCLUDED, PREVIEW_INCLUDED);
		// A null locale selects the constructors that take no locale; otherwise every panel is
		// localized to the given locale.
		if (theLocale == null) {
			// Build controller list
			theConrollerList[PREVIEW_PANEL_INDEX] = new PreviewPrintableControlPanel(PREVIEW_WITH_TOOLBAR);
			theConrollerList[1] = new PageSetup_4_ContainerPanel(isToAllowReverseOrientations, UPDATE_WHEN_CHANGED);
			// Include the sub panel for setting page content printing.
			theConrollerList[2] = theContentController;
			theConrollerList[NOTES_PANEL_INDEX] = new Notes_3_ContainerPanel(theAttributeSet, theNotesContainerOptions);
		}
		else {
			// Build controller list
			theConrollerList[PREVIEW_PANEL_INDEX] = new PreviewPrintableControlPanel(theLocale, PREVIEW_WITH_TOOLBAR);
			theConrollerList[1] = new PageSetup_4_ContainerPanel(theLocale, isToAllowReverseOrientations, UPDATE_WHEN_CHANGED);
			// Include the sub panel for setting page content printing.
			theConrollerList[2] = theContentController;
			theConrollerList[NOTES_PANEL_INDEX] = new Notes_3_ContainerPanel(theAttributeSet, theLocale, theNotesContainerOptions);
		}
		return theConrollerList;
	}

	/**
	 * Return the preview control panel
	 * @return preview control panel
	 * @see #buildControllerList(Locale, PrintRequestAttributeSet, PrintOptionsController) buildControllerList(Locale, PrintRequestAttributeSet, PrintOptionsController)
	 */
	private PreviewPrintableControlPanel getPreviewControlPanel() {

		// The cast relies on index 0 always holding a PreviewPrintableControlPanel, since the
		// preview is always built with a toolbar there.
		return (PreviewPrintableControlPanel) getPrintOptionsController(PREVIEW_PANEL_INDEX);
	}
}
