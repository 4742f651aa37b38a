package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.PageMarginsPanel;
import jpdf.gui.controller.PageOrientationPanel;
import jpdf.gui.controller.PageSizePanel;
import jpdf.gui.controller.PageSourcePanel;
import jpdf.gui.dialog.SelectPrintServiceDialog;
import jpdf.manage.ResourceAdministrator;

/**
 *  jpdf.gui.container.PageSetup_2_ContainerPanel
 *<p>
 *  A container panel which encapsulates user options relating to basic "page setup" and
 *  arranges them in one of several possible manners (one version for each).
 *</p>
 */
 
public class PageSetup_2_ContainerPanel extends AbstractPrintOptionsContainerPanel {

    /** Index for orientation panel */
    private static final int ORIENTATION_PANEL_INDEX = 0;

    /** Index for media size panel */
    private static final int SIZE_PANEL_INDEX = 1;

    /** Index for media source panel */
    private static final int SOURCE_PANEL_INDEX = 2;

    /** Index for margins panel */
    private static final int MARGINS_PANEL_INDEX = 3;

    /** Number of managed panels */
    private static final int PANEL_COUNT = 4;

    /** ImageIcon width in pixels */
    private static final int ICON_WIDTH = 25;



    /**
     *  Creates a new instance.
     *
     * @param  isReverseOrientationIncluded    <code>true</code> if the
     *                                        orientation selection control
     *                                        includes the two "reverse"
     *                                        options
     * @param  isPrinterSelectionButtonIncluded    <code>true</code> if the
     *                                        "button" to select a different print
     *                                        service is to be included
     */
    public PageSetup_2_ContainerPanel(
            boolean isReverseOrientationIncluded, 
            boolean isPrinterSelectionButtonIncluded) {

        this("Page Setup", 
                isReverseOrientationIncluded, 
                isPrinterSelectionButtonIncluded);
    }



    /**
     *  Creates a new instance.
     *
     * @param  theLocale  locale to apply to strings representing the user's
     *                    choices
     * @param  isReverseOrientationIncluded    <code>true</code> if the
     *                                        orientation selection control
     *                                        includes the two "reverse"
     *                                        options
     * @param  isPrinterSelectionButtonIncluded    <code>true</code> if the
     *                                        "button" to select a different print
     *                                        service is to be included
     */
    public PageSetup_2_ContainerPanel(
            Locale theLocale, 
            boolean isReverseOrientationIncluded, 
            boolean isPrinterSelectionButtonIncluded) {

        // Passing the locale makes the paper border title localized and is also passed to the
        // printer selection button.
        super(ResourceAdministrator.getLocalizedString("tab.pagesetup"), 
                buildControllerList(theLocale, isReverseOrientationIncluded));

        initializeContents(theLocale, isPrinterSelectionButtonIncluded);
}



    /**
     *  Creates a new instance.
     *
     * @param  theName       title to associate with the embedded panel
     * @param  isReverseOrientationIncluded    <code>true</code> if the
     *                                        orientation selection control
     *                                        includes the two "reverse"
     *                                        options
     * @param  isPrinterSelectionButtonIncluded    <code>true</code> if the
     *                                        button to select a different print
     *                                        service is to be included
     */
     public PageSetup_2_ContainerPanel(
            String theName, 
            boolean isReverseOrientationIncluded, 
            boolean isPrinterSelectionButtonIncluded) {

        super(theName, buildControllerList(isReverseOrientationIncluded));

        // A null locale selects the fixed "Paper" border title and is also handed to the printer
        // selection button factory.
        initializeContents(null, isPrinterSelectionButtonIncluded);
    }





    /*  
     *  Utility mechanisms
     */



    private static PrintOptionsController[] buildControllerList(boolean isReverseOrientationIncluded) {

        // Same slot layout as the other page setup panel but without a sides slot, so PANEL_COUNT
        // is 4; indexes here must match the layout methods.
        PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

        theList[ORIENTATION_PANEL_INDEX] 
                = new PageOrientationPanel(isReverseOrientationIncluded, ICON_WIDTH);
        theList[SIZE_PANEL_INDEX] 
                = new PageSizePanel(-1);
        theList[SOURCE_PANEL_INDEX] 
                = new PageSourcePanel(-1);
        theList[MARGINS_PANEL_INDEX] 
                = new PageMarginsPanel();

        return theList;
    }



