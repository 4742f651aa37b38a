/*
 * Binds one JTextField to a single text-valued print attribute category chosen at construction.
 * The constructor rejects categories that are not TextSyntax subclasses, then builds the field and
 * hands it to the layout factory with the label. initializePrintOptions fills the field from the
 * request attribute set, falling back to the selected print service's default. updatePrintOptions
 * writes the field back, removing the attribute when the text is blank and otherwise adding a
 * subclass-built attribute only when the text differs.
 */
package jpdf.gui.controller;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.TextSyntax;
import javax.swing.JTextField;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.component.PrintComponentFactory;

/**
 * The parent class for all <code>PrintOptionsControllerPanel</code>s that
 * utilize a single text input field.
 */
public abstract class AbstractTextInputPanel
    extends AbstractPrintOptionsControllerPanel {

    public static final int DEFAULT_FIELD_COLUMNS = 20;

    private JTextField textInputField = null;
    private Class attributeCategory = null;

    public AbstractTextInputPanel(String theLabelText, int theLabelWidth,
                                  Class theAttributeCategory,
                                  int theTextFieldColumns) {
        super(theLabelText);

        // The check runs before anything is stored, so a bad category fails at construction with
        // IllegalArgumentException rather than later with ClassCastException in the getters'
        // casts.
        if (! TextSyntax.class.isAssignableFrom(theAttributeCategory)) {
            String theMsg = new StringBuilder("Invalid Attribute Category: ")
                .append(theAttributeCategory.getName())
                .append("\n")
                .append("The Attribute Category must be a subclass of ")
                .append("javax.print.attribute.TextSyntax.")
                .toString();
            throw new IllegalArgumentException(theMsg);
        }
        attributeCategory = theAttributeCategory;

        // createTextInputField also stores the field, so getTextInputField returns non-null only
        // after this call.
        PrintComponentFactory.arrangeLabeledComponentContents(this,
                                                              theLabelText, theLabelWidth,
                                                              createTextInputField(theTextFieldColumns), 4);
    }

    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
        JTextField theTextField = null;
        String theValue = getAttributeValue(theInfoHolder.getAttributeSet(),
                theInfoHolder.getSelectedPrintService());

        // With neither a request value nor a service default, the field keeps whatever text it
        // already had.
        if (theValue != null) {
            theTextField = getTextInputField();
            theTextField.setText(theValue);
            // causes the beginning of the text to be displayed
            theTextField.setCaretPosition(0);
        }
    } /* Method initializePrintOptions(PrintInfoHolder) */

    @Override
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        String theInputValue = getTextInputField().getText();
        String theAttributeValue = null;

        // Whitespace-only input counts as empty: "   " trims to "" and removes the category from
        // the request set.
        if (theInputValue.trim().equals("")) {
            thePrintRequestAttributeSet.remove(getAttributeCategory());
        } else {
            // The comparison is against the request set only, not the service default, so text
            // equal to the default is still added explicitly. It uses the untrimmed input: " A"
            // differs from a stored "A", and " A" is stored as typed.
            theAttributeValue = getAttributeValue(thePrintRequestAttributeSet);

            if (! theInputValue.equals(theAttributeValue)) {
                // Adding replaces any attribute of the same category already in the set. The cast
                // requires the subclass's TextSyntax to also implement Attribute.
                thePrintRequestAttributeSet.add((Attribute) createAttribute(theInputValue));
            }
        }

        return true;
    }

    /**
     * Subclasses build the attribute for the entered text; updatePrintOptions adds the result to
     * the request set.
     */
    protected abstract TextSyntax createAttribute(String theInputValue);

    protected Class getAttributeCategory() {
        return attributeCategory;
    }

    protected String getAttributeValue(PrintRequestAttributeSet thePrintRequestAttributeSet) {
        TextSyntax theAttribute = null;
        String theValue = null;

        theAttribute = (TextSyntax) thePrintRequestAttributeSet.get(getAttributeCategory());
        if (theAttribute != null) {
            theValue = theAttribute.getValue();
        }

        return theValue;
    }

    /**
     * The service's default is consulted only when the request set has no value for the category.
     */
    protected String getAttributeValue(PrintRequestAttributeSet thePrintRequestAttributeSet,
                                       PrintService thePrintService) {
        TextSyntax theAttribute = null;
        String theValue = null;
        Class theCategory = getAttributeCategory();

        theAttribute = (TextSyntax) thePrintRequestAttributeSet.get(theCategory);
        if (theAttribute == null) {
            theAttribute = (TextSyntax) thePrintService.getDefaultAttributeValue(theCategory);
        }
        if (theAttribute != null) {
            theValue = theAttribute.getValue();
        }

        return theValue;
    }

    protected JTextField getTextInputField() {
        return textInputField;
    }

    private JTextField createTextInputField(int theTextFieldColumns) {
        textInputField = new JTextField(theTextFieldColumns);
        return textInputField;
    }

} /* Class AbstractTextInputPanel */
