package jpdf.gui.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JTabbedPane;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.container.General_2_ContainerPanel;
import jpdf.gui.container.General_2i_ContainerPanel;
import jpdf.gui.container.JobOptions_1_ContainerPanel;
import jpdf.gui.container.TabPaneContainerPanel;
import jpdf.gui.controller.NumberUpPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

/********************************************************************************************************************************
 * Dialog used for setting up a print job
 * @see AbstractPrintDialog
 * @see PrintServiceSelectorDialog
 */
@SuppressWarnings("serial")
public class PrintDialog extends TabbedPrintDialog implements NumberUpPanel.SelectionObserver {

	/**
	 * Prefix and suffix wrap the count in blue brackets inside an HTML tab title, for example
	 * "Layout <FONT color='#0000FF'>(4)</FONT>".
	 */
	private static final String NUMBER_UP_PREFIX = " <FONT color='#0000FF'>(";
	private static final String NUMBER_UP_SUFFIX = ")</FONT>";
	private static final int GENERAL_INDEX = 0;
	private static final int OPTIONS_INDEX = 1;
	/**
	 * Present only when the layout tab is included; the controller array then has three entries
	 * instead of two.
	 */
	private static final int NUMBER_UP_INDEX = 2;

	/**
	 * Number up panel title
	 * @see #NUMBER_UP_PREFIX NUMBER_UP_PREFIX
	 * @see #NUMBER_UP_SUFFIX NUMBER_UP_SUFFIX
	 */
	private final String NUMBER_UP_TITLE;

	/**
	 * Dialog constructor (Frame owner)<br>
	 * Locale is the default
	 * @param theOwner the frame that owns the dialog; it may be <code>null</code> in which case an invisible frame is used
	 * @param thePrintRequestAttributeSet the {@linkplain PrintRequestAttributeSet} with the attributes to take
	 * 			into consideration in the dialog.<br>
	 * 			{@link Copies Copies} are taken as default value, this method updates the passed
	 * 			{@linkplain PrintRequestAttributeSet} reflecting the chosen values
	 * @param isLayoutTabIncluded is the number up layout tab included
	 * @see #PrintDialog(Frame, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, boolean)
	 * 			PrintDialog(Frame, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, boolean)
	 */
	public PrintDialog(Frame theOwner, PrintRequestAttributeSet thePrintRequestAttributeSet, boolean isLayoutTabIncluded) {

		this(theOwner, Locale.getDefault(), thePrintRequestAttributeSet, PrintManager.getDefaultPrintService(),
						DocFlavor.SERVICE_FORMATTED.PRINTABLE, isLayoutTabIncluded);
	}

	/**
	 * Dialog constructor (Frame owner)
	 * @param theOwner the frame that owns the dialog; it may be <code>null</code> in which case an invisible frame is used
	 * @param theLocale the locale
	 * @param thePrintRequestAttributeSet the {@linkplain PrintRequestAttributeSet} with the attributes to take
	 * 			into consideration in the dialog.<br>
	 * 			{@link Copies Copies} are taken as default value, this method updates the passed
	 * 			{@linkplain PrintRequestAttributeSet} reflecting the chosen values
	 * @param theSelectedPrintService the {@linkplain PrintService} whose settings are used to fill out the dialog
	 * @param theDocFlavor the {@link DocFlavor} used to print the document: attributes (e.g. {@linkplain Sides Sides})
	 * 			compatible with this document flavor only will be shown to be set, e.g. if the
	 * 			{@link DocFlavor} is an <code>INPUT_STREAM</code> -&gt; {@link Fidelity Fidelity} is true
	 * @param isLayoutTabIncluded is the number up layout tab included
	 * @see #PrintDialog(Frame, String, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, boolean)
	 * 			PrintDialog(Frame, String, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, boolean)
	 */
	public PrintDialog(Frame theOwner, Locale theLocale, PrintRequestAttributeSet thePrintRequestAttributeSet,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor, boolean isLayoutTabIncluded) {

		this(theOwner, ResourceAdministrator.getLocalizedString("title.printDialog"), theLocale,
									thePrintRequestAttributeSet, theSelectedPrintService, theDocFlavor, isLayoutTabIncluded);
	}

