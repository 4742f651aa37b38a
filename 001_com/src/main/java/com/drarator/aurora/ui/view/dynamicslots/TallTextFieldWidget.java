/*
 * Shows a five-row, twenty-column word-wrapping text area in a scroll pane that scrolls only
 * vertically, and passes the area's focus events to the EditorWidget base. setValue turns null
 * into an empty string, records the text as the old value and displays it. getValue returns
 * whatever the area holds now, and setEditable changes both the editability and the background
 * colour.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Like TextFieldWidget, except it gives the user an area of text to write in
 * rather than one line.
 */
public class TallTextFieldWidget extends EditorWidget {

    /**
     * Constructs a new TallTextFieldWidget.
     */
    public TallTextFieldWidget() {
        _textField.setLineWrap(true);
        _textField.setWrapStyleWord(true);
        _textField.setFont(GuiUtil.DEFAULT_FONT);
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(_textField);
        // Lines wrap at word boundaries, so horizontal scrolling is never needed; a vertical bar
        // appears only when the text is taller than the view.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane, BorderLayout.CENTER);
        // The widget is its own focus listener, which hands focus changes in the text area to the
        // EditorWidget base.
        _textField.addFocusListener(this);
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
        // Any object is shown through toString, so a non-string value becomes its text form, and
        // null becomes the empty string.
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
     * Five rows and twenty columns set the area's starting preferred size; setTextFieldWidth
     * changes only the column count.
     */
    protected JTextArea _textField = new JTextArea(5, 20);
}
