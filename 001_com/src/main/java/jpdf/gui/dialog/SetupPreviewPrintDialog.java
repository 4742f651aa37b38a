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
import jpdf.gui.container.General_1_ContainerPanel;
import jpdf.gui.container.PageSetup_1_ContainerPanel;
import jpdf.gui.preview.AbstractPreviewControlPanel;
import jpdf.gui.preview.PreviewPrintableControlPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.AttributeSetPrintable;

/**
 * The standard print dialog with an integrated content printable preview.  All 
 * changes to the selected (user defined) print options can automatically update 
 * the preview.
 *
 * @see PreviewPrintableControlPanel
 * @see TabbedPrintDialog
 */
public class SetupPreviewPrintDialog extends TabbedPrintDialog implements InitializableDisplay {
	
	/** The preview panel index. */
	private static final int PREVIEW_PANEL_INDEX = 2;
	/** The preview control state */
	private static final AbstractPreviewControlPanel.ControlState PREVIEW_CONTROL_STATE = new AbstractPreviewControlPanel.ControlState();
	

	/**
	 * Creates a new modal <code>SetupPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Frame</code> component
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or thePrintable parameter is null.
	 */
	public SetupPreviewPrintDialog(Frame theOwner, AttributeSetPrintable thePrintable) {
		// Dereferences thePrintable to get its attribute set, so null throws here; uses the
		// default locale, the default print service and the PRINTABLE flavor.
		this(theOwner, Locale.getDefault(), thePrintable.getAttributeSet(), PrintManager.getDefaultPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
	}

	/**
	 * Creates a new modal <code>SetupPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Frame</code> component
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet an attribute set instance with the application's print attributes
	 * @param theSelectedPrintService the selected print service
	 * @param theDocFlavor the document flavor for printing
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or theAttributeSet parameter is null.
	 */
	public SetupPreviewPrintDialog(Frame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable thePrintable) {
		// Delegates with the localized print dialog title.
		this(theOwner, ResourceAdministrator.getLocalizedString("title.printDialog"), theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, thePrintable);
	}

	/**
	 * Creates a new modal <code>SetupPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Frame</code> component
	 * @param theFrameTitle the dialog window title string (optional)
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet an attribute set instance with the application's print attributes
	 * @param theSelectedPrintService the selected print service
	 * @param theDocFlavor the document flavor for printing
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or theAttributeSet parameter is null.
	 */
	public SetupPreviewPrintDialog(Frame theOwner, String theFrameTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable thePrintable) {
		// The controller list is built statically before the superclass constructor, and
		// initializeContents runs only after it so the preview panel already exists.
		super(theOwner, theFrameTitle , null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, buildControllerList(theLocale), null);
		// Restores the saved preview state and then sets the printable; see initializeContents.
		initializeContents(thePrintable);
	}

	/**
	 * Creates a new modal <code>SetupPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Dialog</code> component
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or thePrintable parameter is null.
	 */
	public SetupPreviewPrintDialog(Dialog theOwner, AttributeSetPrintable thePrintable) {
		// Dialog-owned form; a null printable throws here, as in the Frame-owned form.
		this(theOwner, Locale.getDefault(), thePrintable.getAttributeSet(), PrintManager.getDefaultPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
	}

	/**
	 * Creates a new modal <code>SetupPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Dialog</code> component
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet an attribute set instance with the application's print attributes
	 * @param theSelectedPrintService the selected print service
	 * @param theDocFlavor the document flavor for printing
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or theAttributeSet parameter is null.
	 */
	public SetupPreviewPrintDialog(Dialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable thePrintable) {
		// Delegates with the localized print dialog title.
		this(theOwner, ResourceAdministrator.getLocalizedString("title.printDialog"), theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, thePrintable);
	}

	/**
	 * Creates a new modal <code>SetupPreviewPrintDialog</code> instance for attribute set
	 * customization purposes.
	 *
	 * @param theOwner the parent <code>Dialog</code> component
	 * @param theFrameTitle the dialog window title string (optional)
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet an attribute set instance with the application's print attributes
	 * @param theSelectedPrintService the selected print service
	 * @param theDocFlavor the document flavor for printing
	 * @param thePrintable the printable to preview
	 * 
	 * @throws NullPointerException if theOwner or theAttributeSet parameter is null.
	 */
	public SetupPreviewPrintDialog(Dialog theOwner, String theFrameTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable thePrintable) {
		// Same ordering as the Frame-owned form: the static controller list first, then content
		// initialization.
		super(theOwner, theFrameTitle , null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, buildControllerList(theLocale), null);
		initializeContents(thePrintable);
	}


	
	/**
	 * Initializes display contents.
	 */
	public void initializeDisplay() {
		// initialize the preview control panel
		this.getPreviewControlPanel().initializeDisplay();
	}
	
	/**
	 * Shows this modal dialog and blocks until it is closed.
	 */
	public void show() {
		// initialize preview control panel size
		PreviewPrintableControlPanel thePreviewControlPanel = this.getPreviewControlPanel();
		// A small preferred size keeps the preview from forcing the dialog larger; these
		// dimensions differ from the content preview dialog's.
		thePreviewControlPanel.setPreferredSize(new Dimension(99, 99));
		
		// show dialog 
		this.setDefaultCursor();
		// Blocks until the modal dialog closes; the preview state is stored only afterwards.
		super.show();

		// after show dialog, store preview state
		thePreviewControlPanel.storeControlState(PREVIEW_CONTROL_STATE);
	}
	
	
	/**
	 * Builds three tabs: general, page setup, and preview at PREVIEW_PANEL_INDEX 2; the array
	 * length PREVIEW_PANEL_INDEX + 1 depends on preview being the last tab.
	 */
	private static PrintOptionsController[] buildControllerList(Locale theLocale) {

		// This dialog places the browse button below the selection.
		final boolean BROWSE_BUTTON_BELOW = true;
		final boolean PREVIEW_WITH_TOOLBAR = true;
		PrintOptionsController theOptionsConrollerList[] = null;
		boolean isToAllowReverseOrientations = false;

		// create tabbed controller list
		theOptionsConrollerList = new PrintOptionsController[PREVIEW_PANEL_INDEX + 1];

		// get reverse orientation preference
		isToAllowReverseOrientations = PrintDialogPreferences.isToAllowReverseOrientations();

		// create controller list
		if (theLocale == null) {
			// A null locale selects the constructors without a locale argument.
			theOptionsConrollerList[0] = new General_1_ContainerPanel(BROWSE_BUTTON_BELOW);
			theOptionsConrollerList[1] = new PageSetup_1_ContainerPanel(isToAllowReverseOrientations);
			// Indexed by the constant so that getPreviewControlPanel finds the panel in the same
			// slot.
			theOptionsConrollerList[PREVIEW_PANEL_INDEX] = new PreviewPrintableControlPanel(PREVIEW_WITH_TOOLBAR);
		} else {
			// The locale is passed on to every panel.
			theOptionsConrollerList[0] = new General_1_ContainerPanel(theLocale, BROWSE_BUTTON_BELOW);
			theOptionsConrollerList[1] = new PageSetup_1_ContainerPanel(theLocale, isToAllowReverseOrientations);
			theOptionsConrollerList[PREVIEW_PANEL_INDEX] = new PreviewPrintableControlPanel(theLocale, PREVIEW_WITH_TOOLBAR);
		}

		// return controller list
		return theOptionsConrollerList;
	}

	/**
	 * Reads the controller list from the container panel and casts the entry at
	 * PREVIEW_PANEL_INDEX; this relies on the list keeping the builder's order.
	 */
	private PreviewPrintableControlPanel getPreviewControlPanel() {
		return (PreviewPrintableControlPanel) this.getPrintOptionsContainerPanel().getPrintOptionsControllerList()[PREVIEW_PANEL_INDEX];
	}
	
	/**
	 * The static PREVIEW_CONTROL_STATE is shared by all instances of this class; it is restored
	 * here and saved after show().
	 */
	private void initializeContents(Printable thePrintable) {
		// set preview control state
		this.getPreviewControlPanel().setControlState(PREVIEW_CONTROL_STATE);

		// update with current print service if desired
		if (PrintDialogPreferences.isToDisplayPrintServiceInTitleBar()) {
			// Optional, controlled by a preference; runs before the printable is set.
			this.displayPrintServiceInTitleBar();
		}

		// set printable to preview 
		this.setViewPrintable(thePrintable);
	}
}
