package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.AlignmentFactorVertical;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * <code>PrintOptionsControllerPanel</code> supplying a controller for the
 * {@link jpdf.attribute.AlignmentFactorVertical AlignmentFactorVertical} print
 * attribute.  The {@link #updatePrintOptions(PrintInfoHolder) updatePrintOptions}
 * method always returns <code>true</code> for this object.
 * The alignment factor is set to 0.5 (centered) or 0.0, depending on the state
 * of the check-box.
 */
public class CenterVerticallyPanel
    extends AbstractImmediateUpdateCheckBoxPanel {

    /**
     * Checked writes 0.5, unchecked writes 0.0; a stored factor such as 1.0 shows as unchecked and
     * becomes 0.0 on the next update.
     */
    private static final float CENTERED_FACTOR = 0.5f;
    private static final float NOT_CENTERED_FACTOR = 0.0f;

    /**
     * Same as {@link #CenterVerticallyPanel(String, boolean, String)}, but passes
     * "Vertically" as the <code>theName</code> parameter, and
     * {@link BorderLayout#CENTER BorderLayout.CENTER} as the border layout constraint.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link jpdf.attribute.AlignmentFactorVertical AlignmentFactorVertical}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public CenterVerticallyPanel(boolean isUpdatedImmediately) {
        this("Vertically", isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor CenterVerticallyPanel(boolean) */

    /**
     * Same as {@link #CenterVerticallyPanel(String, boolean, String)}, but passes
     * the localized "vertically" string as the <code>theName</code> parameter, and uses
     * {@link BorderLayout#CENTER BorderLayout.CENTER} as the border layout constraint.
     *
     * @param theLocale the locale; not used by this constructor.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link jpdf.attribute.AlignmentFactorVertical AlignmentFactorVertical}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public CenterVerticallyPanel(Locale theLocale,
                                 boolean isUpdatedImmediately) {
        this(ResourceAdministrator.getLocalizedString("vertically"),
             isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor CenterVerticallyPanel(Locale, boolean) */

    /**
     * Same as {@link #CenterVerticallyPanel(String, boolean, String)}, but passes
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
     *                             {@link jpdf.attribute.AlignmentFactorVertical AlignmentFactorVertical}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public CenterVerticallyPanel(String theName,
                                 boolean isUpdatedImmediately) {
        this(theName, isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor CenterVerticallyPanel(String, boolean) */

    /**
     * Same as {@link #CenterVerticallyPanel(String, boolean)}, but sets
     * the <code>borderLayoutConstraint</code> for this panel's layout.
     * The check-box is initially selected if
     * {@link AlignmentFactorVertical#isDefaultCenterAlignment()} returns <code>true</code>.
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
     *                             {@link jpdf.attribute.AlignmentFactorVertical AlignmentFactorVertical}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     *
     * @param theBorderLayoutConstraint the border layout constraint for this panel.
     */
    public CenterVerticallyPanel(String theName, boolean isUpdatedImmediately,
                                 String theBorderLayoutConstraint) {
        super(theName);

        initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
    } /* Constructor CenterVerticallyPanel(String, boolean, String) */

    /**
     * Initializes the check-box to match the current attribute values.
     * If no AlignmentFactorVertical attribute is found, the state of the control
     * check-box is unchanged.  If this panel is immediately updating, this also
     * finishes initializing the designated GUI container.
     * 
     * @param theInfoHolder the print info holder object.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        AlignmentFactorVertical theAlignmentFactorAttribute = null;

        setPrintInfoHolder(theInfoHolder);
        // With no attribute present, the box keeps the state from
        // AlignmentFactorVertical.isDefaultCenterAlignment().
        theAlignmentFactorAttribute = (AlignmentFactorVertical) thePrintRequestAttributeSet.get(AlignmentFactorVertical.class);

        if (theAlignmentFactorAttribute != null) {
            getControlCheckBox().setSelected(theAlignmentFactorAttribute.isEqualValue(CENTERED_FACTOR));
        }

        // has no effect if the update flag is false
        initializeUpdatableContainer(theInfoHolder);
    } /* Method initializePrintOptions(PrintInfoHolder) */

    /**
     * Updates the appropriate {@link jpdf.attribute.AlignmentFactorVertical AlignmentFactorVertical}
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
        AlignmentFactorVertical theAlignmentFactorAttribute = null;
        float theInputAligmentFactor = NOT_CENTERED_FACTOR;

        if (getControlCheckBox().isSelected()) {
            theInputAligmentFactor = CENTERED_FACTOR;
        }

        theAlignmentFactorAttribute = (AlignmentFactorVertical) thePrintRequestAttributeSet.get(AlignmentFactorVertical.class);

        // Compared through isEqualValue; the attribute is replaced only when missing or holding a
        // different factor.
        if ((theAlignmentFactorAttribute == null) ||
            (! theAlignmentFactorAttribute.isEqualValue(theInputAligmentFactor))) {
            // Unchecking writes 0.0 rather than removing the attribute, so a vertical factor is
            // always present after an update.
            thePrintRequestAttributeSet.add(new AlignmentFactorVertical(theInputAligmentFactor));
        }

        // has no effect if the update flag is false
        updateUpdatableContainer(theInfoHolder);

        return true;
    } /* Method updatePrintOptions(PrintInfoHolder) */

    private void initializeContents(String theTitle, boolean isUpdatedImmediately,
                                    String theBorderLayoutConstraint) {
        // The starting state mirrors the attribute default so an untouched panel agrees with an
        // absent attribute.
        boolean isCheckboxSelected =
            AlignmentFactorVertical.isDefaultCenterAlignment();

        setLayout(new BorderLayout(7, 7));

        add(createControlCheckBox(theTitle, isUpdatedImmediately, isCheckboxSelected),
            theBorderLayoutConstraint);
    } /* Method initializeContents(String, boolean, String) */

} /* Class CenterVerticallyPanel */
