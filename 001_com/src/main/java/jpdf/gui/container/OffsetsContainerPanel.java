package jpdf.gui.container;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.AbstractOffsetPanel;
import jpdf.gui.controller.OffsetBottomPanel;
import jpdf.gui.controller.OffsetLeftPanel;
import jpdf.gui.controller.OffsetRightPanel;
import jpdf.gui.controller.OffsetTopPanel;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.RowLayout;

/**
 *  jpdf.gui.container.OffsetsContainerPanel
 *<p>
 *  A container panel which encapsulates "positional offset" user options in
 *  a sub-panel.  The sub-panel includes all four offsets (left, right, top
 *  and bottom) as well as a titled border and title.  The four offsets are
 *  presented to the user in a manner that they can be viewed as
 *  a whole (one group).
 *</p><p>
 *  The title is followed by the corresponding units, in the form
 *  "title (units)".  The nested classes provide the actual arrangements.
 *</p>
 */
public class OffsetsContainerPanel extends AbstractPrintOptionsContainerPanel {

    /** Index for left offset panel */
    private static final int OFFSET_LEFT_PANEL_INDEX = 0;

    /** Index for right offset panel */
    private static final int OFFSET_RIGHT_PANEL_INDEX = 1;

    /** Index for top offset panel */
    private static final int OFFSET_TOP_PANEL_INDEX = 2;

    /** Index for bottom offset panel */
    private static final int OFFSET_BOTTOM_PANEL_INDEX = 3;

    /** Number of managed panels */
    private static final int PANEL_COUNT = 4;



    /**
     *   Creates one of several possible mechanisms to present the group of user options
     *   presented by the class.  Typically that presentation is in a one-row layout,
     *   but if the container panel itself is too narrow a diamond-shaped arrangement
     *   may be more appropriate.
     */
    public static class OneRowLayout extends OffsetsContainerPanel {


        /**
         *  Creates a new one-row layout instance.
         *
         *   @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         */
        public OneRowLayout(boolean isUpdatedImmediately) {

            // Delegates with a fixed English title rather than a localized one; the title is also
            // used as the base of the bordered caption, so it gets the units suffix appended.
            this("Offsets", isUpdatedImmediately);
        }



        /**
         *  Creates a new one-row layout instance.
         *
         *   @param  theLocale      locale of the user's system
         *   @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         */
        public OneRowLayout(Locale theLocale, boolean isUpdatedImmediately) {

            // Labels are always placed to the left in this layout, so false is passed for the
            // label-on-top flag regardless of caller preference.
            super(theLocale, false, isUpdatedImmediately);

            // getName() supplies the title because the locale-based super constructor stores the
            // localized "offsets" string as the name; initializeContents must run after super so
            // the controller list exists.
            initializeContents(getName());

        }



        /**
         *  Creates a new one-row layout instance.
         *
         *  @param  theName      title of the embedded group of positional offset controls
         *  @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         */
        public OneRowLayout(String theName, boolean isUpdatedImmediately) {

            super(theName, false, isUpdatedImmediately);

            // Must follow the super call: the controller list is built there and read back through
            // getPrintOptionsControllerList().
            initializeContents(theName);
        }



        /**
         * Lays out all four offset controls in a single row in index order (left, right, top,
         * bottom) inside a titled border whose caption ends in the current media units, e.g.
         * "Offsets (mm)".
         */
        private void initializeContents(String theTitle) {

            PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

            // visual design considerations -- title with units
            theTitle = theTitle + " (" + ResourceAdministrator.getMediaSizeUnitsString() + ")";

            // Rows are spaced 7 pixels apart horizontally, matching the 7-pixel gaps used by the
            // other arrangements.
            setLayout(new RowLayout(0, 7));

            setBorder(BorderFactory.createTitledBorder(theTitle));

            add(theControllerList[OFFSET_LEFT_PANEL_INDEX].getDisplayComponent());
            add(theControllerList[OFFSET_RIGHT_PANEL_INDEX].getDisplayComponent());
            add(theControllerList[OFFSET_TOP_PANEL_INDEX].getDisplayComponent());
            add(theControllerList[OFFSET_BOTTOM_PANEL_INDEX].getDisplayComponent());

        } // end of initializeContents(String)

    } // end of nested class OneRowLayout



    /**
     *   Creates one of several possible mechanisms to present the group of user options
     *   presented by the class.  In this case, the presentation has two rows (left and
     *   right are upper row).
     */
    public static class TwoRowLayout extends OffsetsContainerPanel {



