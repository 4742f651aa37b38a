/*
 * Wraps a single-line, twenty-column text field that fills the widget, passing enablement,
 * editability and focus events through to it. Values are shown through toString, with null as the
 * empty string, and getValue returns the current text unchanged. Pressing Enter runs
 * tryValueChanged only after addActionListener has been called.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Wraps a JTextField so it can be used in the {@link DynamicSlotEditor}
 */
public class TextFieldWidget extends EditorWidget {

    /**
     * Constructs a new TextFieldWidget.
     */
    public TextFieldWidget() {
        setLayout(new BorderLayout());
        add(_textField, BorderLayout.CENTER);
        _textField.addFocusListener(this);
    }

    /**
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the panel does not disable its child, so the text field is updated as well.
        super.setEnabled(enabled);
        _textField.setEnabled(enabled);
    }

    /**
     * Set the text box width to a number of columns.
     */
    public void setTextFieldWidth(int columns) {
        _textField.setColumns(columns);
    }

    @Override
    public void setValue(Object o) {
        if (o == null) {
            o = "";
        }
        // The old value is stored as the displayed string, so it can later be compared with the
        // text getValue returns.
        _oldValue = o.toString();
        _textField.setText((String) _oldValue);
    }

    @Override
    public Object getValue() throws Exception {
        return _textField.getText();
    }

    @Override
    public void setEditable(boolean editable) {
        // The background colour marks the editable state, since changing editability alone does
        // not change it.
        _textField.setBackground(editable ? GuiUtil.COLOR_ENABLED
                : GuiUtil.COLOR_DISABLED);
        _textField.setEditable(editable);
        repaint();
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _textField;
    }

    /**
     * Each call registers another listener, so calling it twice runs tryValueChanged twice for a
     * single Enter.
     */
    public void addActionListener() {
        _textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tryValueChanged();
            }
        });
    }

    /**
     * Twenty columns sets the starting preferred width; setTextFieldWidth replaces it.
     */
    protected JTextField _textField = new JTextField(20);
}
