/*
 * Stacks and builds Swing borders: addBorder layers a new border outside whatever the component
 * already has, and the factory helpers build uniform empty borders or matte borders that tile a
 * dashed-line icon along two opposite edges only.
 */
package com.dordelio.swingutils.border;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class BorderUtils {

    public static void addBorder(JComponent component, Border border) {
        Border current = component.getBorder();
        if (current != null) {
            // The first argument of createCompoundBorder is the outer border, so each call wraps
            // the previous borders; two calls to addEmptyBorder with 5 give 10 pixels of padding
            // on each side.
            component.setBorder(BorderFactory.createCompoundBorder(border, current));
        } else {
            component.setBorder(border);
        }
    }

    public static void addEmptyBorder(JComponent component, int spacePixels) {
        addBorder(component, createEmptyBorder(spacePixels));
    }

    public static Border createEmptyBorder(int spacePixels) {
        return BorderFactory.createEmptyBorder(spacePixels, spacePixels, spacePixels, spacePixels);
    }

    public static Border createTopBottomDashedBorder(int topHeight, int bottomHeight, Color color,
            int dashWidthPixels, int spaceWidthPixels) {
        // Left and right widths are 0, so only the top and bottom bands are painted, each filled
        // by tiling the icon.
        return BorderFactory.createMatteBorder(topHeight, 0, bottomHeight, 0,
                new DashedLineIcon(color, dashWidthPixels, 1, spaceWidthPixels, 0));
    }

    public static Border createLeftRightDashedBorder(int leftWidth, int rightWidth, Color color,
            int dashHeightPixels, int spaceHeightPixels) {
        // Mirror of the top/bottom case: top and bottom widths are 0, so only the side bands are
        // tiled.
        return BorderFactory.createMatteBorder(0, leftWidth, 0, rightWidth,
                new DashedLineIcon(color, 1, dashHeightPixels, 0, spaceHeightPixels));
    }

}
