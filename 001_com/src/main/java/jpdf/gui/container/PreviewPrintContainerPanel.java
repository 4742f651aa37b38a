package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.BannerPagePanel;
import jpdf.gui.controller.CopySpecificationPanel;
import jpdf.gui.controller.CoverPagePanel;
import jpdf.gui.controller.FileDestinationTypePanel;
import jpdf.gui.controller.FileOutputPanel;
import jpdf.gui.controller.JobNameInputPanel;
import jpdf.gui.controller.PrintPageOddEvenPanel;
import jpdf.gui.controller.PrintPageRangePanel;
import jpdf.gui.controller.PrinterSelectionPanel;
import jpdf.gui.controller.UserNameInputPanel;
import jpdf.gui.dialog.PrintDialogPreferences;
import jpdf.gui.preview.AbstractPreviewControlPanel;
import jpdf.gui.preview.PreviewPrintableControlPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.FullColLayout;

/**
 * A panel from which a printer can be selected, print job options edited
 * and a preview shown.
 *
 */
public class PreviewPrintContainerPanel extends AbstractPrintOptionsContainerPanel {

    // Panel indices.
    private static final int PRINTER_SEL_PANEL_INDEX = 0;
    /**
     * Indices must all be distinct and below PANEL_COUNT, because every controller is stored in
     * one slot of the list.
     */
    private static final int RANGE_PANEL_INDEX = 1;
    private static final int COPY_PANEL_INDEX = 2;
    private static final int TO_FILE_PANEL_INDEX = 3;
    private static final int JOB_NAME_PANEL_INDEX = 4;
    private static final int USER_NAME_PANEL_INDEX = 5;
    private static final int PREVIEW_PANEL_INDEX = 6;
    private static final int BANNER_PAGE_PANEL_INDEX = 7;
    private static final int PRINT_ODD_EVEN_PANEL_INDEX = 8;
    private static final int COVER_PAGE_PANEL_INDEX = 9;
    private static final int TO_FILE_TYPE_PANEL_INDEX = 10;

    /**
     * Must be one more than the largest index; adding a panel means raising this, or its slot
     * would fall outside the array.
     */
    private static final int PANEL_COUNT = 11;

    /**
     * Width of the job name and user name text fields, in columns.
     */
    private static final int NAME_FIELD_COLS = 14;

    /**
     * Constructor.
     */
    public PreviewPrintContainerPanel() {
        // The controller list is built before the superclass constructor runs, so it has to come
        // from a static method; initializeContents then reads it back through
        // getPrintOptionsControllerList.
        super("PreviewPrint", buildControllerList());
        // A null locale makes the sub-panel titles use the fixed English strings instead of
        // resource lookups.
        initializeContents(null);
    }

    /**
     * Constructor.
     *
     * @param theLocale The locale.
     */
    public PreviewPrintContainerPanel(Locale theLocale) {
        super("PreviewPrint", buildControllerList(theLocale));
        initializeContents(theLocale);
    }

    /**
     * Returns the preview control panel managed by this container panel.
     *
     * @return the preview control panel.
     */
    public PreviewPrintableControlPanel getPreviewControlPanel() {
        // The cast holds because both list builders always put a PreviewPrintableControlPanel at
        // this index.
        return (PreviewPrintableControlPanel) getPrintOptionsControllerList()[PREVIEW_PANEL_INDEX];
    }

