package jpdf.gui.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.InitializableDisplay;
import jpdf.gui.container.AbstractPrintOptionsContainerPanel;
import jpdf.gui.container.PreviewPrintContainerPanel;
import jpdf.gui.preview.PreviewPrintableControlPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.AttributeSetPrintable;

/**
*
* The <code>PreviewPrintDialog</code> class is a print dialog based on the 
* AbstractPrintDialog class whose options are held in a 
* <code>PreviewPrintContainerPanel</code>, which provides a 
* <code>PreviewPrintableControlPanel</code> for previewing the Printable.
*
* @see jpdf.gui.dialog.AbstractPrintDialog
* @see jpdf.gui.container.PreviewPrintContainerPanel
*
*/
public class PreviewPrintDialog extends AbstractPrintDialog 
	implements InitializableDisplay {
	
	/**
	* Creates a PreviewPrintDialog using the specified Frame owner. The 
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
	public PreviewPrintDialog(Frame theOwner, 
	AttributeSetPrintable thePrintable) {
		
		// thePrintable must not be null, because its attribute set is read first.
		this(theOwner,
		Locale.getDefault(), thePrintable.getAttributeSet(),
		PrintManager.getDefaultPrintService(),
		DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
		
	}
	
	/**
	* Creates a PreviewPrintDialog using a specified Frame owner and Locale,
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
	public PreviewPrintDialog(Frame theOwner, Locale theLocale,
	PrintRequestAttributeSet thePrintRequestAttributeSet,
	PrintService theSelectedPrintService, DocFlavor theDocFlavor,
	Printable thePrintable) {
		
		this(theOwner, ResourceAdministrator.getLocalizedString(
		"title.printDialog"),
		theLocale, thePrintRequestAttributeSet,
		theSelectedPrintService, theDocFlavor, thePrintable);
	}
	
	/**
	* Creates a <code>PreviewPrintDialog</code> with a specified Frame owner, 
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
	public PreviewPrintDialog(Frame theOwner, String theTitle, 
	Locale theLocale, PrintRequestAttributeSet thePrintRequestAttributeSet, 
	PrintService theSelectedPrintService, DocFlavor theDocFlavor, 
	Printable thePrintable) {
		
		// The trailing null argument and the static builder are needed because super must be the
		// first statement, so the container cannot be built from instance state.
		super(theOwner, theTitle, null, theLocale, 
		thePrintRequestAttributeSet, 
		theSelectedPrintService, theDocFlavor, 
		buildControllerContainer(theLocale), null);
		
		if (PrintDialogPreferences.isToDisplayPrintServiceInTitleBar()) {
			displayPrintServiceInTitleBar();
		}
		
		// Called after the optional title update, once the container from buildControllerContainer
		// exists.
		setViewPrintable(thePrintable);
		
	}
	
	/**
	* Creates a <code>PreviewPrintDialog</code> using the specified owner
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
	public PreviewPrintDialog(Dialog theOwner, 
	AttributeSetPrintable thePrintable) {
		
		// thePrintable must not be null, because its attribute set is read first.
		this(theOwner,
		Locale.getDefault(), thePrintable.getAttributeSet(), 
		PrintManager.getDefaultPrintService(),
		DocFlavor.SERVICE_FORMATTED.PRINTABLE, thePrintable);
		
	}
	
	/**
	* Creates a <code>PreviewPrintDialog</code> using the specified owner 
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
	public PreviewPrintDialog(Dialog theOwner, Locale theLocale,
	PrintRequestAttributeSet thePrintRequestAttributeSet,
	PrintService theSelectedPrintService, DocFlavor theDocFlavor,
	Printable thePrintable) {
		
		this(theOwner, ResourceAdministrator.getLocalizedString(
		"title.printDialog"), theLocale, thePrintRequestAttributeSet,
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
	public PreviewPrintDialog(Dialog theOwner, String theTitle, Locale 
	theLocale, PrintRequestAttributeSet thePrintRequestAttributeSet, 
	PrintService theSelectedPrintService, DocFlavor theDocFlavor, 
	Printable thePrintable) {
		
		super(theOwner, theTitle, null, theLocale, 
		thePrintRequestAttributeSet, 
		theSelectedPrintService, theDocFlavor, 
		buildControllerContainer(theLocale),null);
		
		if (PrintDialogPreferences.isToDisplayPrintServiceInTitleBar()) {
			displayPrintServiceInTitleBar();
		}
		
		setViewPrintable(thePrintable);
		
	}
	
	/**
	* Initializes the display of the PreviewPrintableControlPanel held by 
	* this dialog's PreviewPrintContainerPanel.
	*/
	@Override
	public void initializeDisplay() {
		PreviewPrintContainerPanel theContainerPanel = null;
		PreviewPrintableControlPanel thePreviewControlPanel = null;
		
		// The cast holds only because buildControllerContainer always creates a
		// PreviewPrintContainerPanel.
		theContainerPanel = (PreviewPrintContainerPanel) 
		getPrintOptionsContainerPanel();
		thePreviewControlPanel = theContainerPanel.getPreviewControlPanel();
		thePreviewControlPanel.initializeDisplay();
		
	}
	
	/**
	* Displays this dialog. Unique mnemonics are set, the dialog is made 
	* non-resizable and packed, and its width is kept to at least 560 pixels.
	*/
	@Override
	public void show() {
		// Runs before pack so any label changes from the mnemonics are in place when sizes are
		// computed.
		setUniqueMnemonics(25);
		setResizable(false);
		// Packs to the preferred size, then only widens the dialog: a packed width of 480 becomes
		// 560, while 600 is left as it is.
		pack();
		
		if (getWidth() < 560) {
			setSize(560, getHeight());
		}
		
		// Sizing is finished before super.show(), because for a modal dialog that call blocks
		// until the dialog closes.
		super.show();
		
	}
	
	/**
	 * Builds the container panel holding the print options of this dialog.
	 * 
	 * @param theLocale the Locale used for the message database.
	 * @return a PreviewPrintContainerPanel for this PreviewPrintDialog.
	 */
	private static AbstractPrintOptionsContainerPanel 
	buildControllerContainer(Locale theLocale) {
		
		AbstractPrintOptionsContainerPanel theContainerPanel = null;
		
		// A null locale uses the no-argument constructor instead of passing null on.
		if (theLocale == null) {
			theContainerPanel = new PreviewPrintContainerPanel();
		} else {
			theContainerPanel = new PreviewPrintContainerPanel(theLocale);
		}
		
		return theContainerPanel;
		
	}
	
}
