package com.drarator.aurora.ui.view.dynamicslots;

/**
 * Subject type Widget that coerces numbers entered to decimal (Double as opposed to Integer)
 */
public class DoubleFieldWidget extends NumberWidget {
    public DoubleFieldWidget(int columns, boolean columnLimit) {
        super(columns, columnLimit, false);

        // Only this constructor sets the "Double" type. The no-arg constructor keeps the parent's
        // type.
        TypeMultiplicity editableDouble = new TypeMultiplicity("Double", false);
        setType(editableDouble);
    }

    public DoubleFieldWidget() {
        super(12, false, false);
    }

    @Override
    public Object getValue() throws Exception {
        return getDouble();
    }

    protected Double getDouble() {
        Number number = _numberField.getNumber();

        // A blank field gives null, and any other number is widened to Double.
        return (number == null) ? null : new Double(number.doubleValue());
    }
}
