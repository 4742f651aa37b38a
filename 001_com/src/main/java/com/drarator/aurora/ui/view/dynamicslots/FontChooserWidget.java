package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Editor widget for a {@link Font} value: a button showing the current font's name, drawn in that
 * font; a click opens a {@link FontChooserDialog}, and a confirmed choice becomes the value.
 */
public class FontChooserWidget extends EditorWidget {
    /**
     * The font on display, and the value; null shows the "Select" label in the inherited font.
     */
    private static final long serialVersionUID = 1L;

    protected Font _currentFont;

    protected JButton _button = new JButton("Select");

    public FontChooserWidget() {
        _button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                showFontDialog();
            }
        });

        setLayout(new MigLayout("insets 0", "[]"));
        add(_button);
    }

    public void setValue(Object o) {
        _currentFont = (Font)o;
        updateButton();

        // Records the baseline for change detection; setValue itself sends no change notification.
        _oldValue = _currentFont;
    }

    public Object getValue() {
        return _currentFont;
    }

    @Override
    public String getDisplayString() {
        return describe(_currentFont);
    }

    private void showFontDialog() {
        FontChooserDialog dialog = new FontChooserDialog(SwingUtilities.getWindowAncestor(this), "Select Font", true, _currentFont);
        dialog.setLocationRelativeTo(this);
        // The dialog is modal, so this returns once it was closed.
        dialog.setVisible(true);
        boolean approved = dialog.isApproved();
        Font sel = dialog.getSelectedFont();
        dialog.dispose();
        // Cancelling the dialog, or choosing the same font, causes no change notification.
        if (approved) {
            // A null selection is ignored even when approved, so the dialog can never clear the
            // font.
            if (sel != null && !sel.equals(_currentFont)) {
                _currentFont = sel;
                updateButton();
                tryValueChanged();
            }
        }
    }

    private void updateButton() {
        if (_currentFont == null) {
            _button.setText("Select");
            // A null font makes the button take its parent's font again.
            _button.setFont(null);
        } else {
            _button.setText(describe(_currentFont));
            _button.setFont(_currentFont);
        }
    }

    private static String describe(Font font) {
        if (font == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(font.getFamily());
        if (font.isBold()) {
            sb.append(" Bold");
        }
        if (font.isItalic()) {
            sb.append(" Italic");
        }
        // For example, a bold 12-point Dialog font gives "Dialog Bold 12"; null gives the empty
        // string.
        return sb.append(' ').append(font.getSize()).toString();
    }

    public void setEditable(boolean editable) {
        _button.setEnabled(editable);
    }

    public boolean shouldShow() {
        return true;
    }

    public JComponent getFirstComponentToFocus() {
        return _button;
    }
}
