package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Picks one of the options of an Enumeration type from a combo box. The options come from the
 * type constraint (see {@link EnumerationParser}); subclasses may supply them otherwise. A value
 * that is not among the options is still shown, and with manual entry accepted the user may type
 * any value.
 */
public class EnumerationWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;

    protected JComboBox<Object> _comboBox = new JComboBox<Object>();
    private boolean _manualEntryAccepted = true;
    /**
     * True while the widget changes the combo box itself, so the action events this causes are not
     * reported as value changes.
     */
    private boolean _settingValue = false;

    public EnumerationWidget() {
        setLayout(new BorderLayout());
        add(_comboBox, BorderLayout.CENTER);
        _comboBox.addFocusListener(this);
        // Focus is also watched on the editor component, because an editable combo box hands focus
        // to its editor.
        _comboBox.getEditor().getEditorComponent().addFocusListener(this);
        _comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selecting an option commits it at once; programmatic changes do not.
                if (!_settingValue) {
                    tryValueChanged();
                }
            }
        });
    }

    /**
     * Whether values other than the options may be typed in.
     */
    public void setManualEntryAccepted(boolean accepted) {
        _manualEntryAccepted = accepted;
        // The combo box only becomes editable while it is enabled, which keeps this consistent
        // with setEditable.
        _comboBox.setEditable(accepted && _comboBox.isEnabled());
    }

    public boolean isManualEntryAccepted() {
        return _manualEntryAccepted;
    }

    /**
     * The combo box showing the options, for callers that place it themselves.
     */
    public JComboBox<Object> getComboBox() {
        return _comboBox;
    }

    /**
     * Fills the combo box with the options of the constraint, keeping the current value.
     */
    @Override
    protected void setConstraint(String constraint) {
        // The selection is read before removeAllItems clears it, and selected again once the new
        // options are in.
        Object current = _comboBox.getSelectedItem();
        _settingValue = true;
        try {
            _comboBox.removeAllItems();
            String[] options = getEnumerationOptions(constraint);
            // Subclasses may return null, which leaves the combo box empty.
            if (options != null) {
                for (String option : options) {
                    _comboBox.addItem(option);
                }
            }
            selectValue(current);
        } finally {
            _settingValue = false;
        }
    }

    /**
     * The options for the constraint.
     */
    protected String[] getEnumerationOptions(String constraint) {
        return EnumerationParser.getEnumerationOptions(constraint);
    }

    @Override
    public void setValue(Object value) {
        // The given value becomes the baseline that later edits are compared against.
        _oldValue = value;
        _settingValue = true;
        try {
            selectValue(value);
        } finally {
            _settingValue = false;
        }
    }

    private void selectValue(Object value) {
        if (value == null) {
            // Index -1 clears the selection.
            _comboBox.setSelectedIndex(-1);
            return;
        }
        for (int i = 0; i < _comboBox.getItemCount(); i++) {
            if (value.equals(_comboBox.getItemAt(i))) {
                _comboBox.setSelectedIndex(i);
                return;
            }
        }
        // Values outside the options are shown as they are.
        _comboBox.addItem(value);
        _comboBox.setSelectedItem(value);
    }

    /**
     * The selected (or typed) value; null when nothing is selected. Typed text is trimmed.
     */
    @Override
    public Object getValue() throws Exception {
        // In an editable combo box the editor holds typed text that is not yet selected, so it is
        // read instead of the selection.
        Object value = _comboBox.isEditable() ? _comboBox.getEditor().getItem() : _comboBox.getSelectedItem();
        if (value instanceof String) {
            String text = ((String)value).trim();
            // Blank text reads as no value.
            return text.isEmpty() ? null : text;
        }
        return value;
    }

    @Override
    public void setEditable(boolean editable) {
        _comboBox.setEnabled(editable);
        _comboBox.setEditable(editable && _manualEntryAccepted);
        _comboBox.setBackground(editable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _comboBox;
    }
}
