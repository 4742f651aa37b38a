/*
 * An hour-duration widget that uses a DoubleFieldWidget as its duration field and leaves
 * tryValueChanged empty. setValue shows the display-converted value, records it as the old value
 * and refreshes the label; a null value clears both the field and the label panel.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.DoubleFieldWidget;

import javax.swing.JComponent;

public class HourDurationWidgetNegPermitted extends BoeingHourDurationWidget {
    @Override
    protected Double getMinimum() {
        return Double.MIN_VALUE;
    }

    @Override
    protected JComponent createDurationWidget(int columns) {
        DoubleFieldWidget dayField =
            new DoubleFieldWidget(columns, false);
        getMinimum();
        // The field reports its changes to this widget.
        dayField.setValueChangeListener(this);
        _dayField = dayField;
        return _dayField;
    }

    @Override
    /**
     * Dont do anything here.
     */
    public void tryValueChanged() {}

    @Override
    public void setValue(Object o) {
        // Clearing the field first leaves it empty when the value is null.
        _dayField.setValue(null);

        if (o != null) {
            Double value = (Double) o;
            value = convertToDisplayValue(value);
            _dayField.setValue(value);
            // The old value is the converted display value, not the raw argument.
            _oldValue = value;
            setLabel();
        }
        else {
            _labelPanel.removeAll();
        }
    }
}
