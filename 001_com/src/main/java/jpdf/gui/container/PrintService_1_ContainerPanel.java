package jpdf.gui.container;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.PrinterInformationPanel;
import jpdf.gui.controller.PrinterSelectionPanel;
import jpdf.manage.ResourceAdministrator;

/**
 * A panel that contains the panels for printer selection and printer
 * information.
 *
 */
public class PrintService_1_ContainerPanel extends AbstractPrintOptionsContainerPanel {

    /**
     * Indices in the controller list.
     */
    private static final int PRINTER_SEL_PANEL_INDEX = 0;
    private static final int PRINTER_INFO_PANEL_INDEX = 1;

    /**
     * Must be one more than the largest index; it sizes the controller array.
     */
    private static final int PANEL_COUNT = 2; // panels contained in this panel

    /**
     * Constructor.
     *
     */
    public PrintService_1_ContainerPanel() {
        // The name is passed as is, and a null locale is used, so the titles fall back to English.
        this("Print Service");
    }

    /**
     * Constructor.
     *
     * @param theLocale The locale.
     *
     */
    public PrintService_1_ContainerPanel(Locale theLocale) {
        // The component name comes from the "printService" key, but the selection label uses
        // "label.psname".
        super(ResourceAdministrator.getLocalizedString("printService"),
                buildControllerList(theLocale));
        initializeContents(theLocale);
    }

    /**
     * Constructor.
     *
     * @param theName The component (panel) name.
     *
     */
    public PrintService_1_ContainerPanel(String theName) {
        super(theName, buildControllerList());
        initializeContents(null);
    }

    /**
     * Builds the controller list.
     *
     * @return the controller list.
     */
    private static PrintOptionsController[] buildControllerList() {
        PrintOptionsController[] theList;

        theList = new PrintOptionsController[PANEL_COUNT];

        theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.OneRowLayout(
                "Name", -1);
        theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel(-1, 0);

        return (theList);
    }

    /**
     * Builds the controller list with the strings localized for the selected
     * <code>Locale</code>.
     */
    private static PrintOptionsController[] buildControllerList(Locale theLocale) {
        PrintOptionsController[] theList;

        theList = new PrintOptionsController[PANEL_COUNT];

        String thePanelName = ResourceAdministrator.getLocalizedString(
                "label.psname");
        theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.OneRowLayout(
                theLocale, thePanelName, -1);
        theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel(
                theLocale, -1, 0);

        return (theList);
    }

    /**
     * Creates the content panel for the top region.
     *
     * @param theControllerList The controller list that contains objects
     * used by the top panel.
     *
     * @return the content panel.
     */
    private JPanel createTopContentPanel(PrintOptionsController[] theControllerList,
            Locale theLocale) {
        JPanel theContentPanel;
        String thePanelTitle;

        // Create panel.
        theContentPanel = new JPanel(new java.awt.BorderLayout(
                7, 7));

        // Set the title.
        thePanelTitle = null;
        // A null locale selects the fixed English title; otherwise the title is looked up under
        // "printService".
        if (theLocale == null) {
            thePanelTitle = "Print Service";
        }
        else {
            thePanelTitle = ResourceAdministrator.getLocalizedString(
                    "printService");
        }
        theContentPanel.setBorder(
                javax.swing.BorderFactory.createTitledBorder(
                thePanelTitle));

        //
        // Add the printer selection panel to the top and the top-center panel
        // to the center region.
        //
        theContentPanel.add(theControllerList[PRINTER_SEL_PANEL_INDEX].
                getDisplayComponent(),
                java.awt.BorderLayout.NORTH);
        theContentPanel.add(
                createTopCenterContentPanel(theControllerList),
                java.awt.BorderLayout.CENTER);

        return (theContentPanel);
    }

    /**
     * Creates the content panel for the top-center region.
     *
     * @param theControllerList The controller list that contains objects
     * used by the top-center panel.
     *
     * @return the content panel.
     */
    private JPanel createTopCenterContentPanel(PrintOptionsController[] theControllerList) {
        JPanel theContentPanel;

        // Create panel.
        theContentPanel = new JPanel(
                new java.awt.BorderLayout(7, 0));

        // Add the printer info panel to the center region.
        theContentPanel.add(theControllerList[PRINTER_INFO_PANEL_INDEX].
                getDisplayComponent(),
                java.awt.BorderLayout.CENTER);

        return (theContentPanel);
    }

    /**
     * Initializes the panel. Adds the top panel to the top.
     *
     * @param theLocale The locale.
     */
    private void initializeContents(Locale theLocale) {
        PrintOptionsController[] theControllerList;

        theControllerList = getPrintOptionsControllerList();

        // Label widths are set before the sub-panels are built, so the selection and information
        // labels line up.
        setControllerLabelWidths(theControllerList);

        setLayout(new java.awt.BorderLayout(7, 7));
        setBorder(EMPTY_BORDER);

        // Placed in NORTH so the content keeps its preferred height instead of filling the
        // container.
        add(createTopContentPanel(theControllerList, theLocale),
                java.awt.BorderLayout.NORTH);

    }

    /**
     * Sets all panel label widths to the same preferred width.
     *
     * @param theList The list of controllers that contain labels.
     */
    private static void setControllerLabelWidths(PrintOptionsController[] theList) {
        // Both controllers end up with the wider label width; for example, 40 and 90 both become
        // 90.
        int thePreferredWidth;
        int theWidth;

        theWidth = 0;

        // Compute the preferred width of the label from each panel.
        thePreferredWidth = ((AbstractPrintOptionsPanel) theList[PRINTER_SEL_PANEL_INDEX]).getLabelPreferredWidth();
        if (thePreferredWidth > theWidth) {
            theWidth = thePreferredWidth;
        }

        thePreferredWidth = ((AbstractPrintOptionsPanel) theList[PRINTER_INFO_PANEL_INDEX]).getLabelPreferredWidth();
        if (thePreferredWidth > theWidth) {
            theWidth = thePreferredWidth;
        }

        // Set the label preferred width in each label.
        ((AbstractPrintOptionsPanel) theList[PRINTER_SEL_PANEL_INDEX]).setLabelPreferredWidth(
                theWidth);
        ((AbstractPrintOptionsPanel) theList[PRINTER_INFO_PANEL_INDEX]).setLabelPreferredWidth(
                theWidth);
    }
}