        /**
         *  Creates a new two-row layout instance.
         *
         *   @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         *   @param  theAlignment           alignment constant; see {@link java.awt.FlowLayout}
         */
        public TwoRowLayout(boolean isUpdatedImmediately, int theAlignment) {

            // Like the one-row variant, this defaults to a fixed English title; only the locale
            // constructor uses the localized name.
            this("Offsets", isUpdatedImmediately, theAlignment);
        }



        /**
         *  Creates a new two-row layout instance.
         *
         *   @param  theLocale              locale of the user's system
         *   @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         *   @param  theAlignment           alignment constant; see {@link java.awt.FlowLayout}
         */
        public TwoRowLayout(Locale theLocale, boolean isUpdatedImmediately, int theAlignment) {

            // Labels stay at the left here too, so false is passed for the label-on-top flag.
            super(theLocale, false, isUpdatedImmediately);

            initializeContents(getName(), theAlignment);

        }



        /**
         *  Creates a new two-row layout instance.
         *
         *  @param  theName                title of the embedded group of positional offset controls
         *  @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         *   @param  theAlignment           alignment constant; see {@link java.awt.FlowLayout}
         */
        public TwoRowLayout(String theName, boolean isUpdatedImmediately, int theAlignment) {

            super(theName, false, isUpdatedImmediately);
            
            initializeContents(theName, theAlignment);
        }



        /**
         * Builds a two-column grid: the left column holds left over top, the right column holds
         * right over bottom, so the upper row reads left/right and the lower row reads top/bottom.
         */
        private JPanel createOffsetsPanel(PrintOptionsController[] theControllerList) {

            // One layout instance is shared by both column panels; this relies on ColLayout
            // keeping no per-container state.
            LayoutManager theColLayout = new ColLayout(0, 4, 7);

            // GridLayout with one row and two columns forces both columns to equal width, with a
            // 7-pixel gap between them.
            JPanel theOffsetsPanel = new JPanel(new GridLayout(1, 2, 7, 0));

            JPanel theColPanel = null;

            theColPanel = new JPanel(theColLayout);
            theColPanel.add(theControllerList[OFFSET_LEFT_PANEL_INDEX].getDisplayComponent());
            theColPanel.add(theControllerList[OFFSET_TOP_PANEL_INDEX].getDisplayComponent());
            theOffsetsPanel.add(theColPanel);

            theColPanel = new JPanel(theColLayout);
            theColPanel.add(theControllerList[OFFSET_RIGHT_PANEL_INDEX].getDisplayComponent());
            theColPanel.add(theControllerList[OFFSET_BOTTOM_PANEL_INDEX].getDisplayComponent());
            theOffsetsPanel.add(theColPanel);

            return theOffsetsPanel;
        }



        /**
         * The outer FlowLayout lets the caller's alignment place the compact grid within a wider
         * container instead of stretching it.
         */
        private void initializeContents(String theTitle, int theAlignment) {

            PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

            // visual design considerations -- title with units
            theTitle = theTitle + " (" + ResourceAdministrator.getMediaSizeUnitsString() + ")";

            setLayout(new FlowLayout(theAlignment));

            setBorder(BorderFactory.createTitledBorder(theTitle));

            add(createOffsetsPanel(theControllerList));

        } // end of initializeContents(String, int)

    } // end of nested class TwoRowLayout



    /**
     *   Creates one of several possible mechanisms to present the group of user options
     *   presented by the class.  In this case, the presentation has a diamond-shaped
     *   arrangement which takes up less horizontal width than other options.
     */
    public static class DiamondLayout extends OffsetsContainerPanel {

        /**
         *  Creates a new diamond layout instance.
         *
         *   @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         *   @param  theAlignment           alignment constant; see {@link java.awt.FlowLayout}
         *   @param  isWithLabelsOnTop      <code>true</code> if labels, when shown, will be on top
         *                                  instead of to the left of their controllers
         */
        public DiamondLayout(
                boolean isUpdatedImmediately, 
                int theAlignment,
                boolean isWithLabelsOnTop) {

            // The label position chosen by the caller is passed through to the controllers and
            // also decides which diamond arrangement is built.
            this("Offsets", isUpdatedImmediately, theAlignment, isWithLabelsOnTop);
        }



