package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.helpers.IdMousingListener;
import com.drarator.aurora.ui.view.helpers.IdMousingRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read-only display of explanation lines, one per line of a text pane. Element ids written as
 * {@code <idN>} in a line are shown as the element's name in link style; clicking one navigates to
 * the element, right-clicking offers the navigation menu (see {@link IdMousingListener}).
 */
public class ExplanationListWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ExplanationListWidget.class);

    private final JTextPane _textPane = new JTextPane();
    private final IdMousingRenderer _renderer = new IdMousingRenderer();
    /**
     * Replaced by setValue, never changed in place.
     */
    private List<String> _lines = new ArrayList<String>();

    public ExplanationListWidget() {
        _textPane.setEditable(false);
        _textPane.setOpaque(false);
        IdMousingListener listener = new IdMousingListener();
        _textPane.addMouseListener(listener);
        _textPane.addMouseMotionListener(listener);

        setLayout(new BorderLayout());
        add(_textPane, BorderLayout.CENTER);
    }

    /**
     * Shows the given lines: a collection gives one line per item (by toString), any other value a
     * single line, null nothing.
     */
    @Override
    public void setValue(Object value) {
        List<String> lines = new ArrayList<String>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                // A null item becomes an empty line, so there is one line per item.
                lines.add(item == null ? "" : item.toString());
            }
        } else if (value != null) {
            lines.add(value.toString());
        }
        _lines = lines;
        // The baseline has the same form as getValue, a list of strings.
        _oldValue = new ArrayList<String>(lines);
        render();
    }

    private void render() {
        StyledDocument document = _textPane.getStyledDocument();
        // "default" is the style every JTextPane document starts with; the hyperlink style is
        // derived from it once and then reused.
        Style defaultStyle = _textPane.getStyle("default");
        Style hyperlinkStyle = _textPane.getStyle("hyperlink");
        if (hyperlinkStyle == null) {
            hyperlinkStyle = _textPane.addStyle("hyperlink", defaultStyle);
            StyleConstants.setForeground(hyperlinkStyle, Color.BLUE);
            StyleConstants.setUnderline(hyperlinkStyle, true);
        }
        try {
            // Each render clears the document and rebuilds every line.
            document.remove(0, document.getLength());
            for (int i = 0; i < _lines.size(); i++) {
                // Newlines go between lines only, so none follows the last line.
                if (i > 0) {
                    document.insertString(document.getLength(), "\n", defaultStyle);
                }
                _renderer.addLine(document, defaultStyle, hyperlinkStyle, _lines.get(i));
            }
        } catch (BadLocationException e) {
            LOGGER.error("Unexpected exception", e);
        }
        // The caret is put back at the start so the pane shows the first line and not the end of
        // the text.
        _textPane.setCaretPosition(0);
    }

    /** Returns the lines shown, as a list of strings. */
    @Override
    public Object getValue() {
        return new ArrayList<String>(_lines);
    }

    @Override
    public String getDisplayString() {
        // Returns the rendered text, so ids appear as they are shown, not as their raw form.
        return _textPane.getText();
    }

    /** The explanation is never edited; the flag is ignored. */
    @Override
    public void setEditable(boolean editable) {
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    /** Returns the text pane that shows the lines. */
    @Override
    public JComponent getFirstComponentToFocus() {
        return _textPane;
    }
}
