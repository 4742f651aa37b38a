/*
 * Lays out a general print-options tab from seven controllers. A printer row with printer
 * information sits at the top, followed by page range, copies and odd/even page choice, then a
 * file destination that holds a file type selector. The builders choose a multi-range or a
 * single-range page panel from a flag, and initializeContents passes the same flag to the
 * inherited range/copy helper. After layout, the destination panel is registered as the file type
 * panel's selection observer, linking the two controllers.
 */
package jpdf.gui.container;

import java.util.Locale;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.CopySpecificationPanel;
import jpdf.gui.controller.FileDestinationPanel;
import jpdf.gui.controller.FileDestinationTypePanel;
import jpdf.gui.controller.PrintPageMultiRangePanel;
import jpdf.gui.controller.PrintPageOddEvenPanel;
import jpdf.gui.controller.PrintPageRangePanel;
import jpdf.gui.controller.PrinterInformationPanel;
import jpdf.gui.controller.PrinterSelectionPanel;
import jpdf.manage.ResourceAdministrator;

public class General_4_ContainerPanel extends AbstractGeneralContainerPanel {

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


	public General_4_ContainerPanel(boolean isWithCollateIcon, boolean isWithPageMultiRange) {
		// Passes the literal title "General" and leads to the no-locale controller constructors.
		this("General", isWithCollateIcon, isWithPageMultiRange);
	}

	public General_4_ContainerPanel ( Locale theLocale, boolean isWithCollateIcon, boolean isWithPageMultiRange) {
		super(ResourceAdministrator.getLocalizedString("tab.general"), buildControllerList(theLocale, isWithCollateIcon, isWithPageMultiRange));
		initializeContents(theLocale, isWithPageMultiRange);
	}

	public General_4_ContainerPanel (String theName, boolean isWithCollateIcon, boolean isWithPageMultiRange) {
		super(theName, buildControllerList(isWithCollateIcon, isWithPageMultiRange));
		// No locale exists on this path, so null is passed on to the inherited printer-panel
		// helper.
		initializeContents(null, isWithPageMultiRange);
	}

	// constructs the list of controllers
	private static PrintOptionsController[] buildControllerList (boolean isWithCollateIcon, boolean isWithPageMultiRange) {
		PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
		theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.OneRowLayout( -1);
		theList[COPY_PANEL_INDEX] = new CopySpecificationPanel.TitledLayout(isWithCollateIcon);
		// Example: true stores a PrintPageMultiRangePanel and false a PrintPageRangePanel in the
		// same slot, so the layout code reads either through one index.
		if (isWithPageMultiRange) {
			theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel();
		}
		else {
			theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageRangePanel();
		}
		theList[DESTINATION_PANEL_INDEX] = new FileDestinationPanel(false);
		theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel( -1, 0);
		theList[PRINT_ODD_EVEN_PANEL_INDEX] = new PrintPageOddEvenPanel();
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel();
		return theList;
	}


	// constructs the list of controllers
	private static PrintOptionsController[] buildControllerList (Locale theLocale, boolean isWithCollateIcon, boolean isWithPageMultiRange) {
		PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
		theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.OneRowLayout( theLocale, -1);
		theList[COPY_PANEL_INDEX] = new CopySpecificationPanel.TitledLayout(theLocale, isWithCollateIcon);
		if (isWithPageMultiRange) {
			theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel( theLocale);
		}
		else {
			theList[PAGE_RANGE_PANEL_INDEX] = new PrintPageRangePanel( theLocale);
		}
		theList[DESTINATION_PANEL_INDEX] = new FileDestinationPanel( theLocale, false);
		theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel( theLocale, -1, 0);
		theList[PRINT_ODD_EVEN_PANEL_INDEX] = new PrintPageOddEvenPanel( theLocale);
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel( theLocale);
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
		// Page range, copies and odd/even are grouped by the inherited helper. Placed at the
		// sub-panel's north, the group keeps its preferred height and the destination gets the
		// remaining space.
		thePanel = createRangeCopyOptionsPanel( theControllerList[PAGE_RANGE_PANEL_INDEX], theControllerList[COPY_PANEL_INDEX], theControllerList[PRINT_ODD_EVEN_PANEL_INDEX], isWithPageMultiRange);
		theSubPanel.add ("North", thePanel);
		// The destination controller object itself is added as the component, after the file type
		// selector was handed to it above.
		theSubPanel.add ("Center", theDestinationPanel);
		thePanel = createPrinterPanel (theControllerList[PRINTER_SEL_PANEL_INDEX], theControllerList[PRINTER_INFO_PANEL_INDEX], theLocale);
		add (thePanel, java.awt.BorderLayout.NORTH);
		add (theSubPanel, java.awt.BorderLayout.CENTER);
		// Registers the destination panel as the observer of file type selections, after both are
		// part of the layout.
		theFileTypePanel = (FileDestinationTypePanel) theControllerList[TO_FILE_TYPE_PANEL_INDEX];
		theFileTypePanel.setSelectionObserver( theDestinationPanel);
	}

}