        /**
         *  Creates a new diamond layout instance.
         *
         *   @param  theLocale              locale of the user's system
         *   @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         *   @param  theAlignment           alignment constant; see {@link java.awt.FlowLayout}
         *   @param  isWithLabelsOnTop      <code>true</code> if labels, when shown, will be on top
         *                                  instead of to the left of their controllers
         */
        public DiamondLayout(
                Locale theLocale, 
                boolean isUpdatedImmediately, 
                int theAlignment,
                boolean isWithLabelsOnTop) {

            super(theLocale, isWithLabelsOnTop, isUpdatedImmediately);
            
            // getName() here holds the localized "offsets" title set by the private locale
            // constructor.
            initializeContents(getName(), theAlignment, isWithLabelsOnTop);
        }



        /**
         *  Creates a new diamond layout instance.
         *
         *  @param  theName                title of the embedded group of positional offset controls
         *  @param  isUpdatedImmediately   <code>true</code> if updates to embedded
         *                                  components automatically request updates
         *                                  to base component values when they occur
         *   @param  theAlignment           alignment constant; see {@link java.awt.FlowLayout}
         *   @param  isWithLabelsOnTop      <code>true</code> if labels, when shown, will be on top
         *                                  instead of to the left of their controllers
         */
        public DiamondLayout(
                String theName, 
                boolean isUpdatedImmediately, 
                int theAlignment,
                boolean isWithLabelsOnTop) {

            super(theName, isWithLabelsOnTop, isUpdatedImmediately);

            initializeContents(theName, theAlignment, isWithLabelsOnTop);
        }



        /**
         * Diamond with labels on the left: top on the first row, left and right side by side on
         * the middle row, bottom on the last, with 7-pixel gaps between rows.
         */
        private JPanel createOffsetsPanelLeftLabels(PrintOptionsController[] theControllerList) {

            LayoutManager theRowLayout = new RowLayout(0, 7);

            JPanel theOffsetsPanel = new JPanel(new GridLayout(3, 1, 0, 7));

            JPanel theRowPanel = new JPanel(theRowLayout);

            ((AbstractOffsetPanel)theControllerList[OFFSET_TOP_PANEL_INDEX]).centerAlignment();
            // The casts to AbstractOffsetPanel assume buildControllerList filled these slots with
            // offset panels; the top and bottom controls are centered so they sit above and below
            // the gap between left and right.
            theOffsetsPanel.add(theControllerList[OFFSET_TOP_PANEL_INDEX].getDisplayComponent());

            theRowPanel.add(theControllerList[OFFSET_LEFT_PANEL_INDEX].getDisplayComponent());
            theRowPanel.add(theControllerList[OFFSET_RIGHT_PANEL_INDEX].getDisplayComponent());
            theOffsetsPanel.add(theRowPanel);

            ((AbstractOffsetPanel)theControllerList[OFFSET_BOTTOM_PANEL_INDEX]).centerAlignment();
            theOffsetsPanel.add(theControllerList[OFFSET_BOTTOM_PANEL_INDEX].getDisplayComponent());

            return theOffsetsPanel;
        }



        /**
         * Same diamond as the left-label version, but the gaps are tuned for labels placed above
         * their controls.
         */
        private JPanel createOffsetsPanelTopLabels(PrintOptionsController[] theControllerList) {

            // note that horizontal gap is equal to label width minus component width (est.)
            LayoutManager theRowLayout = new GridLayout(1, 2, 40, 0);

            // note that vertical gap is equal to label height minus component height (est.)
            JPanel theOffsetsPanel = new JPanel(new GridLayout(3, 1, 0, 0));

            // GridLayout gives left and right equal widths, so the centered top and bottom
            // controls line up midway between them.
            JPanel theRowPanel = new JPanel(theRowLayout);

            ((AbstractOffsetPanel)theControllerList[OFFSET_TOP_PANEL_INDEX]).centerAlignment();
            theOffsetsPanel.add(theControllerList[OFFSET_TOP_PANEL_INDEX].getDisplayComponent());

            theRowPanel.add(theControllerList[OFFSET_LEFT_PANEL_INDEX].getDisplayComponent());
            theRowPanel.add(theControllerList[OFFSET_RIGHT_PANEL_INDEX].getDisplayComponent());
            theOffsetsPanel.add(theRowPanel);

            ((AbstractOffsetPanel)theControllerList[OFFSET_BOTTOM_PANEL_INDEX]).centerAlignment();
            theOffsetsPanel.add(theControllerList[OFFSET_BOTTOM_PANEL_INDEX].getDisplayComponent());

            return theOffsetsPanel;
        }



