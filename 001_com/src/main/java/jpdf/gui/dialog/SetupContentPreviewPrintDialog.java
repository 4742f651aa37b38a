package jpdf.gui.dialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.InitializableDisplay;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.container.AbstractContentContainerPanel;
import jpdf.gui.container.General_1_ContainerPanel;
import jpdf.gui.container.Notes_3_ContainerPanel;
import jpdf.gui.container.PageSetup_1_ContainerPanel;
import jpdf.gui.preview.AbstractPreviewControlPanel;
import jpdf.gui.preview.PreviewPrintableControlPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.AttributeSetPrintable;

/**
 * The standard print dialog with text and image print quality options as well as 
 * an integrated content printable preview.  All changes to the selected (user defined) 
 * print options can automatically update the preview.
 *
 * @see PreviewPrintableControlPanel
 * @see TabbedPrintDialog
 */
public class SetupContentPreviewPrintDialog extends TabbedPrintDialog implements InitializableDisplay {

	/** Indicates that preview updates should occur immediately upon change of print options. */
	private static final boolean UPDATE_IMMEDIATELY   = true;
	/** Indicates that the tabbed pane in this dialog should not be minimized in size. */
	private static final boolean MINIMIZE_HEIGHT       = false;
	/** The notes panel index. */
	private static final int NOTES_PANEL_INDEX   = 3;
	/** The preview panel index. */
	private static final int PREVIEW_PANEL_INDEX = 4;
	/** The preview control state */
	private static final AbstractPreviewControlPanel.ControlState PREVIEW_CONTROL_STATE = new AbstractPreviewControlPanel.ControlState();
	

	/** The identifier string describing the type of content represented by this dialog */
	private final String CONTENT_TYPE;


	/**
	 * Creates a new modal <code>SetupContentPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Frame</code> component
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet an attribute set instance with the application's print attributes
	 * @param theSelectedPrintService the selected print service
	 * @param theDocFlavor the document flavor for printing
	 * @param theContentOptionsController the content options controller
	 * @param theContentType A string describing the type of content represented by this dialog
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or theAttributeSet parameter is null.
	 */
	public SetupContentPreviewPrintDialog(Frame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, PrintOptionsController theContentOptionsController, String theContentType, Printable thePrintable) {
		// Delegates with the localized print dialog title, so callers of this overload never
		// supply a title of their own.
		this(theOwner, ResourceAdministrator.getLocalizedString("title.printDialog"), theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, theContentOptionsController, theContentType, thePrintable);
	}

	/**
	 * Creates a new modal <code>SetupContentPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Frame</code> component
	 * @param theFrameTitle the dialog window title string (optional)
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet an attribute set instance with the application's print attributes
	 * @param theSelectedPrintService the selected print service
	 * @param theDocFlavor the document flavor for printing
	 * @param theContentOptionsController the content options controller
	 * @param theContentType A string describing the type of content represented by this dialog
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or theAttributeSet parameter is null.
	 */
	public SetupContentPreviewPrintDialog(Frame theOwner, String theFrameTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, PrintOptionsController theContentOptionsController, String theContentType, Printable thePrintable) {
		// The controller list is built in a static helper because it must exist before the
		// superclass constructor runs; no instance state is available yet at this point.
		super(theOwner, theFrameTitle , null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, buildControllerList(theLocale, theAttributeSet, theContentOptionsController), null);
		// Assigned after super() returns, so any superclass code that runs during construction
		// sees this field as null.
		this.CONTENT_TYPE = theContentType;		
		// Runs after super() so the preview panel at PREVIEW_PANEL_INDEX already exists in the
		// controller list the superclass received.
		initializeContents(thePrintable);
	}

	/**
	 * Creates a new modal <code>SetupContentPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Dialog</code> component
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet an attribute set instance with the application's print attributes
	 * @param theSelectedPrintService the selected print service
	 * @param theDocFlavor the document flavor for printing
	 * @param theContentOptionsController the content options controller
	 * @param theContentType A string describing the type of content represented by this dialog
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or theAttributeSet parameter is null.
	 */
	public SetupContentPreviewPrintDialog(Dialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, PrintOptionsController theContentOptionsController, String theContentType, Printable thePrintable) {
		this(theOwner, ResourceAdministrator.getLocalizedString("title.printDialog"), theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, theContentOptionsController, theContentType, thePrintable);
	}

