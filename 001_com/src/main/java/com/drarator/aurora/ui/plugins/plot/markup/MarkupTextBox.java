/*
 * A text box markup shape that draws and hit-tests its text through one reused off-screen
 * JTextPane, and hands out a separate JTextPane for in-place editing. The displayer is shared by
 * contains, draw and the setters, so draw reloads every text, font and color field into it before
 * painting instead of relying on what an earlier call left there. Edits made in the editor flow
 * back through a document listener into setText, which keeps _text and the displayer in step.
 * Text, font and colors are copied by copyInto and streamed after the base shape fields; the
 * editor and popup generator are neither copied nor streamed.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Represents a text box element drawn onto the markup layer. Enables in-place editing of the textbox element.
 */
public class MarkupTextBox extends MarkupShape implements
        MarkupShape.ForegroundColorShape, MarkupShape.BackgroundColorShape,
        MarkupShape.FontShape {
    private static final long serialVersionUID = 1L;

    /**
     * Used only for painting and hit testing, never added to a container; each use sizes it to the
     * shape's size first.
     */
    private final JTextComponent _displayer;
    /**
     * Null until createEditor runs and again after disposeEditor; the setters push values to it
     * only while it is non-null.
     */
    private JTextPane _editor;
    private String _text = "Blank";
    private Font _font;
    private Color _foreground;
    private Color _background;
    /**
     * Must be set through setPopupMenuGenerator before a popup trigger reaches the editor, because
     * the editor's mouse listener calls it without a null check.
     */
    private PopupMenuGenerator _popupMenuGenerator;

    public MarkupTextBox() {
        _displayer = new JTextPane();
        _displayer.setBorder(null);
        // _background and _foreground are still null here, so these calls leave the displayer
        // transparent and fire appearance events to a listener list that is still empty.
        setBackgroundColor(getBackgroundColor());
        setForegroundColor(getForegroundColor());
    }

    @Override
    protected MarkupShape createInstance() {
        return new MarkupTextBox();
    }

    @Override
    protected void copyInto(MarkupShape copy) {
        super.copyInto(copy);

        // The cast holds when called from copy(), whose target comes from createInstance, which
        // builds a MarkupTextBox.
        MarkupTextBox textCopy = (MarkupTextBox) copy;
        textCopy._text = _text;
        textCopy._font = _font;
        textCopy._foreground = _foreground;
        textCopy._background = _background;
    }

    /** Gets our text */
    public String getText() {
        return _text;
    }

    /** Sets our text */
    public void setText(String text) {
        // Unlike the font and color setters, this does not call notifyAppearanceChanged.
        _displayer.setText(text);
        _text = text;
    }

    /** Gets our font */
    @Override
    public Font getFont() {
        return _font;
    }

    /** Sets our font */
    @Override
    public void setFont(Font font) {
        if (_editor != null) {
            _editor.setFont(font);
        }
        _displayer.setFont(font);
        _font = font;
        notifyAppearanceChanged();
    }

    /** Gets our foreground color */
    @Override
    public Color getForegroundColor() {
        return _foreground;
    }

    /** Sets our foreground color */
    @Override
    public void setForegroundColor(Color color) {
        _foreground = color;
        if (_editor != null) {
            _editor.setForeground(color);
        }
        _displayer.setForeground(color);
        notifyAppearanceChanged();
    }

    /** Gets our background color */
    @Override
    public Color getBackgroundColor() {
        return _background;
    }

    /** Sets our background color */
    @Override
    public void setBackgroundColor(Color color) {
        _background = color;
        if (_editor != null) {
            // A null background means a transparent box; the editor uses white instead, matching
            // what createEditor does.
            _editor.setBackground(color == null ? java.awt.Color.white : color);
        }
        _displayer.setBackground(color);
        // The displayer is opaque only when a background color is set; with null, whatever lies
        // beneath shows through around the text.
        _displayer.setOpaque(color != null);
        notifyAppearanceChanged();
    }

    @Override
    public boolean contains(int x, int y, Dimension size, boolean flipX, boolean flipY, boolean selected) {
        // A selected box is hit only on a band CLICK_BUFFER pixels either side of its edge; e.g.
        // for size 100x40 the outer rectangle covers x -5 to 104 and the inner x 5 to 94, so
        // (2,20) returns true while (50,20) lies in both and returns false.
        if (selected) {
            Rectangle outer = new Rectangle(0 - CLICK_BUFFER, 0 - CLICK_BUFFER, size.width + 2 * CLICK_BUFFER, size.height
                    + (2 * CLICK_BUFFER));
            Rectangle inner = new Rectangle(0 + CLICK_BUFFER, 0 + CLICK_BUFFER, size.width - 2 * CLICK_BUFFER, size.height
                    - (2 * CLICK_BUFFER));

            if (outer.contains(x, y) && !inner.contains(x, y)) {
                return true;
            }
            return false;
        } else {
            // A filled box, or one with null or empty text, is hit anywhere in its rectangle; a
            // transparent box with text is hit only where the laid-out text resolves to a
            // character.
            if ((getBackgroundColor() != null) || (_text == null) || "".equals(_text)) {
                return new Rectangle(size).contains(x, y);
            } else {
                // These calls change the shared displayer; draw reapplies every field before
                // painting, so the leftover state does not affect painting.
                _displayer.setText(_text);
                _displayer.setFont(_font);
                _displayer.setSize(size);

                int viewToModel = _displayer.viewToModel(new java.awt.Point(x, y));

                // viewToModel returns the nearest model offset, so requiring it below the text
                // length rejects points that resolve to the position after the last character, and
                // the rectangle test rejects points outside the box.
                if (new Rectangle(size).contains(x, y) && (viewToModel < _text.length())) {
                    return true;
                }
                return false;
            }
        }
    }

    @Override
    protected void draw(Graphics2D g, Dimension size, boolean flipX, boolean flipY, boolean selected) {
        if (!selected) {
            _displayer.setText(_text);
            _displayer.setFont(_font);
            _displayer.setForeground(_foreground);
            _displayer.setBackground(_background);
            _displayer.setOpaque(_background != null);
            _displayer.setSize(size);

            // The hint is set on the caller's graphics and stays set after this returns.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            _displayer.paint(g);
        }
    }

    @Override
    public void disposeEditor() {
        // Only drops the reference, so later font and color setters stop touching the old pane.
        _editor = null;
    }

    @Override
    public JComponent createEditor() {
        // Each call builds a fresh pane, replacing any earlier editor reference; it starts from
        // the current text, font and colors, with white standing in for a null background.
        _editor = new JTextPane();
        _editor.setText(_text);
        _editor.setFont(_font);
        _editor.setOpaque(true);
        _editor.setForeground(getForegroundColor());
        _editor.setBackground((getBackgroundColor() == null ? Color.white : getBackgroundColor()));
        _editor.setBorder(new Border() {
            private final Stroke _dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 1, 1 }, 0);

            @Override
            public Insets getBorderInsets(Component c) {
                return new Insets(0, 2, 0, 2); // widen to allow mouse
                // pointer for editing
            }

            @Override
            public boolean isBorderOpaque() {
                return false;
            }

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                ((Graphics2D) g).setStroke(_dashedStroke);
                // Draws a one-pixel dotted rectangle at the component's own origin, using the
                // width and height but not the x and y passed in.
                g.drawRect(0, 0, width - 1, height - 1);
            }
        });

        // Every insert, removal or attribute change copies the whole document text back through
        // setText, so _text and the displayer follow each keystroke.
        _editor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                textChanged(e.getDocument());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged(e.getDocument());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged(e.getDocument());
            }

            private void textChanged(Document doc) {
                try {
                    setText(doc.getText(0, doc.getLength()));
                } catch (BadLocationException e1) {
                    // The range 0 to getLength() lies within the document; any
                    // BadLocationException is handed to the client's central exception handler.
                    CentralExceptionHandler handler = CentralExceptionHandler
                            .getInstance(CentralExceptionHandler.AppSystem.CLIENT);
                    handler.handleException(e1);
                }
            }
        });

        _editor.addMouseListener(new EditorMouseListener());

        return _editor;
    }

    void setPopupMenuGenerator(PopupMenuGenerator pmg) {
        _popupMenuGenerator = pmg;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        // The order must match readExternal exactly: base fields first, then text, font,
        // foreground and background.
        out.writeObject(_text);
        out.writeObject(_font);
        out.writeObject(_foreground);
        out.writeObject(_background);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // Reading follows the public no-arg constructor, so _displayer exists but is not refreshed
        // here; draw and contains reload it from these fields.
        _text = (String) in.readObject();
        _font = (Font) in.readObject();
        _foreground = (Color) in.readObject();
        _background = (Color) in.readObject();
    }

    private class EditorMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            handleMouseEvent(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            handleMouseEvent(e);
        }

        private void handleMouseEvent(MouseEvent e) {
            // Both press and release are checked because platforms differ on which of the two
            // reports the popup trigger.
            if (e.isPopupTrigger()) {
                JPopupMenu menu = _popupMenuGenerator.createPopupMenu();

                Point pt = PlotPanelZoomUtil.getRealPoint(e);
                menu.show(e.getComponent(), pt.x, pt.y);
            }
        }
    }
}
