package com.syvoto.A.Q;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small padlock, shown next to the palette sections that cannot be changed.
 */
final class I implements Icon {
  /**
   * Width and height both, so the padlock sits in a square of this many pixels.
   */
  private static final int SIZE = 12;

  public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
    // The Graphics is shared with the rest of the painting, so its color is put back afterwards.
    final Color old = g.getColor();
    g.setColor(Color.DARK_GRAY);
    // the shackle
    g.drawArc(x + 3, y + 1, SIZE - 7, 8, 0, 180);
    // With SIZE 12 the arc spans x + 3 to x + 8, so these legs at 3 and SIZE - 4 join its ends to
    // the body at y + 6.
    g.drawLine(x + 3, y + 5, x + 3, y + 6);
    g.drawLine(x + SIZE - 4, y + 5, x + SIZE - 4, y + 6);
    // the body
    g.fillRect(x + 1, y + 6, SIZE - 3, SIZE - 6);
    g.setColor(old);
  }

  public int getIconWidth() {
    return SIZE;
  }

  public int getIconHeight() {
    return SIZE;
  }
}