	/**
	 * Creates a new modal <code>SetupContentPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Dialog</code> component
	 * @param theFrameTitle the dialog window title string (optional)
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet an attribute set instance with the application's print attributes
	 * @param theSelectedPrintService the selected print service
	 * @param theDocFlavor the document flavor for printing
	 * @param theContentOptionsController the content options controller
	 * @param theContentType A string describing the type of content represented by this dialog
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or theAttributeSet parameter is null.
	 */
	public SetupContentPreviewPrintDialog(Dialog theOwner, String theFrameTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, PrintOptionsController theContentOptionsController, String theContentType, Printable thePrintable) {
		// Same ordering as the Frame-owned form: the controller list is built statically, then the
		// content type is set and the contents are initialized only after the superclass has been
		// constructed.
		super(theOwner, theFrameTitle , null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, buildControllerList(theLocale, theAttributeSet, theContentOptionsController), null);
		this.CONTENT_TYPE = theContentType;		
		initializeContents(thePrintable);
	}
	
	
	/**
	 * Creates a new <code>SetupContentPreviewPrintDialog</code> instance containing standard print options tabbed setup 
	 * panels (and the notes tabbed panel) as well as display (preview panel) and selected printable content options tabs.
	 * @param theOwner the parent window for this dialog
	 * @param thePrintable the content printable
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public static SetupContentPreviewPrintDialog createPrintableContentDialog(Frame theOwner, AttributeSetPrintable thePrintable) {
		// Dereferences thePrintable immediately, so a null printable throws NullPointerException
		// here, before any dialog is created.
		return createPrintableContentDialog(theOwner, Locale.getDefault(), thePrintable.getAttributeSet(), PrintManager.getDefaultPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
	}

	/**
	 * Creates a new <code>SetupContentPreviewPrintDialog</code> instance containing standard print options tabbed setup 
	 * panels (and the notes tabbed panel) as well as display (preview panel) and selected printable content options tabs.
	 * @param theOwner the parent window for this dialog
	 * @param theLocale the locale for this dialog
	 * @param theAttributeSet the application print attribute set 
	 * @param theDocFlavor the document flavor
	 * @param thePrintService the print service to select initially
	 * @param thePrintable the content printable
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public static SetupContentPreviewPrintDialog createPrintableContentDialog(Frame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService thePrintService, DocFlavor theDocFlavor, Printable thePrintable) {
		// build dialog
		SetupContentPreviewPrintDialog theDialog = null;
		// Both content-dialog factories share this sequence: build the options container first,
		// derive the content type from it, then construct the dialog with the container as the
		// content controller.
		AbstractContentContainerPanel theContainer = null;
		String theContentType = null;

		// create content container
		theContainer = ContentDialogAdministrator.createOptionsContainer(theLocale, theAttributeSet, thePrintable, true, false);
		// Wraps the container's content type in dashes; for a type "text" the result is "-text-".
		theContentType = new StringBuilder("-").append(theContainer.getContentType()).append('-').toString();

		// create preview dialog
		theDialog = new SetupContentPreviewPrintDialog(theOwner, theLocale, theAttributeSet, thePrintService, theDocFlavor, theContainer, theContentType, thePrintable);

		// The same container instance becomes tab 2 of the dialog, so the options the user edits
		// there belong to this dialog.
		return theDialog;
	}

	/**
	 * Creates a new <code>SetupContentPreviewPrintDialog</code> instance containing standard print options tabbed setup 
	 * panels (and the notes tabbed panel) as well as display (preview panel) and selected printable content options tabs.
	 * @param theOwner the parent window for this dialog
	 * @param thePrintable the content printable
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public static SetupContentPreviewPrintDialog createPrintableContentDialog(Dialog theOwner, AttributeSetPrintable thePrintable) {
		// Dialog-owned counterpart; thePrintable is dereferenced here, so null fails before
		// construction.
		return createPrintableContentDialog(theOwner, Locale.getDefault(), thePrintable.getAttributeSet(), PrintManager.getDefaultPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
	}

	/**
	 * Creates a new <code>SetupContentPreviewPrintDialog</code> instance containing standard print options tabbed setup 
	 * panels (and the notes tabbed panel) as well as display (preview panel) and selected printable content options tabs.
	 * @param theOwner the parent window for this dialog
	 * @param theLocale the locale for this dialog
	 * @param theAttributeSet the application print attribute set 
	 * @param theDocFlavor the document flavor
	 * @param thePrintService the print service to select initially
	 * @param thePrintable the content printable
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public static SetupContentPreviewPrintDialog createPrintableContentDialog(Dialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService thePrintService, DocFlavor theDocFlavor, Printable thePrintable) {
		// build dialog
		SetupContentPreviewPrintDialog theDialog = null;
		// Same build order as the Frame-owned factory: container, then content type, then dialog.
		AbstractContentContainerPanel theContainer = null;
		String theContentType = null;

		// create content container
		theContainer = ContentDialogAdministrator.createOptionsContainer(theLocale, theAttributeSet, thePrintable, true, false);
		// Same dash-wrapped form as the Frame-owned factory, for example "-text-" for the type
		// "text".
		theContentType = new StringBuilder("-").append(theContainer.getContentType()).append('-').toString();

		// create preview dialog
		theDialog = new SetupContentPreviewPrintDialog(theOwner, theLocale, theAttributeSet, thePrintService, theDocFlavor, theContainer, theContentType, thePrintable);

		// Returns the dialog unshown; the caller decides when to call show().
		return theDialog;
	}

	
	/**
	 * Initializes display contents.
	 */
	public void initializeDisplay() {
		// perform tabbed panel initialization
		InitializableDisplay theInitializableDisplay = null;
		// notes display component
		theInitializableDisplay = (InitializableDisplay) this.getPrintOptionsController(NOTES_PANEL_INDEX);
		// The cast requires the notes controller at index 3 to implement InitializableDisplay; a
		// different class at that index throws ClassCastException.
		theInitializableDisplay.initializeDisplay();
		// preview display component
		theInitializableDisplay = (InitializableDisplay) this.getPrintOptionsController(PREVIEW_PANEL_INDEX);
		// The preview controller at index 4 must also implement InitializableDisplay; it is
		// initialized after the notes panel.
		theInitializableDisplay.initializeDisplay();
	}
	
