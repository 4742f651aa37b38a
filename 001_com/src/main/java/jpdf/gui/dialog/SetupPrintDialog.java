package jpdf.gui.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.container.General_2_ContainerPanel;
import jpdf.gui.container.General_2i_ContainerPanel;
import jpdf.gui.container.JobOptions_1_ContainerPanel;
import jpdf.gui.container.PageSetup_2_ContainerPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

/**
 * The standard print dialog with page setup options and printing options as well 
 * as print service selection.  This dialog is the same as the <code>SetupDialog</code> 
 * with the addition of optional print job options.  This dialog is typically used 
 * for standard printing job setup.
 * 
 * @see SetupDialog
 */
public class SetupPrintDialog extends TabbedPrintDialog {

	/**
	 * Creates a new <code>SetupPrintDialog</code> instance with default print service.
	 * @param theOwner the parent window for this dialog
	 * @param thePrintRequestAttributeSet the application print attribute set 
	 * 
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupPrintDialog(Frame theOwner, PrintRequestAttributeSet thePrintRequestAttributeSet) {
		// Uses the default locale, the default print service and the PRINTABLE service-formatted
		// flavor.
		this(theOwner, Locale.getDefault(), thePrintRequestAttributeSet, PrintManager.getDefaultPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE);
	}

	/**
	 * Creates a new <code>SetupPrintDialog</code> instance and select the specified print service.
	 * @param theOwner the parent window for this dialog
	 * @param theLocale the locale for this dialog
	 * @param theAttributeSet the application print attribute set 
	 * @param theSelectedPrintService the print service to select initially
	 * @param theDocFlavor the document flavor
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupPrintDialog(Frame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// Delegates with the localized print dialog title.
		this(theOwner, ResourceAdministrator.getLocalizedString("title.printDialog"), theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
	}


	/**
	 * Creates a new <code>SetupPrintDialog</code> instance.
	 * @param theOwner the parent window for this dialog
	 * @param theFrameTitle the dialog window title string (optional)
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet the application print attribute set 
	 * @param theSelectedPrintService the print service to select initially
	 * @param theDocFlavor the document flavor
     *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupPrintDialog(Frame theOwner, String theFrameTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// The print service is passed to the builder too, so the icon-based general panel can
		// preselect it.
		super(theOwner, theFrameTitle , null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, buildControllerList(theLocale, theSelectedPrintService), null);

		// update with current print service if desired
		if (PrintDialogPreferences.isToDisplayPrintServiceInTitleBar()) {
			// Runs after construction so the title reflects the initially selected service.
			this.displayPrintServiceInTitleBar();
		}
	}

	/**
	 * Creates a new <code>SetupPrintDialog</code> instance with default print service.
	 * @param theOwner the parent dialog for this dialog
	 * @param thePrintRequestAttributeSet the application print attribute set 
	 * 
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupPrintDialog(Dialog theOwner, PrintRequestAttributeSet thePrintRequestAttributeSet) {
		// Dialog-owned form with the same defaults as the Frame-owned constructor.
		this(theOwner, Locale.getDefault(), thePrintRequestAttributeSet, PrintManager.getDefaultPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE);
	}

	/**
	 * Creates a new <code>SetupPrintDialog</code> instance and select the specified print service.
	 * @param theOwner the parent dialog for this dialog
	 * @param theLocale the locale for this dialog
	 * @param theAttributeSet the application print attribute set 
	 * @param theSelectedPrintService the print service to select initially
	 * @param theDocFlavor the document flavor
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupPrintDialog(Dialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// Delegates with the localized print dialog title.
		this(theOwner, ResourceAdministrator.getLocalizedString("title.printDialog"), theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
	}

	/**
	 * Creates a new <code>SetupPrintDialog</code> instance.
	 * @param theOwner the parent dialog for this dialog
	 * @param theFrameTitle the dialog window title string (optional)
	 * @param theLocale (optional) the specific locale value to use
	 * @param theAttributeSet the application print attribute set 
	 * @param theSelectedPrintService the print service to select initially
	 * @param theDocFlavor the document flavor
     *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupPrintDialog(Dialog theOwner, String theFrameTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// Same construction and title update as the Frame-owned constructor.
		super(theOwner, theFrameTitle , null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, buildControllerList(theLocale, theSelectedPrintService), null);

		// update with current print service if desired
		if (PrintDialogPreferences.isToDisplayPrintServiceInTitleBar()) {
			// Same preference-controlled title update as the Frame-owned constructor.
			this.displayPrintServiceInTitleBar();
		}
	}


	// builder method to create controller list with just standard tabbed panels.
	private static PrintOptionsController[] buildControllerList(Locale theLocale, PrintService thePrintService) {

		// Both flags are passed to every general panel variant below.
		final boolean BROWSE_BUTTON_BELOW = true;
		final boolean SHOW_DETAILED_CONFIG_BUTTON = true;
		// A fixed list of three tabs: general, page setup, job options.
		PrintOptionsController theOptionsConrollerList[] = null;
		boolean isToUsePrinterIcons;
		boolean isToUseSmallIcons;
		boolean isToAllowReverseOrientations;

		// create tabbed controller list
		theOptionsConrollerList = new PrintOptionsController[3];

		// get preferences
		isToUsePrinterIcons = PrintDialogPreferences.isToUsePrintServiceSelectionIcons();
		// This preference also sets the icon column hint below: small icons give 2 columns,
		// otherwise 4.
		isToUseSmallIcons = PrintDialogPreferences.isToUseSmallPrintServiceIcons();
		// The preference is read once per build, so a change applies to the next dialog
		// constructed.
		isToAllowReverseOrientations = PrintDialogPreferences.isToAllowReverseOrientations();

		// get icon column hint
		final int theIconCols = (isToUseSmallIcons) ? 2 : 4;

		// create controller list
		if (theLocale == null) {
			// The icon-based general panel is used only when the printer icon preference is set;
			// only that variant receives the print service and icon settings.
			if (isToUsePrinterIcons) {
				theOptionsConrollerList[0] = new General_2i_ContainerPanel(thePrintService, BROWSE_BUTTON_BELOW, SHOW_DETAILED_CONFIG_BUTTON, theIconCols, isToUseSmallIcons);
			} else {
				// The plain panel ignores the icon preferences and the selected print service.
				theOptionsConrollerList[0] = new General_2_ContainerPanel(BROWSE_BUTTON_BELOW, SHOW_DETAILED_CONFIG_BUTTON);
			}
			
			// The second argument is passed as false in both locale branches.
			theOptionsConrollerList[1] = new PageSetup_2_ContainerPanel(isToAllowReverseOrientations, false);
			// Job options occupy the last tab; this list has no preview panel.
			theOptionsConrollerList[2] = new JobOptions_1_ContainerPanel();
		} else {
			// Same icon choice as the null-locale branch, with the locale added.
			if (isToUsePrinterIcons) {
				// Same arguments as the null-locale variant, with the locale first.
				theOptionsConrollerList[0] = new General_2i_ContainerPanel(theLocale, thePrintService, BROWSE_BUTTON_BELOW, SHOW_DETAILED_CONFIG_BUTTON, theIconCols, isToUseSmallIcons);
			} else {
				// The locale-aware plain panel, used when the printer icon preference is not set.
				theOptionsConrollerList[0] = new General_2_ContainerPanel(theLocale, BROWSE_BUTTON_BELOW, SHOW_DETAILED_CONFIG_BUTTON);
			}
			// The same false flag as the null-locale branch.
			theOptionsConrollerList[1] = new PageSetup_2_ContainerPanel(theLocale, isToAllowReverseOrientations, false);
			// Locale-aware job options panel.
			theOptionsConrollerList[2] = new JobOptions_1_ContainerPanel(theLocale);
		}

		// return controller list
		return theOptionsConrollerList;
	}
}
