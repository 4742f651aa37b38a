package com.drarator.aurora.ui.view.dynamicslots;

/**
 * Subject type Widget that accepts whole numbers only and returns them as Integers.
 */
public class IntegerFieldWidget extends NumberWidget {
    private static final long serialVersionUID = 1L;

    /**
     * With limitRangeToNonNegative, negative numbers are rejected.
     */
    public IntegerFieldWidget(int columns, boolean limitRangeToNonNegative) {
        super(columns, false, true);
        setType(new TypeMultiplicity("Integer", false));
        if (limitRangeToNonNegative) {
            // Minimum 0 with no maximum; the true flag keeps the field to whole numbers.
            setConstraint(true, 0.0, null);
        }
    }

    public IntegerFieldWidget() {
        // Unlike the other constructor, this sets no Integer type and no range.
        super(12, false, true);
    }

    @Override
    public Object getValue() throws Exception {
        return getInteger();
    }

    /**
     * The number in the field as an Integer, or null when the field is empty.
     */
    protected Integer getInteger() {
        Number number = _numberField.getNumber();
        // intValue narrows the field's number to an int, dropping any fraction.
        return (number == null) ? null : Integer.valueOf(number.intValue());
    }
}
