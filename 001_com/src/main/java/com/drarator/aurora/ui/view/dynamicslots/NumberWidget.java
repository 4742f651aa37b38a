package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Wraps a {@link NumberField} so a number can be edited in the {@link DynamicSlotEditor}.
 * Subclasses decide which Number type getValue returns. A type constraint of the form "min;max"
 * (either part may be empty) limits the accepted range.
 */
public class NumberWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;

    protected NumberField _numberField;
    private final boolean _integersOnly;

    public NumberWidget(int columns, boolean columnLimit, boolean integersOnly) {
        _integersOnly = integersOnly;
        _numberField = new NumberField(columns, columnLimit, integersOnly);
        _numberField.addFocusListener(this);
        // Enter commits at once rather than waiting for focus loss.
        _numberField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tryValueChanged();
            }
        });
        // Runs from the superclass constructor, so an override of initGraphics runs before the
        // subclass's own fields are initialised.
        initGraphics();
    }

    /**
     * Lays out the widget; called by the constructor. By default the number field fills it.
     */
    protected void initGraphics() {
        setLayout(new BorderLayout());
        add(_numberField, BorderLayout.CENTER);
    }

    /**
     * Shows the number; null (or a value that is not a Number) clears the field.
     */
    @Override
    public void setValue(Object value) {
        // The baseline is stored as given, even when it is not a Number.
        _oldValue = value;
        if (value instanceof Number) {
            _numberField.setNumber((Number)value);
        } else {
            _numberField.setText("");
        }
    }

    /**
     * The number in the field, or null when it is empty or unreadable.
     */
    @Override
    public Object getValue() throws Exception {
        return _numberField.getNumber();
    }

    /**
     * Limits the field to the given range; integersOnly restricts it to whole numbers.
     */
    public void setConstraint(boolean integersOnly, Double min, Double max) {
        _numberField.setConstraint(integersOnly, min, max);
    }

    @Override
    protected void setConstraint(String constraint) {
        Double min = null;
        Double max = null;
        if (constraint != null) {
            // Limit -1 keeps trailing empty parts. "5;" gives min 5 and no max, ";10" gives max 10
            // only, "5" gives min 5 only, and "" gives no bounds.
            String[] bounds = constraint.split(";", -1);
            min = parseBound(bounds[0]);
            max = bounds.length > 1 ? parseBound(bounds[1]) : null;
        }
        // The integer restriction chosen at construction is kept whatever the constraint says.
        setConstraint(_integersOnly, min, max);
    }

    private static Double parseBound(String bound) {
        try {
            // An empty or unreadable bound counts as no bound rather than failing.
            return bound.trim().isEmpty() ? null : Double.valueOf(bound.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling this panel does not disable the field inside it, so the field is disabled too.
        _numberField.setEnabled(enabled);
    }

    @Override
    public void setEditable(boolean editable) {
        _numberField.setBackground(editable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
        _numberField.setEditable(editable);
        repaint();
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _numberField;
    }
}