	/**
	 * Shows this modal dialog and blocks until it is closed.
	 */
	public void show() {
		// initialize preview control panel size
		PreviewPrintableControlPanel thePreviewControlPanel = this.getPreviewControlPanel();
		// Sets a small preferred size so the preview control panel does not force the packed
		// dialog larger; the layout can still grow it.
		thePreviewControlPanel.setPreferredSize(new Dimension(111, 111));
		
		// show dialog 
		this.setDefaultCursor();
		// show() blocks until the modal dialog closes, so the state-storing call below runs only
		// after the user has finished.
		super.show();

		// after show dialog, store preview state
		thePreviewControlPanel.storeControlState(PREVIEW_CONTROL_STATE);
	}

	/**
	 * Builds five tabs in a fixed order: general, page setup, content options, notes, preview.
	 * NOTES_PANEL_INDEX and PREVIEW_PANEL_INDEX must match this order.
	 */
	private static PrintOptionsController[] buildControllerList(Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintOptionsController theContentOptionsController) {

		// Unlike the other print dialogs, this one places the browse button beside the selection
		// rather than below it.
		final boolean BROWSE_BUTTON_BELOW = false;
		final boolean PREVIEW_WITH_TOOLBAR = true;
		final boolean UPDATED_IMMEDIATELY = true;
		// The array size NOTES_PANEL_INDEX + 2 equals 5, which covers indexes 0 to 4, with the
		// preview panel in the last slot.
		PrintOptionsController theConrollerList[] = null;
		boolean isToAllowReverseOrientations = false;
		Notes_3_ContainerPanel.ConstructionOptions theNotesContainerOptions = null;

		// create tabbed controller list
		theConrollerList = new PrintOptionsController[NOTES_PANEL_INDEX + 2];

		// get reverse orientation preference
		isToAllowReverseOrientations = PrintDialogPreferences.isToAllowReverseOrientations();

		// notes containers options
		theNotesContainerOptions = new Notes_3_ContainerPanel.ConstructionOptions(UPDATED_IMMEDIATELY); 

		// create controller list
		if (theLocale == null) {
			// A null locale selects the constructors without a locale argument; otherwise the
			// locale is passed on to every panel.
			theConrollerList[0] = new General_1_ContainerPanel(BROWSE_BUTTON_BELOW);
			theConrollerList[1] = new PageSetup_1_ContainerPanel(isToAllowReverseOrientations);
			// The caller's content controller is placed unchanged at index 2 in both branches; a
			// null value would leave an empty slot.
			theConrollerList[2] = theContentOptionsController;
			theConrollerList[3] = new Notes_3_ContainerPanel(theAttributeSet, theNotesContainerOptions);
			theConrollerList[4] = new PreviewPrintableControlPanel(PREVIEW_WITH_TOOLBAR);
		} else {
			theConrollerList[0] = new General_1_ContainerPanel(theLocale, BROWSE_BUTTON_BELOW);
			theConrollerList[1] = new PageSetup_1_ContainerPanel(theLocale, isToAllowReverseOrientations);
			theConrollerList[2] = theContentOptionsController;
			theConrollerList[3] = new Notes_3_ContainerPanel(theAttributeSet, theLocale, theNotesContainerOptions);
			theConrollerList[4] = new PreviewPrintableControlPanel(theLocale, PREVIEW_WITH_TOOLBAR);
		}

		// return controller list
		return theConrollerList;
	}

	/**
	 * Casts the controller at PREVIEW_PANEL_INDEX; if the controller order changes, this cast
	 * fails.
	 */
	private PreviewPrintableControlPanel getPreviewControlPanel() {
		return (PreviewPrintableControlPanel)this.getPrintOptionsController(PREVIEW_PANEL_INDEX);
	}
	
	/**
	 * Restores the preview state that the previous show() saved in the static
	 * PREVIEW_CONTROL_STATE, so preview settings carry over between instances of this class.
	 */
	private void initializeContents(Printable thePrintable) {
		// set preview control state
		this.getPreviewControlPanel().setControlState(PREVIEW_CONTROL_STATE);

		// update with current print service if desired
		if (PrintDialogPreferences.isToDisplayPrintServiceInTitleBar()) {
			// Optional, controlled by a preference, and done before the printable is set.
			this.displayPrintServiceInTitleBar();
		}

		// set printable to preview 
		this.setViewPrintable(thePrintable);
	}
}
