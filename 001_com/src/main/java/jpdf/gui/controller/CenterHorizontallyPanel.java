package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.AlignmentFactorHorizontal;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * <code>PrintOptionsControllerPanel</code> supplying a controller for the
 * {@link jpdf.attribute.AlignmentFactorHorizontal AlignmentFactorHorizontal} print
 * attribute.  The {@link #updatePrintOptions(PrintInfoHolder) updatePrintOptions}
 * method always returns <code>true</code> for this object.
 * The alignment factor is set to 0.5 (centered) or 0.0, depending on the state
 * of the check-box.
 */
public class CenterHorizontallyPanel
    extends AbstractImmediateUpdateCheckBoxPanel {

    /**
     * Checked writes 0.5, unchecked writes 0.0; any other stored factor, such as 1.0, reads back
     * as unchecked.
     */
    private static final float CENTERED_FACTOR = 0.5f;
    private static final float NOT_CENTERED_FACTOR = 0.0f;

    /**
     * Same as {@link #CenterHorizontallyPanel(String, boolean, String)}, but passes
     * "Horizontally" as the <code>theName</code> parameter, and
     * {@link BorderLayout#CENTER BorderLayout.CENTER} as the border layout constraint.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link jpdf.attribute.AlignmentFactorHorizontal AlignmentFactorHorizontal}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public CenterHorizontallyPanel(boolean isUpdatedImmediately) {
        this("Horizontally", isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor CenterHorizontallyPanel(boolean) */

    /**
     * Same as {@link #CenterHorizontallyPanel(String, boolean, String)}, but passes
     * the localized "horizontally" string as the <code>theName</code> parameter, and uses
     * {@link BorderLayout#CENTER BorderLayout.CENTER} as the border layout constraint.
     *
     * @param theLocale the locale; not used by this constructor.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link jpdf.attribute.AlignmentFactorHorizontal AlignmentFactorHorizontal}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public CenterHorizontallyPanel(Locale theLocale,
                                   boolean isUpdatedImmediately) {
        this(ResourceAdministrator.getLocalizedString("horizontally"),
             isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor CenterHorizontallyPanel(Locale, boolean) */

    /**
     * Same as {@link #CenterHorizontallyPanel(String, boolean, String)}, but passes
     * {@link BorderLayout#CENTER BorderLayout.CENTER} as the border layout constraint.
     *
     * @param theName the name identifying this object in
     *                {@link PrintOptions print options elements}, that is, it is the value
     *                passed in a method call on {@link PrintInfoHolder PrintInfoHolder} or
     *                {@link PrintOptionsController PrintOptionsController} when it identifies
     *                itself as the source of the method call.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link jpdf.attribute.AlignmentFactorHorizontal AlignmentFactorHorizontal}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public CenterHorizontallyPanel(String theName,
                                   boolean isUpdatedImmediately) {
        this(theName, isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor CenterHorizontallyPanel(String, boolean) */

    /**
     * Same as {@link #CenterHorizontallyPanel(String, boolean)}, but sets
     * the <code>borderLayoutConstraint</code> for this panel's layout.
     * The check-box is initially selected if
     * {@link AlignmentFactorHorizontal#isDefaultCenterAlignment()} returns <code>true</code>.
     *
     * @param theName the name identifying this object in
     *                {@link PrintOptions print options elements}, that is, it is the value
     *                passed in a method call on {@link PrintInfoHolder PrintInfoHolder} or
     *                {@link PrintOptionsController PrintOptionsController} when it identifies
     *                itself as the source of the method call.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link jpdf.attribute.AlignmentFactorHorizontal AlignmentFactorHorizontal}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     *
     * @param theBorderLayoutConstraint the border layout constraint for this panel.
     */
    public CenterHorizontallyPanel(String theName, boolean isUpdatedImmediately,
                                   String theBorderLayoutConstraint) {
        super(theName);

        initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
    } /* Constructor CenterHorizontallyPanel(String, boolean, String) */

    /**
     * Initializes the check-box to match the current attribute values.
     * If no AlignmentFactorHorizontal attribute is found, the state of the control
     * check-box is unchanged.  If this panel is immediately updating, this also
     * finishes initializing the designated GUI container.
     *
     * @param theInfoHolder the print info holder object.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        AlignmentFactorHorizontal theAlignmentFactorAttribute = null;

        setPrintInfoHolder(theInfoHolder);
        // With no attribute present, the box keeps the state from
        // AlignmentFactorHorizontal.isDefaultCenterAlignment().
        theAlignmentFactorAttribute = (AlignmentFactorHorizontal) thePrintRequestAttributeSet.get(AlignmentFactorHorizontal.class);

        if (theAlignmentFactorAttribute != null) {
            getControlCheckBox().setSelected(theAlignmentFactorAttribute.isEqualValue(CENTERED_FACTOR));
        }

        // has no effect if the update flag is false
        initializeUpdatableContainer(theInfoHolder);
    } /* Method initializePrintOptions(PrintInfoHolder) */

    /**
     * Updates the appropriate {@link jpdf.attribute.AlignmentFactorHorizontal AlignmentFactorHorizontal}
     * attribute in the attribute set to reflect the current state
     * of the check-box; <b>this always returns <code>true</code>
     * for this panel</b>.
     *
     * @param theInfoHolder the print info holder object.
     *
     * @return <code>true</code>.
     */
    @Override
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        AlignmentFactorHorizontal theAlignmentFactorAttribute = null;
        float theInputAligmentFactor = NOT_CENTERED_FACTOR;

        if (getControlCheckBox().isSelected()) {
            theInputAligmentFactor = CENTERED_FACTOR;
        }

        theAlignmentFactorAttribute = (AlignmentFactorHorizontal) thePrintRequestAttributeSet.get(AlignmentFactorHorizontal.class);

        // Compared through isEqualValue rather than float equality; the set is changed only when
        // the value is absent or different.
        if ((theAlignmentFactorAttribute == null) ||
            (! theAlignmentFactorAttribute.isEqualValue(theInputAligmentFactor))) {
            // Unchecking writes 0.0 rather than removing the attribute, so the set always holds a
            // horizontal factor after an update.
            thePrintRequestAttributeSet.add(new AlignmentFactorHorizontal(theInputAligmentFactor));
        }

        // has no effect if the update flag is false
        updateUpdatableContainer(theInfoHolder);

        return true;
    } /* Method updatePrintOptions(PrintInfoHolder) */

    private void initializeContents(String theTitle, boolean isUpdatedImmediately,
                                    String theBorderLayoutConstraint) {
        // The initial state follows the attribute's default so an untouched panel matches what an
        // absent attribute means.
        boolean isCheckboxSelected =
            AlignmentFactorHorizontal.isDefaultCenterAlignment();

        setLayout(new BorderLayout(7, 7));

        add(createControlCheckBox(theTitle, isUpdatedImmediately, isCheckboxSelected),
            theBorderLayoutConstraint);
    } /* Method initializeContents(String, boolean, String) */

} /* Class CenterHorizontallyPanel */