    /**
     * Returns the default controller list.
     */
    private static PrintOptionsController[] buildControllerList() {
        PrintOptionsController[] theList;

        // Slots that are not filled stay null; the banner page and cover page slots depend on
        // runtime settings, and later code checks them for null.
        theList = new PrintOptionsController[PANEL_COUNT];

        theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.OneRowLayout(
                "Printer", -1);
        theList[RANGE_PANEL_INDEX] = new PrintPageRangePanel();
        theList[COPY_PANEL_INDEX] = new CopySpecificationPanel.TitledLayout(true);
        theList[TO_FILE_PANEL_INDEX] = new FileOutputPanel("South");
        theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel();
        theList[JOB_NAME_PANEL_INDEX] = new JobNameInputPanel(-1,
                NAME_FIELD_COLS);
        theList[USER_NAME_PANEL_INDEX] = new UserNameInputPanel(-1,
                NAME_FIELD_COLS);
        theList[PREVIEW_PANEL_INDEX] = new PreviewPrintableControlPanel(false);

        // Without this preference the banner slot stays null, and the job attributes panel leaves
        // it out.
        if (PrintDialogPreferences.isToIncludeBannerPageController()) {
            BannerPagePanel theBannerPagePanel;

            // Instantiate banner page panel.
            theBannerPagePanel = new BannerPagePanel("Center");

            theList[BANNER_PAGE_PANEL_INDEX] = theBannerPagePanel;
        }
        theList[PRINT_ODD_EVEN_PANEL_INDEX] = new PrintPageOddEvenPanel();
        // The cover page panel is only created when a cover page factory is registered, so its
        // slot may be null.
        if (PrintManager.getCoverPagePrintableFactory() != null) {
            theList[COVER_PAGE_PANEL_INDEX] = new CoverPagePanel();
        }

        // Only the banner page and cover page slots can be null; every other index is always
        // filled.
        return (theList);
    }

    /**
     * Returns the default controller list with the strings localized for the
     * specified <code>Locale</code>.
     */
    private static PrintOptionsController[] buildControllerList(Locale theLocale) {
        PrintOptionsController[] theList;

        theList = new PrintOptionsController[PANEL_COUNT];

        // The printer selection label is looked up under the "printService" key, while the
        // unlocalized list uses "Printer".
        String thePanelName = ResourceAdministrator.getLocalizedString(
                "printService");
        theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.OneRowLayout(
                theLocale, thePanelName, -1);
        theList[RANGE_PANEL_INDEX] = new PrintPageRangePanel(theLocale);
        theList[COPY_PANEL_INDEX] = new CopySpecificationPanel.TitledLayout(theLocale,
                true);

        theList[TO_FILE_PANEL_INDEX] = new FileOutputPanel(theLocale,
                "South");
        theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel(
                theLocale);

        theList[JOB_NAME_PANEL_INDEX] = new JobNameInputPanel(theLocale,
                -1, NAME_FIELD_COLS);
        theList[USER_NAME_PANEL_INDEX] = new UserNameInputPanel(theLocale,
                -1, NAME_FIELD_COLS);
        theList[PREVIEW_PANEL_INDEX] = new PreviewPrintableControlPanel(
                theLocale, false);
        if (PrintDialogPreferences.isToIncludeBannerPageController()) {
            theList[BANNER_PAGE_PANEL_INDEX] = new BannerPagePanel(
                    theLocale, "Center");
        }
        theList[PRINT_ODD_EVEN_PANEL_INDEX] = new PrintPageOddEvenPanel(
                theLocale);
        if (PrintManager.getCoverPagePrintableFactory() != null) {
            theList[COVER_PAGE_PANEL_INDEX] = new CoverPagePanel(
                    theLocale);
        }

        return (theList);
    }

    // Private methods.

    /**
     * Configures the preview panel.
     */
    private static void configurePreviewPanel(PreviewPrintableControlPanel thePreviewPanel) {
        // Every control state field is left at its default except displayingSize.
        AbstractPreviewControlPanel.ControlState thePreviewControlState = null;

        // Create default state.
        thePreviewControlState = new AbstractPreviewControlPanel.ControlState();

        // Display the size.
        thePreviewControlState.displayingSize = true;

        //
        // Set the configured control state.
        //
        thePreviewPanel.setControlState(thePreviewControlState);
    }

