package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.PageMarginsPanel;
import jpdf.gui.controller.PageOrientationPanel;
import jpdf.gui.controller.PageSizePanel;
import jpdf.gui.controller.PageSourcePanel;
import jpdf.gui.controller.SidesSpecificationPanel;
import jpdf.manage.ResourceAdministrator;

/**
 *  jpdf.gui.container.PageSetup_1_ContainerPanel
 *<p>
 *  A container panel which encapsulates user options relating to "page setup" and
 *  arranges them in one of several possible manners (one version for each).
 *</p><p>
 *  This version prioritizes size and source configuration, followed by orientation
 *  and then margins; sides configuration is listed underneath.
 *</p>
 */

public class PageSetup_1_ContainerPanel extends AbstractPrintOptionsContainerPanel {

    /** Index for orientation panel */
    private static final int ORIENTATION_PANEL_INDEX = 0;

    /** Index for media size panel */
    private static final int SIZE_PANEL_INDEX = 1;

    /** Index for media source panel */
    private static final int SOURCE_PANEL_INDEX = 2;

    /** Index for margins panel */
    private static final int MARGINS_PANEL_INDEX = 3;

    /** Index for sides specification panel */
    private static final int SIDES_PANEL_INDEX = 4;

    /** Number of managed panels */
    private static final int PANEL_COUNT = 5;

    /** ImageIcon width in pixels */
    private static final int ICON_WIDTH = 25;



    /**
     *  Creates a new instance.
     *
     * @param  isReverseOrientationIncluded    <code>true</code> if the
     *                                        orientation selection control
     *                                        includes the two "reverse"
     *                                        options
     */
    public PageSetup_1_ContainerPanel(boolean isReverseOrientationIncluded) {

        // The default English title means the paper border will also use the English "Paper"
        // caption, since no locale is passed on.
        this("Page Setup", isReverseOrientationIncluded);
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
     */
    public PageSetup_1_ContainerPanel(Locale theLocale, boolean isReverseOrientationIncluded) {

        super(ResourceAdministrator.getLocalizedString("tab.pagesetup"), 
              buildControllerList(theLocale, isReverseOrientationIncluded));

        // Passing the locale makes createPaperPanel use the localized "media" border title.
        initializeContents(theLocale);
}



    /**
     *  Creates a new instance.
     *
     * @param  theName       title to associate with the embedded panel
     * @param  isReverseOrientationIncluded    <code>true</code> if the
     *                                        orientation selection control
     *                                        includes the two "reverse"
     *                                        options
     */
     public PageSetup_1_ContainerPanel(String theName, boolean isReverseOrientationIncluded) {

        super(theName, buildControllerList(isReverseOrientationIncluded));

        // A null locale tells createPaperPanel to use the fixed "Paper" title instead of the
        // localized one.
        initializeContents(null);
    }





    /*  
     *  Utility mechanisms
     */



    private static PrintOptionsController[] buildControllerList(
                boolean isReverseOrientationIncluded) {

        // Each index constant names a fixed slot; the layout methods and setControllerLabelWidths
        // read controllers back by these indexes, so all three must agree.
        PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

        theList[ORIENTATION_PANEL_INDEX] 
                = new PageOrientationPanel(isReverseOrientationIncluded, ICON_WIDTH);
        theList[SIZE_PANEL_INDEX] 
                = new PageSizePanel(-1);
        theList[SOURCE_PANEL_INDEX] 
                = new PageSourcePanel(-1);
        theList[MARGINS_PANEL_INDEX] 
                = new PageMarginsPanel();
        theList[SIDES_PANEL_INDEX] 
                = new SidesSpecificationPanel(-1, false);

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
        theList[SIDES_PANEL_INDEX] 
                = new SidesSpecificationPanel(theLocale, -1, false);

        return theList;
    }



    /**
     * Creates a panel which contains orientation, margin and sides-related user choices.
     */
    private JPanel createOptionsPanel(PrintOptionsController[] theControllerList) {

        JPanel thePanel = new JPanel(new BorderLayout(7,7));

        thePanel.add(createOptionsTopPanel(theControllerList), BorderLayout.NORTH);
        // The sides control sits in CENTER so it takes up any extra height left below the
        // orientation and margins row.
        thePanel.add(theControllerList[SIDES_PANEL_INDEX].getDisplayComponent(), BorderLayout.CENTER);

        return thePanel;
    }



    /**
     * Creates a panel which contains orientation and margin-related user choices.
     */
    private JPanel createOptionsTopPanel(PrintOptionsController[] theControllerList) {

        // Orientation and margins share one row in two equal-width columns, 7 pixels apart.
        JPanel thePanel = new JPanel(new GridLayout(1, 2, 7, 0));

        thePanel.add(theControllerList[ORIENTATION_PANEL_INDEX].getDisplayComponent());
        thePanel.add(theControllerList[MARGINS_PANEL_INDEX].getDisplayComponent());

        return thePanel;
    }



    /**
     * Creates a panel which contains media-related user choices.
     */
    private JPanel createPaperPanel(Locale theLocale, PrintOptionsController[] theControllerList) {

        // Two rows stack size above source; the grid gives them equal height.
        JPanel thePanel = new JPanel(new GridLayout(2, 1, 0, 7));
        String theBorderTitle = null;

        // note that we use a default title if locale is not specified
        if (theLocale == null) {
            theBorderTitle = "Paper";
        }
        else {
            theBorderTitle = ResourceAdministrator.getLocalizedString("media");
        }

        thePanel.setBorder(BorderFactory.createTitledBorder(theBorderTitle));
        thePanel.add(theControllerList[SIZE_PANEL_INDEX].getDisplayComponent());
        thePanel.add(theControllerList[SOURCE_PANEL_INDEX].getDisplayComponent());

        return thePanel;
    }



    private void initializeContents(Locale theLocale) {

        PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

        // Must run before the panels are added so both media labels already share one width when
        // first laid out.
        setControllerLabelWidths(theControllerList);

        setLayout(new BorderLayout(7,7));

        setBorder(EMPTY_BORDER);

        // Paper options go NORTH, so they keep their preferred height while the options panel
        // below takes the remaining space.
        add(createPaperPanel(theLocale, theControllerList), BorderLayout.NORTH);
        add(createOptionsPanel(theControllerList), BorderLayout.CENTER);
    }



    /**
     * Gives the size and source labels a common width so their controls start at the same
     * horizontal position. Example: preferred widths 52 and 60 give 60 + 4 = 64 for both.
     */
    private static void setControllerLabelWidths(PrintOptionsController[] theList) {

        int thePreferredWidth = 0;
        int theWidth = 0;

        // Starting from zero means a zero or negative preferred width is never chosen over the
        // other, and both labels get at least the 4-pixel gap.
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