        private void initializeContents(
                String theTitle, 
                int theAlignment, 
                boolean isWithLabelsOnTop) {

            PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

            // visual design considerations -- title with units
            theTitle = theTitle + " (" + ResourceAdministrator.getMediaSizeUnitsString() + ")";

            // Zero gaps keep the diamond flush within the titled border, since the inner grids
            // provide their own spacing.
            setLayout(new FlowLayout(theAlignment, 0, 0));

            setBorder(BorderFactory.createTitledBorder(theTitle));

            // The arrangement must match the label position the controllers were built with in the
            // super constructor.
            if (isWithLabelsOnTop) {
                add(createOffsetsPanelTopLabels(theControllerList));
            }
            else {
                add(createOffsetsPanelLeftLabels(theControllerList));
            }

        } // end of initializeContents(String, int, boolean)

    } // end of nested class DiamondLayout



    /**
     *  Private constructor accessible only by the nested layout classes.
     *
     *  @param  theLocale              locale of the user's system
     *  @param  isLabelOnTop           <code>true</code> if column label is on top rather
     *                                 than at left
     *  @param  isUpdatedImmediately   <code>true</code> if updates to embedded
     *                                 components automatically request updates
     *                                 to base component values when they occur
     */
    private OffsetsContainerPanel(
            Locale theLocale, 
            boolean isLabelOnTop, 
            boolean isUpdatedImmediately) {

        // The locale variant ignores any caller title and always uses the localized "offsets"
        // string as the name.
        super(ResourceAdministrator.getLocalizedString("offsets"), 
              buildControllerList(theLocale, isLabelOnTop, isUpdatedImmediately));
    }



    /**
     *  Private constructor accessible only by the nested layout classes.
     *
     *  @param  theName                title of the embedded group of positional offset controls
     *  @param  isLabelOnTop           <code>true</code> if column label is on top rather
     *                                 than at left
     *  @param  isUpdatedImmediately   <code>true</code> if updates to embedded
     *                                 components automatically request updates
     *                                 to base component values when they occur
     */
    private OffsetsContainerPanel(
            String theName, 
            boolean isLabelOnTop, 
            boolean isUpdatedImmediately) {

        super(theName, buildControllerList(isLabelOnTop, isUpdatedImmediately));
    }



    /*
     *  Utility mechanisms
     */


    private static PrintOptionsController[] buildControllerList(
            boolean isLabelOnTop, 
            boolean isUpdatedImmediately) {

        // Slots are filled by index constant, so the nested layouts can fetch each offset control
        // by position; PANEL_COUNT must cover the highest index.
        PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

        // 25400 micrometers per inch
        boolean isInInches = (ResourceAdministrator.getMediaSizeUnits() == 25400);

        // Every offset panel receives the same units flag so all four show values in the same
        // units as the border caption.
        theList[OFFSET_LEFT_PANEL_INDEX] = new OffsetLeftPanel(isInInches, isLabelOnTop, isUpdatedImmediately);
        theList[OFFSET_RIGHT_PANEL_INDEX] = new OffsetRightPanel(isInInches, isLabelOnTop, isUpdatedImmediately);
        theList[OFFSET_TOP_PANEL_INDEX] = new OffsetTopPanel(isInInches, isLabelOnTop, isUpdatedImmediately);
        theList[OFFSET_BOTTOM_PANEL_INDEX] = new OffsetBottomPanel(isInInches, isLabelOnTop, isUpdatedImmediately);

        return theList;
    }



    /**
     * Mirrors the locale-free builder, except each panel also receives the locale; keep the two in
     * step when changing slot assignments.
     */
    private static PrintOptionsController[] buildControllerList(Locale theLocale, 
            boolean isLabelOnTop, 
            boolean isUpdatedImmediately) {

        PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

        // 25400 micrometers per inch
        boolean isInInches = (ResourceAdministrator.getMediaSizeUnits() == 25400);

        theList[OFFSET_LEFT_PANEL_INDEX] = 
            new OffsetLeftPanel(theLocale, isInInches, isLabelOnTop, isUpdatedImmediately);

        theList[OFFSET_RIGHT_PANEL_INDEX] = 
            new OffsetRightPanel(theLocale, isInInches, isLabelOnTop, isUpdatedImmediately);

        theList[OFFSET_TOP_PANEL_INDEX] = 
            new OffsetTopPanel(theLocale, isInInches, isLabelOnTop, isUpdatedImmediately);

        theList[OFFSET_BOTTOM_PANEL_INDEX] = 
            new OffsetBottomPanel(theLocale, isInInches, isLabelOnTop, isUpdatedImmediately);

        return theList;
    }

}
