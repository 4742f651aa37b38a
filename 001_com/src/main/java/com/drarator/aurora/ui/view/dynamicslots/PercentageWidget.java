package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Edits a fraction as a percentage: the value 0.9 shows as 90 %, and 110 % entered gives 1.1.
 */
public class PercentageWidget extends NumberWidget {
    private static final long serialVersionUID = 1L;

    public PercentageWidget() {
        super(6, false, false);
        setType(new TypeMultiplicity("Double", false));
        add(new JLabel(" %"), BorderLayout.EAST);
    }

    /**
     * Shows the fraction as a percentage; null clears the field.
     */
    @Override
    public void setValue(Object value) {
        // Anything but a Number, null included, is still kept in _oldValue but shows as an empty
        // field.
        _oldValue = value;
        if (value instanceof Number) {
            _numberField.setNumber(((Number)value).doubleValue() * 100.0);
        } else {
            _numberField.setText("");
        }
    }

    /**
     * The entered percentage as a fraction, or null when the field is empty.
     */
    @Override
    public Object getValue() throws Exception {
        Number number = _numberField.getNumber();
        // Example: 12.5 entered gives 0.125. The division is in double, so a value shown and read
        // back may differ in the last bits.
        return (number == null) ? null : Double.valueOf(number.doubleValue() / 100.0);
    }
}
