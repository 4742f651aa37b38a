package jpdf.gui.controller;

import java.awt.Color;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.BackgroundColor;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * <code>PrintOptionsControllerPanel</code> supplying a controller for the
 * {@link BackgroundColor jpdf.attribute.BackgroundColor} print
 * attribute.
 */
public class BackgroundColorPopupPanel
    extends AbstractColorPopupPanel {

    /**
     * Same as {@link #BackgroundColorPopupPanel(String, boolean)}, but passes
     * "Color" or "Background Color" as the <code>theName</code> parameter.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link BackgroundColor jpdf.attribute.BackgroundColor}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     *
     * @param isToUseShortTitle if <code>true</code>, the title "Color" is used as
     *                          the name of this panel; if <code>false</code>, "Background
     *                          Color" is used.
     */
    public BackgroundColorPopupPanel(boolean isUpdatedImmediately,
                                     boolean isToUseShortTitle) {
        // White is the starting color when the attribute set holds no BackgroundColor.
        super(isToUseShortTitle ? "Color" : "Background Color",
              isUpdatedImmediately, Color.WHITE);
    } /* Constructor BackgroundColorPopupPanel(boolean, boolean) */

    /**
     * Same as {@link #BackgroundColorPopupPanel(String, boolean)}, but sets "Color"
     * or "Background Color" as the <code>theName</code> parameter after it has
     * been localized.
     *
     * @param theLocale the locale; not used by this constructor.
     *
     * @param isUpdatedImmediately if <code>true</code>,
     *                             {@link PrintInfoHolder#updatePrintOptions(String)} will
     *                             be invoked and passed this object's name as a parameter when
     *                             this controller object handles an
     *                             {@link BackgroundColor jpdf.attribute.BackgroundColor}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     *
     * @param isToUseShortTitle if <code>true</code>, the title "Color" is used as
     *                          the name of this panel; if <code>false</code>, "Background
     *                          Color" is used.
     */
    public BackgroundColorPopupPanel(Locale theLocale,
                                     boolean isUpdatedImmediately, boolean isToUseShortTitle) {
        // The locale argument is ignored; both title keys are looked up through
        // ResourceAdministrator.
        super((isToUseShortTitle ? ResourceAdministrator.getLocalizedString("color") :
               ResourceAdministrator.getLocalizedString("backgroundColor")),
              isUpdatedImmediately, Color.WHITE);
    } /* Constructor BackgroundColorPopupPanel(Locale, boolean, boolean) */

    /**
     * Creates the panel with the given name and <code>Color.WHITE</code>
     * as its initial color.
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
     *                             {@link BackgroundColor jpdf.attribute.BackgroundColor}
     *                             {@link PrintAttributeSelectionEvent PrintAttributeSelectionEvent}.
     */
    public BackgroundColorPopupPanel(String theName, boolean isUpdatedImmediately) {
        super(theName, isUpdatedImmediately, Color.WHITE);
    } /* Constructor BackgroundColorPopupPanel(String, boolean) */

    /**
     * Initializes the color popup control to match the background color
     * value in the print attribute set.  If no BackgroundColor print
     * attribute is found, the color popup control is left unchanged.
     *
     * @param theInfoHolder the print info holder object.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet theAttributeSet =  theInfoHolder.getAttributeSet();
        BackgroundColor theColorAttribute = null;

        Color theColor = null;

        // The holder is stored before the container is set up so that later immediate updates can
        // use it.
        setPrintInfoHolder(theInfoHolder);
        theColorAttribute = (BackgroundColor) theAttributeSet.get(BackgroundColor.class);

        // When the set has no BackgroundColor, the popup keeps its current color, white on first
        // use.
        if (theColorAttribute != null) {
            theColor = theColorAttribute.getValue();
            getColorPopupPanel().selectColor(theColor, true);
        }

        // has no effect if the update flag is false
        initializeUpdatableContainer(theInfoHolder);
    } /* Method initializePrintOptions(PrintInfoHolder) */

    /**
     * Sets the background color attribute in the given print attribute set to
     * match the current value of the color popup control.
     * If the selected color is the same as that stored in the attribute
     * set, no update is performed.
     *
     * @param theInfoHolder the print info holder object.
     *
     * @return <code>true</code>.
     */
    @Override
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet theAttributeSet =  theInfoHolder.getAttributeSet();
        BackgroundColor theColorAttribute = null;
        Color theSelectedColor = getColorPopupPanel().getSelectedColor();

        theColorAttribute = (BackgroundColor) theAttributeSet.get(BackgroundColor.class);

        // The attribute is added when absent or when its color differs by equals; an identical
        // color is left in place to avoid a needless change.
        if ((theColorAttribute == null) ||
            (! theSelectedColor.equals(theColorAttribute.getValue()))) {
            theAttributeSet.add(new BackgroundColor(theSelectedColor));
        }

        // has no effect if the update flag is false
        updateUpdatableContainer(theInfoHolder);

        return true;
    } /* Method updatePrintOptions(PrintInfoHolder) */

} /* Class BackgroundColorPopupPanel */
