package jpdf.gui.container;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.AbstractPrinterIconSelectionPanel;
import jpdf.gui.controller.PrinterIconSelectionPanel;
import jpdf.gui.controller.PrinterInformationPanel;
import jpdf.gui.controller.PrinterSmallIconSelectionPanel;
import jpdf.manage.ResourceAdministrator;

/**
 * A panel that contains the panels for printer icon selection and printer
 * information.
 *
 */
public class PrintService_1i_ContainerPanel extends AbstractPrintOptionsContainerPanel {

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
     * @param theDefaultPrintService The print service (printer) to be initially
     * selected.
     */
    public PrintService_1i_ContainerPanel(final PrintService theDefaultPrintService, final boolean isToUseSmallIcons) {
        // A null locale is passed on, so the titles fall back to English.
        this("Print Service", theDefaultPrintService, isToUseSmallIcons);
    }

    /**
     * Constructor.
     *
     * @param theDefaultPrintService The print service (printer) to be initially
     * selected.
     *
     * @param theLocale The locale.
     */
    public PrintService_1i_ContainerPanel(Locale theLocale,
            final PrintService theDefaultPrintService, final boolean isToUseSmallIcons) {
        // Only the component name is localized here; the selection panel still gets the fixed
        // "Printer" label.
        super(ResourceAdministrator.getLocalizedString("printService"),
                buildControllerList(theLocale, theDefaultPrintService, isToUseSmallIcons));
        initializeContents(theLocale);
    }

    /**
     * Constructor.
     *
     * @param theName The component (panel) name.
     *
     * @param theDefaultPrintService The print service (printer) to be initially
     * selected.
     *
     */
    public PrintService_1i_ContainerPanel(String theName,
            final PrintService theDefaultPrintService, final boolean isToUseSmallIcons) {
        super(theName, buildControllerList(theDefaultPrintService, isToUseSmallIcons));
        initializeContents(null);
    }

    /**
     * Builds the controller list.
     *
     * @param theDefaultPrintService the print service (printer) to be initially
     * selected.
     *
     * @return the controller list.
     */
    private static PrintOptionsController[] buildControllerList(final PrintService theDefaultPrintService,
            final boolean isToUseSmallIcons) {
        PrintOptionsController[] theList;

        theList = new PrintOptionsController[PANEL_COUNT];

        // The flag chooses the small or the standard icon selection panel; both are
        // AbstractPrinterIconSelectionPanel, as the later casts require.
        if (isToUseSmallIcons) {
            theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSmallIconSelectionPanel("Printer",
                    theDefaultPrintService);
        }
        else {
            theList[PRINTER_SEL_PANEL_INDEX] = new PrinterIconSelectionPanel("Printer",
                    theDefaultPrintService);
        }
        theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel(-1, 0);

        return (theList);
    }

    /**
     * Builds the controller list with the strings localized for the selected
     * <code>Locale</code>.
     */
    private static PrintOptionsController[] buildControllerList(Locale theLocale,
            final PrintService theDefaultPrintService, final boolean isToUseSmallIcons) {
        PrintOptionsController[] theList;

        theList = new PrintOptionsController[PANEL_COUNT];

        if (isToUseSmallIcons) {
            theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSmallIconSelectionPanel(theLocale,
                    "Printer", theDefaultPrintService);
        }
        else {
            theList[PRINTER_SEL_PANEL_INDEX] = new PrinterIconSelectionPanel(theLocale,
                    "Printer", theDefaultPrintService);
        }
        theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel(
                theLocale, -1, 0);

        return (theList);
    }

    /**
     * Creates the content panel for the south region.
     *
     * @param theControllerList The controller list that contains objects
     * used by the info panel.
     *
     * @return the content panel.
     */
    private JPanel createInfoPanel(PrintOptionsController[] theControllerList) {
        AbstractPrinterIconSelectionPanel theSelectionPanel;
        JButton thePropertiesButton;
        JPanel theButtonPanel, theInfoPanel;

        // Cast the panel that contains a button.
        theSelectionPanel = (AbstractPrinterIconSelectionPanel) theControllerList[PRINTER_SEL_PANEL_INDEX];

        // Get the properties button.
        thePropertiesButton = theSelectionPanel.getPropertiesButton();

        // Create the button panel.
        theButtonPanel = new JPanel();
        // The selection panel may not supply a properties button, and then the east button panel
        // stays empty.
        if (thePropertiesButton != null) {
            theButtonPanel.add(thePropertiesButton);
        }

        // Create info panel.
        theInfoPanel = new JPanel(new BorderLayout(7, 7));

        // Add info panel.
        theInfoPanel.add(theControllerList[PRINTER_INFO_PANEL_INDEX].
                getDisplayComponent(),
                BorderLayout.CENTER);

        // Add button panel.
        theInfoPanel.add(theButtonPanel, BorderLayout.EAST);

        return (theInfoPanel);
    }

    /**
     * Creates the content scroll pane for the center region.
     *
     * @param theControllerList The controller list that contains objects
     * used by the selection scroll pane.
     *
     * @return the scroll pane.
     */
    private JScrollPane createSelectionScrollPane(PrintOptionsController[] theControllerList) {
        AbstractPrinterIconSelectionPanel theSelectionPanel;

        // Cast the printer selection panel.
        theSelectionPanel = (AbstractPrinterIconSelectionPanel) theControllerList[PRINTER_SEL_PANEL_INDEX];

        // The selection panel is shown through its own scroll pane, not through
        // getDisplayComponent, so it scrolls in the center region.
        return (theSelectionPanel.createContainingScrollPane());
    }

    /**
     * Initializes the panel. Adds the selection scroll pane to the center and
     * the info panel to the south.
     *
     * @param theLocale The locale.
     */
    private void initializeContents(Locale theLocale) {
        PrintOptionsController[] theControllerList;
        String thePanelTitle;
        Border theInnerBorder;

        theControllerList = getPrintOptionsControllerList();
        thePanelTitle = null;
        theInnerBorder = null;

        setControllerLabelWidths(theControllerList);

        if (theLocale == null) {
            thePanelTitle = "Print Service";
        }
        else {
            thePanelTitle = ResourceAdministrator.getLocalizedString(
                    "printService");
        }

        setLayout(new BorderLayout(7, 7));

        theInnerBorder = BorderFactory.createTitledBorder(thePanelTitle);
        // The empty outer border adds a margin around the titled border.
        setBorder(new CompoundBorder(EMPTY_BORDER, theInnerBorder));

        // Add printer selection scroll pane to the center.
        add(createSelectionScrollPane(theControllerList),
                BorderLayout.CENTER);

        // Add printer selection info to the south.
        add(createInfoPanel(theControllerList),
                BorderLayout.SOUTH);
    }

    /**
     * Sets the label width of the printer info panel to its preferred width.
     *
     * @param theList The list of controllers that contain labels.
     */
    private static void setControllerLabelWidths(PrintOptionsController[] theList) {
        // Only one labelled panel is present, so its own preferred width is set back on it
        // explicitly, without comparing to another panel.
        int thePreferredWidth;

        // Compute the preferred width of the label.
        thePreferredWidth = ((AbstractPrintOptionsPanel) theList[PRINTER_INFO_PANEL_INDEX]).getLabelPreferredWidth();

        // Set the label preferred width in the label.
        ((AbstractPrintOptionsPanel) theList[PRINTER_INFO_PANEL_INDEX]).setLabelPreferredWidth(
                thePreferredWidth);
    }
}
