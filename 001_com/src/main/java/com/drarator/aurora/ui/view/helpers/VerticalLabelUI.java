package com.drarator.aurora.ui.view.helpers;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that draws the label turned by a quarter: reading bottom to top (counter-clockwise) or,
 * if clockwise, top to bottom. The label's width and height are swapped accordingly.
 */
public class VerticalLabelUI extends BasicLabelUI
{
    protected final boolean _clockwise;

    /**
     * Reused on every paint instead of allocated, so paint calls must not overlap.
     */
    private final Rectangle _paintIconR = new Rectangle();
    private final Rectangle _paintTextR = new Rectangle();
    private final Rectangle _paintViewR = new Rectangle();

    /**
     * @param clockwise true to turn the label clockwise (text read top to bottom), false to turn
     *            it counter-clockwise (text read bottom to top)
     */
    public VerticalLabelUI(boolean clockwise)
    {
        _clockwise = clockwise;
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        // Width and height swap, e.g. 80 x 16 becomes 16 x 80.
        return swap(super.getPreferredSize(c));
    }

    @Override
    public Dimension getMinimumSize(JComponent c)
    {
        return swap(super.getMinimumSize(c));
    }

    @Override
    public Dimension getMaximumSize(JComponent c)
    {
        return swap(super.getMaximumSize(c));
    }

    private static Dimension swap(Dimension d)
    {
        return d == null ? null : new Dimension(d.height, d.width);
    }

    /**
     * Lays the label out in a turned frame (the component's height as width) and paints it with
     * the graphics rotated into that frame.
     */
    @Override
    public void paint(Graphics g, JComponent c)
    {
        JLabel label = (JLabel) c;
        String text = label.getText();
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        if (icon == null && text == null)
        {
            return;
        }

        FontMetrics fm = g.getFontMetrics();
        Insets insets = c.getInsets();
        // In the turned frame the insets turn too.
        _paintViewR.x = _clockwise ? insets.top : insets.bottom;
        _paintViewR.y = _clockwise ? insets.right : insets.left;
        _paintViewR.width = c.getHeight() - (insets.top + insets.bottom);
        _paintViewR.height = c.getWidth() - (insets.left + insets.right);
        // Cleared because they are reused; layoutCL fills them.
        _paintIconR.x = _paintIconR.y = _paintIconR.width = _paintIconR.height = 0;
        _paintTextR.x = _paintTextR.y = _paintTextR.width = _paintTextR.height = 0;

        String clippedText = layoutCL(label, fm, text, icon, _paintViewR, _paintIconR, _paintTextR);

        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            AffineTransform turn = new AffineTransform();
            if (_clockwise)
            {
                // A turned point (x, y) lands at (width - y, x), so text runs down from the top
                // right.
                turn.translate(c.getWidth(), 0);
                turn.rotate(Math.PI / 2);
            }
            else
            {
                // A turned point (x, y) lands at (y, height - x), so text runs up from the bottom
                // left.
                turn.translate(0, c.getHeight());
                turn.rotate(-Math.PI / 2);
            }
            g2.transform(turn);

            if (icon != null)
            {
                icon.paintIcon(c, g2, _paintIconR.x, _paintIconR.y);
            }
            if (text != null)
            {
                int textX = _paintTextR.x;
                // Text is drawn at its baseline, so the ascent is added to the top of the text
                // rectangle.
                int textY = _paintTextR.y + fm.getAscent();
                if (label.isEnabled())
                {
                    paintEnabledText(label, g2, clippedText, textX, textY);
                }
                else
                {
                    paintDisabledText(label, g2, clippedText, textX, textY);
                }
            }
        }
        finally
        {
            g2.dispose();
        }
    }
}
