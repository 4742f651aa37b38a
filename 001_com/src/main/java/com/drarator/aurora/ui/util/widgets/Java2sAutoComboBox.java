package com.drarator.aurora.ui.util.widgets;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * An editable combo box that completes what the user types: after each keystroke the first item
 * whose text starts with the typed text (ignoring case) is selected, and its remaining characters
 * are filled in and highlighted, so typing on replaces them. The completed text becomes the
 * selected item when the edit is committed (Enter or focus loss), as in any editable combo box.
 */
public class Java2sAutoComboBox extends JComboBox<Object> {
    private static final long serialVersionUID = 1L;

    private final List<Object> _items = new ArrayList<Object>();
    /** When true, only text that starts an item may be typed. */
    private boolean _strict;
    private final JTextComponent _textEditor;

    public Java2sAutoComboBox() {
        setEditable(true);
        // The completing document replaces the editor's own, so every edit, typed or pasted, goes
        // through insertString below.
        _textEditor = (JTextComponent) getEditor().getEditorComponent();
        _textEditor.setDocument(new AutoCompleteDocument());
    }

    /**
     * Replaces the items offered.
     *
     * @param items the items, shown by their toString
     * @param strict whether typing is limited to text that starts one of the items; otherwise any
     *            text may be entered
     */
    public void setContent(List<?> items, boolean strict) {
        // Taken before the model is replaced, because the new model selects its first item.
        Object current = getSelectedItem();
        _items.clear();
        if (items != null) {
            _items.addAll(items);
        }
        _strict = strict;
        setModel(new DefaultComboBoxModel<Object>(_items.toArray()));
        // The model change selects the first item: keep what was being edited instead.
        setSelectedItem(current);
    }

    /**
     * Returns the item whose text is the given text, else the first item whose text starts with it
     * (ignoring case), or null. Preferring the exact match keeps a text set by selecting an item
     * from being completed to a longer item.
     */
    private Object findMatch(String prefix) {
        // An exact, case-sensitive match is tried first. Null items are skipped in both passes.
        for (Object item : _items) {
            if (item != null && item.toString().equals(prefix)) {
                return item;
            }
        }
        // Lowercased with the default locale.
        String lower = prefix.toLowerCase();
        for (Object item : _items) {
            if (item != null && item.toString().toLowerCase().startsWith(lower)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Document of the editor field; completes each insertion to the first matching item.
     */
    private class AutoCompleteDocument extends PlainDocument {
        private static final long serialVersionUID = 1L;

        /** Set while the document is changed by the completion itself. */
        private boolean _updating;

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            // Edits made by the completion itself, and empty inserts, pass through unchanged.
            if (_updating || str == null || str.isEmpty()) {
                super.insertString(offs, str, a);
                return;
            }
            super.insertString(offs, str, a);
            // The whole text is matched, not just the insertion, so an insertion in the middle
            // counts too.
            String typed = getText(0, getLength());
            Object match = findMatch(typed);
            if (match == null) {
                if (_strict) {
                    // Not the start of any item: take the insertion back.
                    super.remove(offs, str.length());
                    Toolkit.getDefaultToolkit().beep();
                }
                return;
            }
            String matchText = match.toString();
            // Marks the next edits as made by the completion. It is reset even if an edit fails.
            _updating = true;
            try {
                // The item's text replaces the typed text, so the item's case wins. Typing "ab"
                // against the item "Abcd" gives "Abcd".
                super.remove(0, getLength());
                super.insertString(0, matchText, a);
            } finally {
                _updating = false;
            }
            // This is the end of the insertion, capped to the text length. For "b" typed at offset
            // 1 into "Abcd", caret 2 to 4 selects "cd", so further typing replaces it.
            int caret = Math.min(offs + str.length(), matchText.length());
            _textEditor.setCaretPosition(matchText.length());
            _textEditor.moveCaretPosition(caret);
        }
    }
}