    /**
     * Creates the job attributes sub-panel. The job attributes display
     * "User Name" and "Job Names".
     */
    private JPanel createJobAttributesPanel(Locale theLocale,
            PrintOptionsController[] theControllerList) {
        JPanel theJobAttPanel;
        JPanel theInnerPanel;
        String theBorderTitle;
        int theComponentCount;

        theJobAttPanel = new JPanel(new BorderLayout());

        // Create inner panel.
        theInnerPanel = new JPanel();

        // Create the border title.
        theBorderTitle = null;
        if (theLocale == null) {
            theBorderTitle = "Job Attributes";
        }
        else {
            theBorderTitle = ResourceAdministrator.getLocalizedString(
                    "jobAttributes");
        }
        theJobAttPanel.setBorder(BorderFactory.createTitledBorder(
                theBorderTitle));

        // Add the job content panels to the inner panel.
        theComponentCount = 0;
        // The banner and cover page controllers are optional, so they are added only when present,
        // and the grid row count follows them.
        if (theControllerList[BANNER_PAGE_PANEL_INDEX] != null) {
            theInnerPanel.add(
                    theControllerList[BANNER_PAGE_PANEL_INDEX].
                    getDisplayComponent());
            ++theComponentCount;
        }
        if (theControllerList[COVER_PAGE_PANEL_INDEX] != null) {
            theInnerPanel.add(
                    theControllerList[COVER_PAGE_PANEL_INDEX].
                    getDisplayComponent());
            ++theComponentCount;
        }
        theInnerPanel.add(theControllerList[JOB_NAME_PANEL_INDEX].
                getDisplayComponent());
        theInnerPanel.add(theControllerList[USER_NAME_PANEL_INDEX].
                getDisplayComponent());
        // Job name and user name are always present, so the count is between 2 and 4.
        theComponentCount += 2;

        // One column with one row per added component and a 3-pixel vertical gap; the rows are
        // counted so that no empty cells are left.
        theInnerPanel.setLayout(new GridLayout(theComponentCount, 1, 0, 3));

        // Placing the grid in NORTH keeps the rows at their preferred height instead of stretching
        // them to fill the panel.
        theJobAttPanel.add(theInnerPanel, BorderLayout.NORTH);

        return (theJobAttPanel);
    }

