package com.dordelio.swingutils.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * One period of a dashed line: a dash followed by a space. Tiled by a matte border, it draws a
 * dashed edge; a horizontal line has a space width, a vertical one a space height.
 */
public class DashedLineIcon implements Icon {
    private final Color color;
    private final int dashWidth;
    private final int dashHeight;
    private final int spaceWidth;
    private final int spaceHeight;

    public DashedLineIcon(Color color, int dashWidth, int dashHeight, int spaceWidth, int spaceHeight) {
        this.color = color;
        this.dashWidth = dashWidth;
        this.dashHeight = dashHeight;
        this.spaceWidth = spaceWidth;
        this.spaceHeight = spaceHeight;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        // Only the dash is painted, so the space part of the icon stays transparent and the
        // background shows between dashes.
        g.fillRect(x, y, dashWidth, dashHeight);
    }

    @Override
    public int getIconWidth() {
        // For example, dash 4 and space 2 give a 6-pixel period when tiled along a horizontal
        // edge.
        return dashWidth + spaceWidth;
    }

    @Override
    public int getIconHeight() {
        return dashHeight + spaceHeight;
    }
}
