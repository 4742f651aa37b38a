/*
 * Paints a fixed 24 by 12 pixel swatch of a settable color for Swing components: paintIcon fills
 * the box when a color is set, always draws a dark gray frame, and crosses the box with both
 * diagonals when the color is null.
 */
package y.D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that shows a color as a filled box with a dark frame. Without a color the box stays
 * empty and is crossed out.
 */
class C_2 implements Icon {
  private static final int WIDTH = 24;
  private static final int HEIGHT = 12;

  private Color color;

  C_2(Color color) {
    this.color = color;
  }

  /** Returns the color shown, or null. */
  Color getColor() {
    return color;
  }

  /** Sets the color shown; null shows the empty box. */
  void setColor(Color color) {
    this.color = color;
  }

  public int getIconWidth() {
    return WIDTH;
  }

  public int getIconHeight() {
    return HEIGHT;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    // The caller's graphics color is saved here and put back at the end, so painting the icon
    // leaves the Graphics color as it found it.
    Color old = g.getColor();
    if (color != null) {
      g.setColor(color);
      // A drawRect of 23 by 11 spans 24 by 12 pixels, the whole icon, so the fill of the same size
      // lies inside that frame.
      g.fillRect(x, y, WIDTH - 1, HEIGHT - 1);
    }
    g.setColor(Color.darkGray);
    g.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
    if (color == null) {
      g.drawLine(x, y, x + WIDTH - 1, y + HEIGHT - 1);
      g.drawLine(x, y + HEIGHT - 1, x + WIDTH - 1, y);
    }
    g.setColor(old);
  }

  /** Returns the text of the color, with its components and its alpha value. */
  public String toString() {
    return R.ā(color, true, true);
  }
}
