package jpdf.gui.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.InitializableDisplay;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.container.General_4_ContainerPanel;
import jpdf.gui.container.General_4i_ContainerPanel;
import jpdf.gui.container.JobOptions_1_ContainerPanel;
import jpdf.gui.preview.AbstractOverviewControlPanel;
import jpdf.gui.preview.OverviewPrintableControlPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.AttributeSetPrintable;

/**
*
* The <code>OverviewPrintDialog</code> class is intended to display a set of
* options relevant to cases where users are printing overviews of a
* set of document pages. The resulting dialog shares most features
* with the TabbedPrintDialog.
* <p>
* The third tab of the OverviewPrintDialog is used to display overview page 
* options.
* <P>
* The PrintOptionsContainer uses the following <code>PrintOptionsController
* </code> implementations.
* <p>
* Index 0 - General_4_ContainerPanel or General_4i_ContainerPanel (the latter
* 			when print service selection icons are enabled).
* <br>
* Index 1 - JobOptions_1_ContainerPanel.
* <br>
* Index 2 - OverviewPrintableControlPanel.
*
* @see jpdf.gui.dialog.TabbedPrintDialog
* @see jpdf.gui.PrintOptionsController
*
*/
public class OverviewPrintDialog extends TabbedPrintDialog 
	implements InitializableDisplay {
	
	/**
	* The <code>int</code> value specifiying the third tab panel which displays
	* overview-relevant print options. {@link jpdf.gui.preview.
	* OverviewPrintableControlPanel}
	*/
	private static final int OVERVIEW_PANEL_INDEX = 2;
	
	/**
	* The <code>ControlState</code> used to determine initial settings of the
	* OverviewControlPanel. The state initially relies on the values
	* determined by the <code>ControlState</code> constructor, but is updated
	* to permit state restoration on subsequently displayed OverviewPrintDialog
	* instances.
	* @see jpdf.gui.preview.OverviewPrintableControlPanel
	*/
	private static final AbstractOverviewControlPanel.ControlState 
		OVERVIEW_CONTROL_STATE = new 
		AbstractOverviewControlPanel.ControlState();
	
	/**
	* Creates a OverviewPrintDialog using the specified Frame owner. The 
	* <code>AttributeSetPrintable</code> implementation is used to provide an
	* initial set of print options and the Printable object.
	* <p>
	* The default <code>Locale</code>, the default <code>PrintService</code> 
	* instance and the printable <code>DocFlavor</code> are used.
	*
	* @param theOwner the parent Frame to be used for this dialog.
	* @param thePrintable the AttributeSetPrintable used to initialize 
	* 			attributes related to this dialog, and to provide preview 
	*			rendering to the dialog.
   */
	public OverviewPrintDialog(Frame theOwner, 
	AttributeSetPrintable thePrintable) {
		
		// thePrintable must not be null, because its attribute set is read before the dialog
		// exists.
		this(theOwner,
		Locale.getDefault(), thePrintable.getAttributeSet(),
		PrintManager.getDefaultPrintService(),
		DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
		
	}
	
	/**
	* Creates a OverviewPrintDialog using a specified Frame owner and Locale,
	* with the localized default print dialog title. 
	* 
	* @param theOwner the parent Frame to be used for this dialog.
	* @param theLocale the Locale used to obtain string resources from the 
	* 			string database.
	* @param thePrintRequestAttributeSet the AttributeSet used by this 
	* 			implementation which contains parameters that can be used to 
	*			establish defaults or accept initial values.
	* @param theSelectedPrintService the PrintService used for populating print 
	*			options related to printing.
	* @param theDocFlavor a DocFlavor that specifies how print data can be 
	* 			obtained from a targeted PrintServiceAttributeSet or Doc object. 
	* @param thePrintable the Printable used to render the preview image.
   */
	public OverviewPrintDialog(Frame theOwner, Locale theLocale,
	PrintRequestAttributeSet thePrintRequestAttributeSet,
	PrintService theSelectedPrintService, DocFlavor theDocFlavor,
	Printable thePrintable) {
		
		// The title is looked up without the given locale, so it comes from whatever default the
		// resource administrator uses.
		this(theOwner, ResourceAdministrator.getLocalizedString(
		"title.printDialog"),
		theLocale, thePrintRequestAttributeSet,
		theSelectedPrintService, theDocFlavor, thePrintable);
	}
	
	/**
	* Creates a <code>OverviewPrintDialog</code> with a specified Frame owner, 
	* title, and Locale, and also taking an <code>AttributeSet</code>.
	* 
	* @param theOwner the parent Frame to be used for this dialog.
	* @param theTitle	the title of the dialog.
	* @param theLocale the Locale used to obtain string resources from the 
	* 			string database.
	* @param thePrintRequestAttributeSet the AttributeSet used by this 
	* 			implementation which contains parameters that can be used to 
	*			establish defaults or accept initial values.
	* @param theSelectedPrintService the PrintService used for populating print 
	*			options related to printing.
	* @param theDocFlavor a DocFlavor that specifies how print data can be 
	* 			obtained from a targeted PrintServiceAttributeSet or Doc object. 
	* @param thePrintable the Printable used to render the preview image.
	*/
	public OverviewPrintDialog(Frame theOwner, String theTitle, Locale
	theLocale, PrintRequestAttributeSet thePrintRequestAttributeSet, 
	PrintService theSelectedPrintService, DocFlavor theDocFlavor, 
	Printable thePrintable) {
		
		// The controllers are built before the superclass constructor runs, because it takes them
		// as an argument; so buildControllerList has to be static.
		super(theOwner, theTitle, null, theLocale, 
		thePrintRequestAttributeSet, 
		theSelectedPrintService, theDocFlavor,
		buildControllerList(theLocale, theSelectedPrintService), null, false);
		
		// Runs after super so the options container and its controller list exist when the
		// overview panel is looked up.
		initializeContents(thePrintable);
		
	}
	
	/**
	* Creates a <code>OverviewPrintDialog</code> using the specified owner
	* Dialog. The <code>AttributeSetPrintable</code> implementation is used to 
	* provide an initial set of print options and the Printable object.
	* <p>
	* The default <code>Locale</code>, the default <code>PrintService</code> 
	* instance and the printable <code>DocFlavor</code> are used.
	*
	* @param theOwner the parent Dialog to be used for this dialog.
	* @param thePrintable the AttributeSetPrintable used to initialize 
	* 			attributes related to this dialog, and to provide preview 
	*			rendering to the dialog.
   */
	public OverviewPrintDialog(Dialog theOwner, 
	AttributeSetPrintable thePrintable) {
		
		// thePrintable must not be null, because its attribute set is read before the dialog
		// exists.
		this(theOwner,
		Locale.getDefault(), thePrintable.getAttributeSet(), 
		PrintManager.getDefaultPrintService(),
		DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
		
	}
	
	/**
	* Creates a <code>OverviewPrintDialog</code> using the specified owner 
	* Dialog and Locale, with the localized default print dialog title.
	* 
	* @param theOwner the parent Dialog to be used for this dialog.
	* @param theLocale the Locale used to establish which string database is 
	*          	   referenced.
	* @param thePrintRequestAttributeSet the AttributeSet used by this 
	* 			implementation which contains parameters that can be used to 
	*			establish defaults or accept initial values.
	* @param theSelectedPrintService the PrintService used for populating print 
	*			options related to printing.
	* @param theDocFlavor a DocFlavor that specifies how print data can be 
	* 			obtained from a targeted PrintServiceAttributeSet or Doc object. 
	* @param thePrintable the Printable used to render the preview image.
   */
	public OverviewPrintDialog(Dialog theOwner, Locale theLocale,
	PrintRequestAttributeSet thePrintRequestAttributeSet,
	PrintService theSelectedPrintService, DocFlavor theDocFlavor,
	Printable thePrintable) {
		
		this(theOwner, ResourceAdministrator.getLocalizedString(
		"title.printDialog"),
		theLocale, thePrintRequestAttributeSet,
		theSelectedPrintService, theDocFlavor, thePrintable);
		
	}
	
	/**
	 * Creates a print dialog with the specified Dialog owner and title.
	 * 
	 * @param theOwner the parent Dialog to be used for this dialog.
	 * @param theTitle	the title of the dialog.
	 * @param theLocale the Locale used to obtain string resources from the 
	 * 			string database.
	 * @param thePrintRequestAttributeSet the AttributeSet used by this 
	 * 			implementation which contains parameters that can be used to 
	 *			establish defaults or accept initial values.
	 * @param theSelectedPrintService the PrintService used for populating print 
	 *			options related to printing.
	 * @param theDocFlavor a DocFlavor that specifies how print data can be 
	 * 			obtained from a targeted PrintServiceAttributeSet or Doc object. 
	 * @param thePrintable the Printable used to render the preview image.
	 */
	public OverviewPrintDialog(Dialog theOwner, String theTitle, Locale 
	theLocale, PrintRequestAttributeSet thePrintRequestAttributeSet, 
	PrintService theSelectedPrintService, DocFlavor theDocFlavor, 
	Printable thePrintable) {
		
		super(theOwner, theTitle, null, theLocale, 
		thePrintRequestAttributeSet, 
		theSelectedPrintService, theDocFlavor, 
		buildControllerList(theLocale, theSelectedPrintService),
		null,false);
		
		// Restores the shared overview state saved by an earlier dialog, then sets the printable.
		initializeContents(thePrintable);
		
	}
	
	/**
	* Initializes the display of the overview control panel in the third tab.
	*/
	@Override
	public void initializeDisplay() {
		// Delegates to the overview panel at OVERVIEW_PANEL_INDEX; the cast there fails if the
		// controller order from buildControllerList changes.
		getOverviewControlPanel().initializeDisplay();
	}
	
	/**
	* Displays this dialog with the default cursor. Once the dialog returns,
	* the overview control state is stored for subsequently created dialogs.
	*/
	@Override
	public void show() {
		setDefaultCursor();
		// State is stored only after super.show() returns, which for a modal dialog means after it
		// closes, so the next dialog starts from the user's final choices.
		super.show();
		// OVERVIEW_CONTROL_STATE is a static shared by all instances, so every overview dialog
		// overwrites the same stored state.
		getOverviewControlPanel().storeControlState(OVERVIEW_CONTROL_STATE);
	}
	
	/**
	* Builds the set of option controllers presented to users in the tabs of 
	* this dialog: general options, job options and overview options.
	* 
	* @param theLocale the Locale used for the message database.
	* @param thePrintService the PrintService to be used for printing.
	* @return an array of PrintOptionsController implementations used for a
	*			OverviewPrintDialog.
	*/
	private static PrintOptionsController[] 
	buildControllerList(Locale theLocale, PrintService thePrintService) {
		
		PrintOptionsController[] theOptionsConrollerList = 
			new PrintOptionsController[3];
		
		// Preferences are read on each build, so a changed preference affects only dialogs created
		// later.
		boolean isToUsePrinterIcons = PrintDialogPreferences.
			isToUsePrintServiceSelectionIcons();
		
		boolean isToUseSmallIcons = PrintDialogPreferences.
			isToUseSmallPrintServiceIcons();
		// Small icons are laid out in 2 columns and large ones in 4.
		int theIconCols = isToUseSmallIcons ? 2 : 4;
		
		// A null locale selects the no-locale constructors, which presumably fall back to their
		// own default locale.
		if (theLocale == null) {
		
			if (isToUsePrinterIcons) {
				theOptionsConrollerList[0] = 
				new General_4i_ContainerPanel(thePrintService, 
				true, true, theIconCols, isToUseSmallIcons);
			} else {
				theOptionsConrollerList[0] = 
				new General_4_ContainerPanel(true, true);
			}
			theOptionsConrollerList[1] = new JobOptions_1_ContainerPanel();
			// Must stay at index 2 to match OVERVIEW_PANEL_INDEX, and index 0 must stay the
			// general panel as the class documentation describes.
			theOptionsConrollerList[2] = new OverviewPrintableControlPanel();
			
		} else {
		
			if (isToUsePrinterIcons) {
				theOptionsConrollerList[0] = 
				new General_4i_ContainerPanel(theLocale, 
				thePrintService, true, true, theIconCols, isToUseSmallIcons);
			} else {
				theOptionsConrollerList[0] = 
				new General_4_ContainerPanel(theLocale, true, true);
			}
			theOptionsConrollerList[1] = 
				new JobOptions_1_ContainerPanel(theLocale);
			// The same index rule applies in the localized branch.
			theOptionsConrollerList[2] = 
				new OverviewPrintableControlPanel(theLocale);
		}
		
		return theOptionsConrollerList;
		
	}
	
	/**
	 * Gets the OverviewPrintableControlPanel within this dialog.
	 *
	 * @return the OverviewPrintableControlPanel of this dialog.
	 * @see #OVERVIEW_PANEL_INDEX
	 */
	private OverviewPrintableControlPanel getOverviewControlPanel() {
		// Relies on the controller array built by buildControllerList. Reordering it there breaks
		// this cast.
		return (OverviewPrintableControlPanel) 
		getPrintOptionsContainerPanel().getPrintOptionsControllerList()[
			OVERVIEW_PANEL_INDEX];
	}
	
	/**
	* Restores the stored overview control state, shows the print service in 
	* the title bar if that preference is set, and sets the Printable to view.
	*
	* @param thePrintable a printable to display.
	*/
	private void initializeContents(Printable thePrintable) {
		
		// Must run before setViewPrintable so the preview is first drawn with the restored
		// settings rather than the defaults.
		getOverviewControlPanel().setControlState(OVERVIEW_CONTROL_STATE);
		
		if (PrintDialogPreferences.isToDisplayPrintServiceInTitleBar()) {
			displayPrintServiceInTitleBar();
		}
		
		setViewPrintable(thePrintable);
		
	}
	
}
