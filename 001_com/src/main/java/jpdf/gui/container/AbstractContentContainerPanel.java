package jpdf.gui.container;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.AbstractImmediateUpdateCheckBoxPanel;
import jpdf.manage.ResourceAdministrator;
import jpdf.printer.AbstractComponentPrinter;

import priritec.gui.layout.ColLayout;

/**
 * Abstract parent class for all panes that represent a component that can be
 * printed from.
 */
public abstract class AbstractContentContainerPanel
        extends AbstractPrintOptionsContainerPanel {

    /**
     * Class represents panel's options of a type of content. These options
     * include background, border, scale factor limits, etc.
     */
    public static class ConstructionOptions {

        public boolean updatedImmediately = false;
        public boolean toMinimizeHeight = false;
        public boolean borderOptionsIncluded = true;
        public boolean useBackgroundOptionIncluded = true;
        public boolean backgroundOnPageOptionIncluded = true;
        /**
         * Both scale limits default to 0.0f unless one of the scale constructors sets them.
         */
        public float minScaleFactor = 0.0f;
        public float maxScaleFactor = 0.0f;

        /**
         * Creates a <code>ConstructionOptions</code> with default
         * configurations.
         */
        public ConstructionOptions() {

        }

        /**
         * Creates <code>ConstructionOptions</code> with specified options.
         *
         * @param isUpdatedImmediately <code>boolean</code> value signifying
         * whether tags are updated immediately.
         * @param isToMinimizeHeight <code>boolean</code> value signifying
         * panels representing paper-size widths should be minimized to its
         * minimum height.
         */
        public ConstructionOptions(
                boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
            updatedImmediately = isUpdatedImmediately;
            toMinimizeHeight = isToMinimizeHeight;
        }

        /**
         * Creates <code>ConstructionOptions</code> with specified options.
         *
         * @param theMinScaleFactor Minimum output scale factor that can be used
         * to properly print associated component.
         * @param theMaxScaleFactor Maximum output scale factor that can be used
         * to properly print associated component.
         * @param isUpdatedImmediately <code>boolean</code> value signifying
         * whether tags are updated immediately.
         * @param isToMinimizeHeight <code>boolean</code> value signifying
         * panels representing paper-size widths should be minimized to its
         * minimum height.
         */
        public ConstructionOptions(
                float theMinScaleFactor, float theMaxScaleFactor,
                boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
            updatedImmediately = isUpdatedImmediately;
            toMinimizeHeight = isToMinimizeHeight;
            minScaleFactor = theMinScaleFactor;
            maxScaleFactor = theMaxScaleFactor;
        }

        /**
         * Creates <code>ConstructionOptions</code> with specified options.
         *
         * @param theComponent Component to construct for.
         * @param theMinScaleFactor Minimum output scale factor that can be used
         * to properly print associated component.
         * @param theMaxScaleFactor Maximum output scale factor that can be used
         * to properly print associated component.
         * @param isUpdatedImmediately <code>boolean</code> value signifying
         * whether tags are updated immediately.
         * @param isToMinimizeHeight <code>boolean</code> value signifying
         * panels representing paper-size widths should be minimized to its
         * minimum height.
         */
        public ConstructionOptions(
                JComponent theComponent,
                float theMinScaleFactor, float theMaxScaleFactor,
                boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
            this(theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately,
                    isToMinimizeHeight);

            // A null component leaves the defaults in place, so every background and border option
            // stays included.
            if (theComponent != null) {
                // RGB values are compared so that the alpha channel takes part; a white with any
                // other alpha does not count as white.
                boolean isNonWhiteBackground =
                        (theComponent.getBackground().getRGB()
                        != Color.WHITE.getRGB());

                // Both background options follow the component's own background, so a white
                // component hides both the component background option and the page background
                // option.
                useBackgroundOptionIncluded =
                        backgroundOnPageOptionIncluded = isNonWhiteBackground;
                // The border options are offered only when the component has a border installed.
                borderOptionsIncluded = (theComponent.getBorder() != null);
            }
        }

        /**
         * Creates <code>ConstructionOptions</code> with specified options.
         *
         * @param thePrinter Printer to construct for.
         * @param theMinScaleFactor Minimum output scale factor that can be used
         * to properly print associated component.
         * @param theMaxScaleFactor Maximum output scale factor that can be used
         * to properly print associated component.
         * @param isUpdatedImmediately <code>boolean</code> value signifying
         * whether tags are updated immediately.
         * @param isToMinimizeHeight <code>boolean</code> value signifying
         * panels representing paper-size widths should be minimized to its
         * minimum height.
         */
        public ConstructionOptions(
                AbstractComponentPrinter thePrinter,
                float theMinScaleFactor, float theMaxScaleFactor,
                boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
            this(theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately,
                    isToMinimizeHeight);

            // Here the two background options are judged separately: one from the target
            // component's color and one from the page color.
            useBackgroundOptionIncluded =
                    thePrinter.getTargetComponentBackgroundColor().getRGB()
                    != WHITE_RGB;
            backgroundOnPageOptionIncluded =
                    thePrinter.getPageBackgroundColor().getRGB()
                    != WHITE_RGB;
            // Border options depend on what the printer allows, not on whether the component has a
            // border.
            borderOptionsIncluded = thePrinter.isBorderControlAllowed();
        }
    }

    /**
     * Cached value of <code>Color.WHITE.{@link Color#getRGB()}</code>.
     */
    final static int WHITE_RGB = Color.WHITE.getRGB();

    private final String CONTENT_TYPE;

    /**
     * Constructs an <code>AbstractContentContainerPanel</code>.
     *
     * @param theName Name of container.
     * @param thePrintOptionsControllerList Controllers for manipulating
     * options for container's content.
     */
    public AbstractContentContainerPanel(
            String theName, PrintOptionsController[]
            thePrintOptionsControllerList) {
        // Panels built without a content type report "Other" from getContentType.
        this(theName, thePrintOptionsControllerList, "Other");
    }

    /**
     * Constructs an <code>AbstractContentContainerPanel</code>.
     *
     * @param theName Name of container.
     * @param thePrintOptionsControllerList Controllers for manipulating
     * options for container's content.
     * @param theContentType Type of content in this panel, such as "Summary",
     * etc.
     */
    public AbstractContentContainerPanel(
            String theName,
            PrintOptionsController[] thePrintOptionsControllerList,
            String theContentType) {
        super(theName, thePrintOptionsControllerList);

        CONTENT_TYPE = theContentType;
    }

    /**
     * Gets the type of content stored in this panel.
     *
     * @return Content type.
     * @see #AbstractContentContainerPanel(
     * java.lang.String,jpdf.gui.PrintOptionsController[],
     * java.lang.String)
     */
    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * Creates panel that will hold component.
     *
     * @param theLocale Locale to construct for.
     */
    protected JPanel createOptionsPanel(Locale theLocale) {
        return createOptionsPanel(new ColLayout(1), theLocale);
    }

    /**
     * Creates panel that will hold component.
     *
     * @param theLayout Layout engine that will manipulate panel contents.
     * @param theLocale Locale to construct for.
     */
    protected JPanel createOptionsPanel(LayoutManager theLayout,
            Locale theLocale) {
        JPanel theOptionsPanel = new JPanel(theLayout);

        String theBorderTitle = null;
        // A null locale selects fixed English titles; any non-null locale switches to a resource
        // lookup, and the lookup key does not depend on which locale was passed.
        if (theLocale == null) {
            theBorderTitle = "Options";
        }
        else {
            theBorderTitle =
                    ResourceAdministrator.getLocalizedString("options");
        }

        theOptionsPanel.setBorder(BorderFactory.createTitledBorder(theBorderTitle));

        return theOptionsPanel;
    }

    /**
     * Creates panel holding the scale controller's display component.
     *
     * @param theScaleController Print option controller for scale percentage.
     * @param theLocale Locale to construct for.
     */
    protected JPanel createScalePanel(
            PrintOptionsController theScaleController, Locale theLocale) {
        JPanel theScalePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 7, 0));

        String theBorderTitle = null;
        if (theLocale == null) {
            theBorderTitle = "Size";
        }
        else {
            theBorderTitle = ResourceAdministrator.getLocalizedString("size");
        }

        theScalePanel.setBorder(BorderFactory.createTitledBorder(theBorderTitle));
        // The scale controller's display component is placed in this panel; a Swing component has
        // only one parent, so adding it here moves it out of any earlier container.
        theScalePanel.add(theScaleController.getDisplayComponent());

        return theScalePanel;
    }

    /**
     * Set padding around checkboxes.
     *
     * @param theOptionsPanel Panel containing the checkbox panels.
     * @param theMargins Margins defining component's padding.
     */
    protected void setOptionCheckboxMargins(
            JPanel theOptionsPanel, Insets theMargins) {
        AbstractImmediateUpdateCheckBoxPanel theCheckboxPanel =
                null;
        Component[] theComponentList = theOptionsPanel.getComponents();
        JCheckBox theCheckBox = null;
        Border theBorder = null;
        int theCheckBoxCount = 0;

        // One empty border instance is shared by every checkbox it is applied to.
        theBorder =
                BorderFactory.createEmptyBorder(
                theMargins.top, theMargins.left, theMargins.bottom,
                theMargins.right);

        for (int ii = 0; ii < theComponentList.length; ii++) {
            // Only direct children that are AbstractImmediateUpdateCheckBoxPanel instances are
            // adjusted; checkboxes placed straight into the options panel, or nested deeper, keep
            // their borders.
            if (theComponentList[ii]
                    instanceof AbstractImmediateUpdateCheckBoxPanel) {
                theCheckboxPanel =
                        (AbstractImmediateUpdateCheckBoxPanel) theComponentList[ii];

                theCheckBoxCount = theCheckboxPanel.getControlCheckBoxCount();
                for (int jj = 0; jj < theCheckBoxCount; jj++) {
                    theCheckBox = theCheckboxPanel.getControlCheckBox(jj);

                    // Replacing the checkbox border with an empty border sets its padding to the
                    // given margins; for example, Insets(2, 4, 2, 4) gives 2 pixels above and
                    // below and 4 pixels left and right.
                    theCheckBox.setBorder(theBorder);
                }
            }
        }
    }
}
