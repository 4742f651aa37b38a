/*
 * Stands for the JDK's Windows look-and-feel icon factory,
 * com.sun.java.swing.plaf.windows.WindowsIconFactory, which Linux JDK builds do not contain.
 * Only the frame close icon is used by the project; it is drawn here as a cross in a button box.
 */
package com.sun.java.swing.plaf.windows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Factory of the icons of the Windows look and feel.
 */
public class WindowsIconFactory implements Serializable {

    /**
     * Creates the icon of the close button of an internal frame title bar.
     * @return the close icon.
     */
    public static Icon createFrameCloseIcon() {
        return new FrameCloseIcon();
    }

    /**
     * A 16 x 14 button face with a cross, in the control colors of the look and feel.
     */
    private static class FrameCloseIcon implements Icon, Serializable {

        /**
         * Fixed here, while the JDK's frame close icon takes its size and look from the Windows
         * theme or the look-and-feel defaults.
         */
        private static final int WIDTH = 16;
        private static final int HEIGHT = 14;

        public int getIconWidth() {
            return WIDTH;
        }

        public int getIconHeight() {
            return HEIGHT;
        }

        public void paintIcon(Component theComponent, Graphics theGraphics, int theX, int theY) {
            Color theFace = UIManager.getColor("control");
            Color theShadow = UIManager.getColor("controlShadow");
            Color theForeground = (theComponent != null && !theComponent.isEnabled())
                    ? theShadow : UIManager.getColor("controlText");

            theGraphics.translate(theX, theY);
            theGraphics.setColor(theFace != null ? theFace : Color.LIGHT_GRAY);
            theGraphics.fillRect(0, 0, WIDTH, HEIGHT);
            theGraphics.setColor(theShadow != null ? theShadow : Color.GRAY);
            theGraphics.drawRect(0, 0, WIDTH - 1, HEIGHT - 1);
            theGraphics.setColor(theForeground != null ? theForeground : Color.BLACK);
            // Two-pixel wide diagonals from (4,3) to (11,10) and from (4,10) to (11,3).
            theGraphics.drawLine(4, 3, 11, 10);
            theGraphics.drawLine(5, 3, 12, 10);
            theGraphics.drawLine(4, 10, 11, 3);
            theGraphics.drawLine(5, 10, 12, 3);
            theGraphics.translate(-theX, -theY);
        }
    }
}