	/**
	 * Dialog constructor (Frame owner)
	 * @param theOwner the frame that owns the dialog; it may be <code>null</code> in which case an invisible frame is used
	 * @param theTitle the title of the dialog
	 * @param theLocale the locale
	 * @param thePrintRequestAttributeSet the {@linkplain PrintRequestAttributeSet} with the attributes to take into consideration in the dialog<br>
	 *    {@link Copies Copies} are taken as default value, this method updates the passed {@linkplain PrintRequestAttributeSet} reflecting the chosen values
	 * @param theSelectedPrintService the {@linkplain PrintService} whose settings are used to fill out the dialog
	 * @param theDocFlavor the {@link DocFlavor} used to print the document: attributes (e.g. {@linkplain Sides Sides}) compatible with this document
	 *    flavor only will be shown to be set, e.g. if the {@link DocFlavor} is an <code>INPUT_STREAM</code> -&gt; {@link Fidelity Fidelity} is true
	 * @param isLayoutTabIncluded is the number up layout tab included
	 */
	public PrintDialog(Frame theOwner, String theTitle, Locale theLocale, PrintRequestAttributeSet thePrintRequestAttributeSet,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor, boolean isLayoutTabIncluded) {

		super(theOwner, theTitle, null, theLocale, thePrintRequestAttributeSet, theSelectedPrintService,
											theDocFlavor, buildControllerList(theLocale, theSelectedPrintService, isLayoutTabIncluded),
											null);
		/* Obtain the title of the number up tab before any HTML tags are added to it.*/
		NUMBER_UP_TITLE = (isLayoutTabIncluded ? getPrintOptionsController(NUMBER_UP_INDEX).getName() : null);
		// Runs after NUMBER_UP_TITLE is set, because registering the observer can lead to
		// selectedNumberUp, which reads it.
		initializeContents(isLayoutTabIncluded);
	}

	/**
	 * Dialog constructor (Dialog owner)<br>
	 * Locale is the default
	 * @param theOwner the dialog that owns the dialog; it may be <code>null</code> in which case an invisible dialog is used
	 * @param thePrintRequestAttributeSet the {@linkplain PrintRequestAttributeSet} with the attributes to take
	 *    into consideration in the dialog.<br>
	 *    Only {@link Copies Copies} are taken as default value, this method updates the passed
	 *    {@linkplain PrintRequestAttributeSet} reflecting the chosen values
	 * @param isLayoutTabIncluded is the number up layout tab included
	 * @see #PrintDialog(Dialog, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, boolean)
	 *    PrintDialog(Dialog, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, boolean)
	 */
	public PrintDialog(Dialog theOwner, PrintRequestAttributeSet thePrintRequestAttributeSet, boolean isLayoutTabIncluded) {

		this(theOwner, Locale.getDefault(), thePrintRequestAttributeSet, PrintManager.getDefaultPrintService(),
											DocFlavor.SERVICE_FORMATTED.PRINTABLE, isLayoutTabIncluded);
	}

	/**
	 * Dialog constructor (Dialog owner)
	 * @param theOwner the dialog that owns the dialog; it may be <code>null</code> in which case an invisible dialog is used
	 * @param theLocale is it necessary to localize and if so what locale
	 * @param thePrintRequestAttributeSet the {@linkplain PrintRequestAttributeSet} with the attributes to take
	 *    into consideration in the dialog.<br>
	 *    {@link Copies Copies} are taken as default value, this method updates the passed
	 *    {@linkplain PrintRequestAttributeSet} reflecting the chosen values
	 * @param theSelectedPrintService the {@linkplain PrintService} whose settings are used to fill out the dialog
	 * @param theDocFlavor the {@link DocFlavor} used to print the document: attributes (e.g. {@linkplain Sides Sides}) compatible with this document
	 *    flavor only will be shown to be set, e.g. if the {@link DocFlavor} is an <code>INPUT_STREAM</code> -&gt; {@link Fidelity Fidelity} is true
	 * @param isLayoutTabIncluded is the number up layout tab included
	 * @see #PrintDialog(Dialog, String, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, boolean)
	 *    PrintDialog(Dialog, String, Locale, PrintRequestAttributeSet, PrintService, DocFlavor, boolean)
	 */
	public PrintDialog(Dialog theOwner, Locale theLocale, PrintRequestAttributeSet thePrintRequestAttributeSet,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor, boolean isLayoutTabIncluded) {

		this(theOwner, ResourceAdministrator.getLocalizedString("title.printDialog"), theLocale,
				thePrintRequestAttributeSet, theSelectedPrintService, theDocFlavor, isLayoutTabIncluded);
	}

