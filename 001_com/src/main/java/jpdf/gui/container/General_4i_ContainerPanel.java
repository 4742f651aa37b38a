/*
 * Lays out a general print-options tab where the printer is chosen from a grid of printer icons.
 * Seven controllers are built into a fixed array. They are the printer selector, in small or
 * regular icon form with a preselected print service and a column count, plus printer information,
 * page range, copies, odd/even choice, file destination and file type. The icon panel fills the
 * centre of the tab and so takes any extra space, while the range/copy group and the destination
 * sit at the south. The file type selector is handed to the destination panel, which is then
 * registered to observe its selections.
 */
package jpdf.gui.container;

import java.util.Locale;

import javax.print.PrintService;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.CopySpecificationPanel;
import jpdf.gui.controller.FileDestinationPanel;
import jpdf.gui.controller.FileDestinationTypePanel;
import jpdf.gui.controller.PrintPageMultiRangePanel;
import jpdf.gui.controller.PrintPageOddEvenPanel;
import jpdf.gui.controller.PrintPageRangePanel;
import jpdf.gui.controller.PrinterIconSelectionPanel;
import jpdf.gui.controller.PrinterInformationPanel;
import jpdf.gui.controller.PrinterSmallIconSelectionPanel;
import jpdf.manage.ResourceAdministrator;

public class General_4i_ContainerPanel extends AbstractGeneralContainerPanel {

	/**
	 * Array positions for each controller; both builders and initializeContents index by these,
	 * and PANEL_COUNT sizes the array.
	 */
	private static final int PRINTER_SEL_PANEL_INDEX = 0;
	private static final int COPY_PANEL_INDEX = 1;
	private static final int PAGE_RANGE_PANEL_INDEX = 2;
	private static final int DESTINATION_PANEL_INDEX = 3;
	private static final int PRINTER_INFO_PANEL_INDEX = 4;
	private static final int PRINT_ODD_EVEN_PANEL_INDEX = 5;
	private static final int TO_FILE_TYPE_PANEL_INDEX = 6;
	private static final int PANEL_COUNT = 7;


	public General_4i_ContainerPanel (PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons) {
		// Passes the literal title "General" and leads to the no-locale controller constructors.
		this("General", theSelectedPrintService, isWithCollateIcon, isWithPageMultiRange, thePrinterIconColCount, isToUseSmallPrinterIcons);
	}

	public General_4i_ContainerPanel (Locale theLocale, PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons) {
		super(ResourceAdministrator.getLocalizedString("tab.general"), buildControllerList(theLocale, theSelectedPrintService, isWithCollateIcon, isWithPageMultiRange, thePrinterIconColCount, isToUseSmallPrinterIcons));
		initializeContents(theLocale, isWithPageMultiRange);
	}

	public General_4i_ContainerPanel (String theName, PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons) {
		super(theName, buildControllerList(theSelectedPrintService, isWithCollateIcon, isWithPageMultiRange, thePrinterIconColCount, isToUseSmallPrinterIcons));
		// No locale exists on this path, so null is passed on to the inherited printer-icons
		// helper.
		initializeContents(null, isWithPageMultiRange);
	}

	// constructs the list of controllers
	private static PrintOptionsController[] buildControllerList (PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons) {
		PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
		// The flag picks the icon panel class; both receive the same caption, preselected service
		// and column count.
		if (isToUseSmallPrinterIcons) {
			theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSmallIconSelectionPanel("Printer", theSelectedPrintService, thePrinterIconColCount);
		}
		else {
			theList[PRINTER_SEL_PANEL_INDEX] = new PrinterIconSelectionPanel("Printer", theSelectedPrintService, thePrinterIconColCount);
		}
		// Example: true stores a PrintPageMultiRangePanel and false a PrintPageRangePanel in the
		// same slot; the flag is also passed to the range/copy helper so the grouping matches the
		// panel type.
		if (isWithPageMultiRange) {
			theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel();
		}
		else {
			theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageRangePanel();
		}
		// Slots are filled out of index order here, which is harmless since every slot is assigned
		// before the array is returned.
		theList[COPY_PANEL_INDEX] = new CopySpecificationPanel.TitledLayout(isWithCollateIcon);
		theList[DESTINATION_PANEL_INDEX] = new FileDestinationPanel(false);
		theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel( -1, 0);
		theList[PRINT_ODD_EVEN_PANEL_INDEX] = new PrintPageOddEvenPanel();
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel();
		return theList;
	}


