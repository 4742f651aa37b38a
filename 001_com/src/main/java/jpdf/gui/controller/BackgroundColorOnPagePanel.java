package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.BackgroundColorOnPage;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * <code>PrintOptionsControllerPanel</code> supplying a controller for the
 * {@link BackgroundColorOnPage jpdf.attribute.BackgroundColorOnPage} print
 * attribute.  The {@link #updatePrintOptions(PrintInfoHolder) updatePrintOptions}
 * method always returns <code>true</code> for this object.
 * The attribute is set to true or false, depending on the state of the check-box.
 */
public class BackgroundColorOnPagePanel
    extends AbstractImmediateUpdateCheckBoxPanel {

    /**
     * Same as {@link #BackgroundColorOnPagePanel(String, boolean, String)}, but passes
     * "Background Color On Page" as the <code>theName</code> parameter, and
     * {@link BorderLayout#CENTER BorderLayout.CENTER} as the border layout constraint.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link BackgroundColorOnPage jpdf.attribute.BackgroundColorOnPage}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public BackgroundColorOnPagePanel(boolean isUpdatedImmediately) {
        // The fixed English name is also the check-box text and the name this panel reports.
        this("Background Color On Page", isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor BackgroundColorOnPagePanel(boolean) */

    /**
     * Same as {@link #BackgroundColorOnPagePanel(String, boolean, String)}, but passes
     * the localized "backgroundColorOnPage" string as the <code>theName</code> parameter, and
     * {@link BorderLayout#CENTER BorderLayout.CENTER} as the border layout constraint.
     *
     * @param theLocale the locale; not used by this constructor.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link BackgroundColorOnPage jpdf.attribute.BackgroundColorOnPage}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public BackgroundColorOnPagePanel(Locale theLocale,
                                      boolean isUpdatedImmediately) {

        // The locale argument is ignored; the lookup is left to ResourceAdministrator.
        this(ResourceAdministrator.getLocalizedString("backgroundColorOnPage"),
             isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor BackgroundColorOnPagePanel(Locale, boolean) */

    /**
     * Same as {@link #BackgroundColorOnPagePanel(String, boolean, String)}, but passes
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
     *                             {@link BackgroundColorOnPage jpdf.attribute.BackgroundColorOnPage}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public BackgroundColorOnPagePanel(String theName,
                                      boolean isUpdatedImmediately) {
        this(theName, isUpdatedImmediately, BorderLayout.CENTER);
    } /* Constructor BackgroundColorOnPagePanel(String, boolean) */

    /**
     * Same as {@link #BackgroundColorOnPagePanel(String, boolean)}, but sets
     * the <code>borderLayoutConstraint</code> for this panel's layout.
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
     *                             {@link BackgroundColorOnPage jpdf.attribute.BackgroundColorOnPage}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     *
     * @param theBorderLayoutConstraint the border layout constraint for this panel.
     */
    public BackgroundColorOnPagePanel(String theName, boolean isUpdatedImmediately,
                                      String theBorderLayoutConstraint) {
        // The superclass receives the name before the check-box exists, so it cannot depend on
        // panel contents.
        super(theName);

        initializeContents(theName, isUpdatedImmediately, theBorderLayoutConstraint);
    } /* Constructor BackgroundColorOnPagePanel(String, boolean, String) */

    /**
     * Initializes the check-box to match the current attribute values.
     * If no BackgroundColorOnPage attribute is found, the state of the control
     * check-box is unchanged.  If this panel is immediately updating,
     * finishes initializing the designated GUI container.
     *
     * @param theInfoHolder the print info holder object.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
        // Unlike the text and banner panels, this stores the holder first, so immediate updates
        // can reach it later.
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        BackgroundColorOnPage theBackgroundAttribute = null;

        setPrintInfoHolder(theInfoHolder);

        theBackgroundAttribute = (BackgroundColorOnPage) thePrintRequestAttributeSet.get(BackgroundColorOnPage.class);

        // With no attribute in the set, the check-box keeps the default from
        // BackgroundColorOnPage.getDefaultValue().
        if (theBackgroundAttribute != null) {
            getControlCheckBox().setSelected(theBackgroundAttribute.equals(BackgroundColorOnPage.TRUE));
        }

        // has no effect if the update flag is false
        initializeUpdatableContainer(theInfoHolder);
    } /* Method initializePrintOptions(PrintInfoHolder) */

    /**
     * Updates the appropriate {@link BackgroundColorOnPage BackgroundColorOnPage}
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

        // Always writes TRUE or FALSE, never removes the attribute, so after an update the set
        // always holds one of them.
        thePrintRequestAttributeSet.add((getControlCheckBox().isSelected() ?
                                         BackgroundColorOnPage.TRUE : BackgroundColorOnPage.FALSE));

        // has no effect if the update flag is false
        updateUpdatableContainer(theInfoHolder);

        return true;
    } /* Method updatePrintOptions(PrintInfoHolder) */

    private void initializeContents(String theTitle, boolean isUpdatedImmediately,
                                    String theBorderLayoutConstraint) {

        // The 7-pixel gaps match the other check-box panels in this package.
        setLayout(new BorderLayout(7, 7));

        // the title is used as the check-box text
        add(createControlCheckBox(theTitle, isUpdatedImmediately,
                                  BackgroundColorOnPage.getDefaultValue()), theBorderLayoutConstraint);
    } /* Method initializeContents(String, boolean, String) */

} /* Class BackgroundColorOnPagePanel */