	/**
	 * Dialog constructor (Dialog owner)<br>
	 * @param theOwner the dialog that owns the dialog; it may be <code>null</code> in which case an invisible dialog is used
	 * @param theTitle the title of the dialog
	 * @param theLocale the locale
	 * @param thePrintRequestAttributeSet the {@linkplain PrintRequestAttributeSet} with the attributes to take into consideration in the dialog<br>
	 *    {@link Copies Copies} are taken as default value, this method updates the passed {@linkplain PrintRequestAttributeSet} reflecting the chosen values
	 * @param theSelectedPrintService the {@linkplain PrintService} whose settings are used to fill out the dialog
	 * @param theDocFlavor the {@link DocFlavor} used to print the document: attributes (e.g. {@linkplain Sides Sides}) compatible with this document
	 *    flavor only will be shown to be set, e.g. if the {@link DocFlavor} is an <code>INPUT_STREAM</code> -&gt; {@link Fidelity Fidelity} is true
	 * @param isLayoutTabIncluded is the number up layout tab included
	 */
	public PrintDialog(Dialog theOwner, String theTitle, Locale theLocale, PrintRequestAttributeSet thePrintRequestAttributeSet,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor, boolean isLayoutTabIncluded) {

		super(theOwner, theTitle, null, theLocale, thePrintRequestAttributeSet, theSelectedPrintService,
												theDocFlavor, buildControllerList(theLocale, theSelectedPrintService, isLayoutTabIncluded),
												null);
		/* Obtain the title of the number up tab before any HTML tags are added to it.*/
		NUMBER_UP_TITLE = (isLayoutTabIncluded ? getPrintOptionsController(NUMBER_UP_INDEX).getName() : null);
		initializeContents(isLayoutTabIncluded);
	}

	/**
	 * Update the title of the {@linkplain NumberUpPanel} tab to include, in brackets, the selected number up value<br>
	 * The "HTML" tags are left out when <code>thePageCount</code> is 1  
	 * @param thePageCount the number of pages printed on a sheet
	 * @see #initializeContents(boolean) initializeContents(boolean)
	 */
	@Override
	public void selectedNumberUp(int thePageCount) {

		TabPaneContainerPanel thePrintOptionsContainer = null;
		JTabbedPane theTabbedPane = null;
		String theTabTitle = null;

		// Create the due title
		if (thePageCount == 1) {
			// A count of 1 restores the plain title with no HTML or count, so the tab reads just
			// as it did at first.
			theTabTitle = NUMBER_UP_TITLE;
		}
		else {
			// For example, with the title "Layout" and a count of 4 this gives "<HTML>Layout <FONT
			// color='#0000FF'>(4)</FONT></HTML>".
			theTabTitle = (new StringBuilder("<HTML>")).append(NUMBER_UP_TITLE).append(NUMBER_UP_PREFIX).append(thePageCount)
												.append(NUMBER_UP_SUFFIX).append("</HTML>").toString();
		}
		// Update the title
		thePrintOptionsContainer = (TabPaneContainerPanel) getPrintOptionsContainerPanel();
		theTabbedPane = thePrintOptionsContainer.getTabbedPane();
		// Only called when the layout tab exists, because the observer is registered only in that
		// case; otherwise index 2 would be out of range.
		theTabbedPane.setTitleAt(NUMBER_UP_INDEX, theTabTitle);
	}

	/**
	 * Resize after the panel is first packed<br>
	 * If a general tab icon panel is used then the dialog is packed and the printer icon column count is set to fit;
	 * additionally the {@linkplain NumberUpPanel} preview is squared to its height
	 */
	@Override
	protected void resizeAfterFirstPack() {

		PrintOptionsController theGeneralPanel = getPrintOptionsController(GENERAL_INDEX);
		NumberUpPanel theNumberUpPanel = null;

		/* If the number up panel is included then square its preview to the height so the preview fits within rather than overflowing.*/
		if (NUMBER_UP_TITLE != null) {
			// Squared to its height so the preview fits inside the tab rather than overflowing.
			theNumberUpPanel = (NumberUpPanel) getPrintOptionsController(NUMBER_UP_INDEX);
			theNumberUpPanel.squarePreviewToHeight();
		}
		if (theGeneralPanel instanceof General_2i_ContainerPanel) {
			// Packed again first so the icon panel has its real width before the column count is
			// fitted to it.
			pack();
			((General_2i_ContainerPanel) theGeneralPanel).setPrinterIconColCountToFit();
		}
	}