	// constructs the list of controllers
	private static PrintOptionsController[] buildControllerList ( Locale theLocale, PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons) {
		PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
		if (isToUseSmallPrinterIcons) {
			theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSmallIconSelectionPanel(theLocale, "Printer", theSelectedPrintService, thePrinterIconColCount);
		}
		else {
			theList[PRINTER_SEL_PANEL_INDEX] = new PrinterIconSelectionPanel(theLocale, "Printer", theSelectedPrintService, thePrinterIconColCount);
		}
		if (isWithPageMultiRange) {
			theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel(theLocale);
		}
		else {
			theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageRangePanel(theLocale);
		}
		theList[COPY_PANEL_INDEX] = new CopySpecificationPanel.TitledLayout(theLocale, isWithCollateIcon);
		theList[DESTINATION_PANEL_INDEX] = new FileDestinationPanel(theLocale, false);
		theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel( theLocale, -1, 0);
		theList[PRINT_ODD_EVEN_PANEL_INDEX] = new PrintPageOddEvenPanel(theLocale);
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel(theLocale);
		return theList;
	}

	/**
	 * Builds the tab once from each constructor, after super has received the controller list.
	 */
	private void initializeContents(Locale theLocale, boolean isWithPageMultiRange) {
		PrintOptionsController[] theControllerList = getPrintOptionsControllerList();
		FileDestinationTypePanel theFileTypePanel = null;
		FileDestinationPanel theDestinationPanel = null;
		javax.swing.JComponent theDisplayComponent = null;
		javax.swing.JPanel thePanel = null;
		javax.swing.JPanel theSubPanel = new javax.swing.JPanel(new java.awt.BorderLayout(7, 7));
		setLayout(new java.awt.BorderLayout(7, 7));
		setBorder( EMPTY_BORDER);
		// the file type selector is shown inside the destination panel
		theDestinationPanel = (FileDestinationPanel) theControllerList[DESTINATION_PANEL_INDEX];
		theDisplayComponent = theControllerList[TO_FILE_TYPE_PANEL_INDEX].getDisplayComponent();
		theDestinationPanel.addOptionalControl( theDisplayComponent);
		// Page range, copies and odd/even are grouped by the inherited helper and placed at the
		// sub-panel's north, so the group keeps its preferred height.
		thePanel = createRangeCopyOptionsPanel( theControllerList[PAGE_RANGE_PANEL_INDEX], theControllerList[COPY_PANEL_INDEX], theControllerList[PRINT_ODD_EVEN_PANEL_INDEX], isWithPageMultiRange);
		theSubPanel.add ("North", thePanel);
		// Here the destination controller's display component goes into the sub-panel, after the
		// file type selector was handed to the controller above.
		theSubPanel.add ("Center", theControllerList[DESTINATION_PANEL_INDEX].getDisplayComponent());
		// The inherited helper combines the icon selector with printer information. At CENTER this
		// panel takes all the height the SOUTH sub-panel leaves over, while the sub-panel keeps
		// its preferred height.
		thePanel = createPrinterIconsPanel(theControllerList[PRINTER_SEL_PANEL_INDEX], theControllerList[PRINTER_INFO_PANEL_INDEX], theLocale);
		add (thePanel, java.awt.BorderLayout.CENTER);
		add (theSubPanel, java.awt.BorderLayout.SOUTH);
		// Registers the destination panel as the observer of file type selections, after both are
		// part of the layout.
		theFileTypePanel = (FileDestinationTypePanel) theControllerList[TO_FILE_TYPE_PANEL_INDEX];
		theFileTypePanel.setSelectionObserver( theDestinationPanel);
	}


}
