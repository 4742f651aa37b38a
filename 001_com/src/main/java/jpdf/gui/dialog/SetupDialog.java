package jpdf.gui.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.container.AbstractPrintOptionsContainerPanel;
import jpdf.gui.container.PageSetup_3_ContainerPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

import priritec.system.constant.SystemConstant;

/**
 * The standard setup dialog with page setup options (and print service selection).  This dialog is 
 * typically used for setting up attribute settings prior to printing.
 * 
 * @see AbstractPrintDialog
 */
public class SetupDialog extends AbstractPrintDialog {

	/** Indicates that this dialog has not been painted yet. */
	private static boolean firstPaint = true;
	

	/**
	 * Creates a new <code>SetupDialog</code> instance with default print service.
	 * @param theOwner the parent window for this dialog
	 * @param thePrintRequestAttributeSet the application print attribute set 
	 * 
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupDialog(Frame theOwner, PrintRequestAttributeSet thePrintRequestAttributeSet) {
		// Uses the default locale, the default print service and the PRINTABLE service-formatted
		// flavor.
		this(theOwner, Locale.getDefault(), thePrintRequestAttributeSet, PrintManager.getDefaultPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE);
	}

	/**
	 * Creates a new <code>SetupDialog</code> instance and select the specified print service.
	 * @param theOwner the parent window for this dialog
	 * @param theLocale the locale for this dialog
	 * @param theAttributeSet the application print attribute set 
	 * @param theSelectedPrintService the print service to select initially
	 * @param theDocFlavor the document flavor
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupDialog(Frame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// Supplies the localized setup dialog title, which differs from the print dialog title
		// used elsewhere.
		this(theOwner, ResourceAdministrator.getLocalizedString("title.setupDialog"), theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
	}

	/**
	 * Creates a new <code>SetupDialog</code> instance.
	 * @param theOwner the parent window for this dialog
	 * @param theFrameTitle the dialog window title string (optional)
	 * @param theLocale the locale for this dialog (optional)
	 * @param theAttributeSet the application print attribute set 
	 * @param theSelectedPrintService the print service to select initially
	 * @param theDocFlavor the document flavor
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupDialog(Frame theOwner, String theFrameTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// The single page setup container is built statically because it must exist before the
		// superclass constructor runs.
		super(theOwner, theFrameTitle, null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, buildControllerContainer(theLocale), null);
	}

	/**
	 * Creates a new <code>SetupDialog</code> instance with default print service.
	 * @param theOwner the parent dialog for this dialog
	 * @param thePrintRequestAttributeSet the application print attribute set 
	 * 
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupDialog(Dialog theOwner, PrintRequestAttributeSet thePrintRequestAttributeSet) {
		// Dialog-owned form with the same defaults as the Frame-owned constructor.
		this(theOwner, Locale.getDefault(), thePrintRequestAttributeSet, PrintManager.getDefaultPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE);
	}

	/**
	 * Creates a new <code>SetupDialog</code> instance and select the specified print service.
	 * @param theOwner the parent dialog for this dialog
	 * @param theLocale the locale for this dialog
	 * @param theAttributeSet the application print attribute set 
	 * @param theSelectedPrintService the print service to select initially
	 * @param theDocFlavor the document flavor
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupDialog(Dialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// Same localized setup title as the Frame-owned form.
		this(theOwner, ResourceAdministrator.getLocalizedString("title.setupDialog"), theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
	}

	/**
	 * Creates a new <code>SetupDialog</code> instance.
	 * @param theOwner the parent dialog for this dialog
	 * @param theFrameTitle the dialog window title string (optional)
	 * @param theLocale the locale for this dialog (optional)
	 * @param theAttributeSet the application print attribute set 
	 * @param theSelectedPrintService the print service to select initially
	 * @param theDocFlavor the document flavor
	 *  
	 * @throws NullPointerException if the theOwner parameter is null.
	 */
	public SetupDialog(Dialog theOwner, String theFrameTitle, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
		// Same static container construction as the Frame-owned constructor.
		super(theOwner, theFrameTitle, null, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, buildControllerContainer(theLocale), null);
	}


	/**
	 * Because firstPaint is static, the extra repaint happens once for the whole class, not once
	 * per dialog.
	 */
	public void paint(Graphics theGraphics) {
		// super call
		super.paint(theGraphics);
	
		// on a 1.6 VM, repaint once after the first paint
		if ((SystemConstant.RUNNING_VM_1_6) && (firstPaint)) {
			// On a 1.6 VM, one extra repaint follows the first paint; after that the flag is
			// cleared and paint no longer triggers a repaint.
			this.repaint();
			// Cleared only after repaint() is called, so the repaint request is queued exactly
			// once.
			firstPaint = false;
		}
	}

	/**
	 * Mnemonics are assigned and the dialog is packed before super.show(), because a modal show
	 * blocks until the dialog closes.
	 */
	public void show() {
		// mnemonic key for standard setup panel
		final int MNEMONIC_KEY_SET = 25;

		// set mnemonic keys on buttons and tabs
		this.setUniqueMnemonics(MNEMONIC_KEY_SET);

		// pack dialog
		this.pack();

		// super class
		super.show();
	}

	
	// initialize detailed dialog contents
	protected void initializeDialogContents(Locale theLocale, AbstractPrintOptionsContainerPanel theContentPanel) {
		// add controller
		this.addDialogContents(theContentPanel, this.createButtonPanelOkCancel(theLocale));
	}

	
	// builder method to create the page setup controller container
	private static AbstractPrintOptionsContainerPanel buildControllerContainer(Locale theLocale) {
		// create controller container
		AbstractPrintOptionsContainerPanel theContainerPanel = null;
		// The preference is read each time the container is built, so a changed preference applies
		// to the next dialog.
		boolean isToAllowReverseOrientations = PrintDialogPreferences.isToAllowReverseOrientations();

		// create page setup container
		if (theLocale == null) {
			// A null locale selects the constructor without a locale argument.
			theContainerPanel = new PageSetup_3_ContainerPanel(isToAllowReverseOrientations);
		} else {
			theContainerPanel = new PageSetup_3_ContainerPanel(theLocale, isToAllowReverseOrientations);
		}

		// This single panel is the whole content of the setup dialog, placed above an OK/Cancel
		// button panel.
		return theContainerPanel;
	}
}