	/**
	 * Build the <code>PrintOptionsController</code> list for this dialog<br>
	 * Passes whether to use printer icons, the number of icon columns and whether to use small icons
	 * @param theLocale is it necessary to localize and if so what locale
	 * @param thePrintService the print service; this provides the default printer selection when printer icons are used
	 * @param isLayoutTabIncluded is the number up layout tab included
	 * @return the due <code>PrintController</code>
	 * @see #initializeContents(boolean) initializeContents(boolean)
	 */
	private static PrintOptionsController[] buildControllerList(Locale theLocale, PrintService thePrintService, boolean isLayoutTabIncluded) {

		PrintOptionsController[] theOptionsConrollerList = null;
		// Print service selection icons are used when the preference is set.
		boolean isToUsePrinterIcons = PrintDialogPreferences.isToUsePrintServiceSelectionIcons();
		boolean isToUseSmallIcons = PrintDialogPreferences.isToUseSmallPrintServiceIcons();
		/* Number of icon columns depends on the icon size.*/
		int theIconCols = (isToUseSmallIcons ? 2 : 4);

		// Two or three tabs; the array length must match the indices the class uses, with
		// NUMBER_UP_INDEX valid only when the layout tab is included.
		theOptionsConrollerList = new PrintOptionsController[(isLayoutTabIncluded ? 3 : 2)];
		// A null locale selects the constructors that take no locale; otherwise each panel is
		// localized.
		if (theLocale == null) {
			if (isToUsePrinterIcons) {
				theOptionsConrollerList[GENERAL_INDEX] = new General_2i_ContainerPanel(thePrintService, true, true, theIconCols, isToUseSmallIcons);
			}
			else {
				theOptionsConrollerList[GENERAL_INDEX] = new General_2_ContainerPanel(true, true);
			}
			theOptionsConrollerList[OPTIONS_INDEX] = new JobOptions_1_ContainerPanel();
			if (isLayoutTabIncluded) {
				theOptionsConrollerList[NUMBER_UP_INDEX] = new NumberUpPanel();
			}
		}
		else {
			if (isToUsePrinterIcons) {
				theOptionsConrollerList[GENERAL_INDEX] = new General_2i_ContainerPanel(theLocale, thePrintService, true, true, theIconCols, isToUseSmallIcons);
			}
			else {
				theOptionsConrollerList[GENERAL_INDEX] = new General_2_ContainerPanel(theLocale, true, true);
			}
			theOptionsConrollerList[OPTIONS_INDEX] = new JobOptions_1_ContainerPanel(theLocale);
			if (isLayoutTabIncluded) {
				theOptionsConrollerList[NUMBER_UP_INDEX] = new NumberUpPanel(theLocale);
			}
		}
		return theOptionsConrollerList;
	}

	/**
	 * Initialize additional contents for this dialog
	 * @see #PrintDialog(Dialog, PrintRequestAttributeSet, boolean) PrintDialog(Dialog, PrintRequestAttributeSet, boolean)
	 * @param isLayoutTabIncluded is the number up layout tab included
	 * @see #selectedNumberUp(int) selectedNumberUp(int)
	 */
	private void initializeContents(boolean isLayoutTabIncluded) {

		NumberUpPanel theNumberUpPanel = null;
		// Below listens for the number of pages per sheet so that the due number is appended to the number up tab.
		if (isLayoutTabIncluded) {
			theNumberUpPanel = (NumberUpPanel) getPrintOptionsController(NUMBER_UP_INDEX);
			// The dialog observes the count so the tab title can show it; without the layout tab
			// nothing is registered.
			theNumberUpPanel.setSelectionObserver(this);
		}
		// Display the print service name in the title bar
		if (PrintDialogPreferences.isToDisplayPrintServiceInTitleBar()) {
			// Checked once per construction, so later preference changes do not affect dialogs
			// already built.
			displayPrintServiceInTitleBar();
		}
	}
}
