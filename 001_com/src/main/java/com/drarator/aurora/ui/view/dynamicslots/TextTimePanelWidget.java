/*
 * Edits a time stored as a Double through a TimeTextField, scaling by getConversionFactor in both
 * directions. A subclass that overrides the factor displays the stored value times the factor and
 * stores the entered value divided by it. With a factor of 60, a stored 2.0 shows as 120, and an
 * entry of 90 is returned as 1.5. The base factor of 1.0 leaves values unchanged.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.TimeTextField;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * A panel for entering a time into a text-field.
 */
public class TextTimePanelWidget extends EditorWidget
{
    /**
     * Constructs a new TextTimePanelWidget.
     */
    public TextTimePanelWidget()
    {
        setLayout(new BorderLayout());
        add(_timeField, BorderLayout.CENTER);
        _timeField.addFocusListener(this);
    }

    
    public void setValue(Object o)
    {
        Double value = (Double) o;
        // Null and negative values both clear the field; any value that is not a Double fails at
        // the cast.
        if (value == null || value < 0) {
            _timeField.setText("");
        }
        else {
            value *= getConversionFactor();
            _timeField.formatAndSetText(value);
        }
    }

    /**
     * Get the amount we need to multiply our input value to arrive at our
     * underlying value.
     */
    protected double getConversionFactor() {
        return 1.0;
    }


    public Object getValue() throws Exception
    {
        // A null result from the time field is passed through unscaled, so an empty field gives
        // null.
        Double newVal = _timeField.getValue();
        if (newVal == null) {
            return newVal;
        }
        return newVal / getConversionFactor();
    }

    public void setEditable(boolean editable)
    {
        // The background colour marks the editable state, since changing editability alone does
        // not change it.
        _timeField.setBackground(editable ? GuiUtil.COLOR_ENABLED
                : GuiUtil.COLOR_DISABLED);
        _timeField.setEditable(editable);
        repaint();
    }
    
    public boolean shouldShow()
    {
        return true;
    }

    public JComponent getFirstComponentToFocus()
    {
        return _timeField;
    }

    protected TimeTextField _timeField = new TimeTextField(10000);
}