    private static PrintOptionsController[] buildControllerList(
                Locale theLocale, boolean isReverseOrientationIncluded) {

        PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

        theList[ORIENTATION_PANEL_INDEX]
                = new PageOrientationPanel(theLocale, isReverseOrientationIncluded, ICON_WIDTH);
        theList[SIZE_PANEL_INDEX]
                = new PageSizePanel(theLocale, -1);
        theList[SOURCE_PANEL_INDEX] 
                = new PageSourcePanel(theLocale, -1);
        theList[MARGINS_PANEL_INDEX] 
                = new PageMarginsPanel(theLocale);

        return theList;
    }



    /**
     * Creates a panel which contains orientation and margin-related user choices.
     */
    private JPanel createCenterSubPanel(PrintOptionsController[] theControllerList) {

        // Orientation and margins are shown side by side in two equal-width columns, 7 pixels
        // apart.
        JPanel thePanel = new JPanel(new GridLayout(1, 2, 7, 0));

        thePanel.add(theControllerList[ORIENTATION_PANEL_INDEX].getDisplayComponent());
        thePanel.add(theControllerList[MARGINS_PANEL_INDEX].getDisplayComponent());

        return thePanel;
    }



    /**
     * Creates a panel which contains paper-related user choices and, optionally,
     * the printer selection button.
     */
    private JPanel createNorthSubPanel(
            Locale theLocale, 
            PrintOptionsController[] theControllerList,
            boolean isPrinterSelectionButtonIncluded) {

        // Builds the media panel, plus the printer selection button on the east side when
        // requested, so the button never takes width from the size and source controls.
        JButton thePrinterSelectionButton = null;

        // theOuterPanel contains sub-panel for media size/source and printer selection button
        JPanel theOuterPanel = new JPanel(new BorderLayout(7, 0));

        // theMediaPanel contains sub-panel with media size/source
        JPanel theMediaPanel = new JPanel(new GridLayout(2, 1, 0, 7));

        JPanel thePrinterButtonPanel = null;
        String theBorderTitle = null;

        // note that we use a default title if locale is not specified
        if (theLocale == null) {
            theBorderTitle = "Paper";
        }
        else {
            theBorderTitle = ResourceAdministrator.getLocalizedString("media");
        }

        theMediaPanel.setBorder(BorderFactory.createTitledBorder(theBorderTitle));
        theMediaPanel.add(theControllerList[SIZE_PANEL_INDEX].getDisplayComponent());
        theMediaPanel.add(theControllerList[SOURCE_PANEL_INDEX].getDisplayComponent());

        // CENTER gives the media panel all width the optional EAST button does not need.
        theOuterPanel.add(theMediaPanel, BorderLayout.CENTER);

        // printer selection button
        if (isPrinterSelectionButtonIncluded) {
            thePrinterSelectionButton = SelectPrintServiceDialog.createDialogDisplayButton(theLocale);
            // FlowLayout centers the button horizontally
            // and sets gap 20 pixels from top
            thePrinterButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 20));
            thePrinterButtonPanel.add(thePrinterSelectionButton);
            theOuterPanel.add(thePrinterButtonPanel, BorderLayout.EAST);
        }

        return theOuterPanel;
    }



    private void initializeContents(
            Locale theLocale,
            boolean isPrinterSelectionButtonIncluded) {

        PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

        // Labels are equalized before the panels are built, so the first layout already uses the
        // shared width.
        setControllerLabelWidths(theControllerList);

        setLayout(new BorderLayout(7,7));

        setBorder(EMPTY_BORDER);

        add(createNorthSubPanel(theLocale, theControllerList, isPrinterSelectionButtonIncluded), 
                BorderLayout.NORTH);
        add(createCenterSubPanel(theControllerList), BorderLayout.CENTER);
    }



    /**
     * Gives the size and source labels the larger of their two preferred widths plus 4 pixels, so
     * both controls line up; e.g. 48 and 55 give 59.
     */
    private static void setControllerLabelWidths(PrintOptionsController[] theList) {

        int thePreferredWidth = 0;
        int theWidth = 0;

        thePreferredWidth = ((AbstractPrintOptionsPanel)theList[SIZE_PANEL_INDEX]).getLabelPreferredWidth();

        if (thePreferredWidth > theWidth) {
            theWidth = thePreferredWidth;
        }

        thePreferredWidth = ((AbstractPrintOptionsPanel)theList[SOURCE_PANEL_INDEX]).getLabelPreferredWidth();

        if (thePreferredWidth > theWidth) {
            theWidth = thePreferredWidth;
        }
 
        // add a slight gap between label and control
        theWidth += 4;

        // apply the maximum preferred width to both labels
        ((AbstractPrintOptionsPanel)theList[SIZE_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
        ((AbstractPrintOptionsPanel)theList[SOURCE_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
    }


}
