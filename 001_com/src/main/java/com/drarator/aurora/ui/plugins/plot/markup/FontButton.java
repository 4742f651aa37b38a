package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.view.dynamicslots.FontChooserDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Button showing a sample of its selected font; a click opens a {@link FontChooserDialog}, and a
 * confirmed choice becomes the selected font and is passed to the {@link FontButtonListener}s.
 */
public class FontButton extends JButton {
    private static final long serialVersionUID = -6400924218707950214L;

    private static final String SAMPLE_TEXT = "A";

    /** The dialog of the current (or last) choice; subclasses read their extra settings from it. */
    protected FontChooserDialog _dialog;

    private Font _selectedFont;
    private final List<FontButtonListener> _listeners = new ArrayList<FontButtonListener>();

    /**
     * @param font the initially selected font, may be null (the dialog then starts from its own
     *            default)
     */
    public FontButton(Font font) {
        _selectedFont = font;
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFont();
            }
        });
    }

    public Font getSelectedFont() {
        return _selectedFont;
    }

    /** Sets the selected font without notifying listeners, and redraws the icon. */
    public void setSelectedFont(Font font) {
        _selectedFont = font;
        updateIcon();
    }

    public void addFontListener(FontButtonListener listener) {
        _listeners.add(listener);
    }

    /**
     * Rebuilds the sample icon for the current preferred size and selected font; callers that set
     * an explicit preferred size call this afterwards.
     */
    public void updateIcon() {
        Dimension size = getPreferredSize();
        Insets insets = getInsets();
        // The icon fills the button inside its border, but never gets smaller than 8x8.
        int w = Math.max(8, size.width - insets.left - insets.right);
        int h = Math.max(8, size.height - insets.top - insets.bottom);
        setIcon(new FontSampleIcon(w, h));
        repaint();
    }

    /**
     * Creates the chooser dialog; subclasses return their own dialog with extra settings.
     */
    protected FontChooserDialog initFontChooserDialog(Window owner, String title, boolean modal, Font font) {
        return new FontChooserDialog(owner, title, modal, font);
    }

    /**
     * Takes over the font of the confirmed dialog; subclasses extend it to read their extra
     * settings. Listeners are notified only after this returns, so they see every setting.
     */
    protected void applyEdits() {
        setSelectedFont(_dialog.getSelectedFont());
    }

    private void chooseFont() {
        Window owner = SwingUtilities.getWindowAncestor(this);
        // A new dialog is made on every click, starting from the current font. _dialog keeps the
        // last one after disposal so subclasses can read from it.
        _dialog = initFontChooserDialog(owner, "Choose Font", true, _selectedFont);
        _dialog.setLocationRelativeTo(this);
        // The dialog is modal, so this returns once it was closed.
        _dialog.setVisible(true);
        if (_dialog.isApproved()) {
            applyEdits();
            // Iterates over an array copy, so a listener may add listeners during notification
            // without a ConcurrentModificationException.
            for (FontButtonListener listener : _listeners.toArray(new FontButtonListener[0])) {
                listener.fontChanged(_selectedFont);
            }
        }
        // Disposed whether approved or cancelled; _dialog still refers to the disposed dialog
        // afterwards.
        _dialog.dispose();
    }

    /** Draws a letter in the selected font's family and style, scaled to the icon height. */
    private class FontSampleIcon implements Icon {
        private final int _width;
        private final int _height;

        FontSampleIcon(int width, int height) {
            _width = width;
            _height = height;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Font base = (_selectedFont != null) ? _selectedFont : c.getFont();
            // Nothing is drawn when there is neither a selected font nor a component font.
            if (base == null) {
                return;
            }
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // Starts with a point size equal to the icon height; the loop below only ever shrinks
            // it.
            Font font = base.deriveFont((float) _height);
            FontMetrics fm = g2.getFontMetrics(font);
            // Shrinks the letter until it fits the icon, e.g. a wide bold letter in a narrow button.
            while ((fm.stringWidth(SAMPLE_TEXT) > _width || fm.getAscent() > _height) && font.getSize2D() > 4f) {
                // Steps of 1 pt; the loop stops at 4 pt even if the letter still does not fit.
                font = font.deriveFont(font.getSize2D() - 1f);
                fm = g2.getFontMetrics(font);
            }
            g2.setFont(font);
            g2.setColor(c.isEnabled() ? c.getForeground() : java.awt.Color.gray);
            // Centres the letter horizontally, e.g. width 20 and string width 10 give x + 5.
            int tx = x + (_width - fm.stringWidth(SAMPLE_TEXT)) / 2;
            // Baseline that centres the span from ascent to descent, e.g. height 20, ascent 15,
            // descent 4 give y + 15.
            int ty = y + (_height + fm.getAscent() - fm.getDescent()) / 2;
            g2.drawString(SAMPLE_TEXT, tx, ty);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return _width;
        }

        @Override
        public int getIconHeight() {
            return _height;
        }
    }
}