    /**
     * Creates the options panel. The options panel is the content in the left
     * region.
     */
    private JPanel createOptionsPanel(Locale theLocale,
            PrintOptionsController[] theControllerList) {
        JPanel theOptionsPanel, theOddEvenDisplayPanel;
        PrintPageRangePanel thePageRangePanel;

        // Cast the controller panels that are needed.
        thePageRangePanel = (PrintPageRangePanel) theControllerList[RANGE_PANEL_INDEX];

        // Create options panel.
        theOptionsPanel = new JPanel(new FullColLayout(
                7));

        // Create print odd/even panel.
        theOddEvenDisplayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,
                7, 2));
        theOddEvenDisplayPanel.add(
                theControllerList[PRINT_ODD_EVEN_PANEL_INDEX].getDisplayComponent());
        // The odd/even control is shown inside the range panel rather than as its own row in the
        // options panel.
        thePageRangePanel.addComponentBelow(theOddEvenDisplayPanel);

        // Add the to-file, range, copy and job attribute panels.
        theOptionsPanel.add(createToFilePanel(theControllerList));
        theOptionsPanel.add(thePageRangePanel);
        theOptionsPanel.add(theControllerList[COPY_PANEL_INDEX].
                getDisplayComponent());
        theOptionsPanel.add(createJobAttributesPanel(theLocale, theControllerList));

        return (theOptionsPanel);
    }

    /**
     * Creates the preview panel. The preview panel is the content in the
     * center region.
     */
    private JPanel createPreviewPanel(Locale theLocale,
            PrintOptionsController[] theControllerList) {
        JPanel thePreviewPanel;
        String theBorderTitle;
        JComponent theDisplayComponent;

        theDisplayComponent = null;

        //
        // Create preview panel.
        //
        thePreviewPanel = new JPanel(new BorderLayout());

        //
        // Create the border title.
        //
        theBorderTitle = null;
        if (theLocale == null) {
            theBorderTitle = "Preview";
        }
        else {
            theBorderTitle = ResourceAdministrator.getLocalizedString(
                    "preview");
        }
        thePreviewPanel.setBorder(BorderFactory.createTitledBorder(
                theBorderTitle));

        //
        // Set the preview panel preferred size.
        //
        thePreviewPanel.setPreferredSize(new Dimension(350, 250));
        //
        // Get the preview display.
        //
        theDisplayComponent = theControllerList[PREVIEW_PANEL_INDEX].getDisplayComponent();

        //
        // Add the preview display to the center of the preview panel.
        //
        thePreviewPanel.add(theDisplayComponent, BorderLayout.CENTER);

        return (thePreviewPanel);
    }

    /**
     * Creates the to-file sub-panel. The to-file panel contains the file output
     * panel and the file destination type panel.
     */
    private JPanel createToFilePanel(PrintOptionsController[] theControllerList) {
        JPanel theToFilePanel;

        theToFilePanel = new JPanel(new FlowLayout(
                FlowLayout.CENTER, 0, 0));

        JPanel theInnerPanel = new JPanel(new ColLayout());

        theInnerPanel.add(theControllerList[TO_FILE_PANEL_INDEX].getDisplayComponent());
        theInnerPanel.add(theControllerList[TO_FILE_TYPE_PANEL_INDEX].getDisplayComponent());

        theToFilePanel.add(theInnerPanel);

        return (theToFilePanel);
    }

    /**
     * Initializes the panel. Adds the options panel to the left/west region and
     * the preview panel to the center region.
     *
     * @param theLocale The locale.
     */
    private void initializeContents(Locale theLocale) {
        PrintOptionsController[] theControllerList;
        FileDestinationTypePanel theFileTypePanel;
        FileOutputPanel theToFilePanel;

        theControllerList = getPrintOptionsControllerList();
        theFileTypePanel = null;
        theToFilePanel = null;

        // Configure the preview panel.
        configurePreviewPanel(
                (PreviewPrintableControlPanel) theControllerList[PREVIEW_PANEL_INDEX]);

        // Disable the page keys of the printer selection panel.
        ((PrinterSelectionPanel) theControllerList[PRINTER_SEL_PANEL_INDEX]).disablePageKeys();

        // Labels are made the same width before the panels are laid out, so their fields line up.
        setControllerLabelWidths(theControllerList);

        setLayout(new BorderLayout(7, 7));
        setBorder(EMPTY_BORDER);

        //
        // Add the printer selection panels to the top. Add the options panel to
        // the west. Add the preview panel to the center.
        //
        add(theControllerList[PRINTER_SEL_PANEL_INDEX].getDisplayComponent(),
                BorderLayout.NORTH);
        add(createOptionsPanel(theLocale, theControllerList),
                BorderLayout.WEST);
        add(createPreviewPanel(theLocale, theControllerList),
                BorderLayout.CENTER);

        // Register the file panel with the to-file type panel.
        theFileTypePanel = (FileDestinationTypePanel) theControllerList[TO_FILE_TYPE_PANEL_INDEX];
        theToFilePanel = (FileOutputPanel) theControllerList[TO_FILE_PANEL_INDEX];
        // Each time the destination type selection changes, the file output panel is notified as
        // observer.
        theFileTypePanel.setSelectionObserver(theToFilePanel);
    }

    /**
     * Sets all panel label widths to the same preferred width.
     *
     * @param theList The list of controllers that contain labels.
     */
    private static void setControllerLabelWidths(PrintOptionsController[] theList) {
        // Takes the larger of the two label widths; for example, widths of 60 and 75 both become
        // 75.
        int thePreferredWidth;
        int theWidth;

        theWidth = 0;

        // Compute the preferred width of the label from each panel.
        thePreferredWidth = ((AbstractPrintOptionsPanel) theList[JOB_NAME_PANEL_INDEX]).getLabelPreferredWidth();
        if (thePreferredWidth > theWidth) {
            theWidth = thePreferredWidth;
        }

        thePreferredWidth = ((AbstractPrintOptionsPanel) theList[USER_NAME_PANEL_INDEX]).getLabelPreferredWidth();
        if (thePreferredWidth > theWidth) {
            theWidth = thePreferredWidth;
        }

        // Set the label preferred width in each label.
        ((AbstractPrintOptionsPanel) theList[JOB_NAME_PANEL_INDEX]).setLabelPreferredWidth(
                theWidth);
        ((AbstractPrintOptionsPanel) theList[USER_NAME_PANEL_INDEX]).setLabelPreferredWidth(
                theWidth);
    }
}
