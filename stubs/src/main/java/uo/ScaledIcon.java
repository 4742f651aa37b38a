/*
 * Stands for the ScaledIcon of the graph library maker's demo utilities (package uo, not on Maven
 * Central): an icon that paints another icon scaled by a factor per axis.
 */
package uo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class ScaledIcon implements Icon {
  private final Icon icon;
  private final double scaleX;
  private final double scaleY;

  /**
   * Scales the given icon by scaleX horizontally and by scaleY vertically.
   */
  public ScaledIcon(Icon icon, double scaleX, double scaleY) {
    this.icon = icon;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  /**
   * Scales the given icon by the same factor in both directions.
   */
  public ScaledIcon(Icon icon, double scale) {
    this(icon, scale, scale);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.translate(x, y);
      g2.scale(scaleX, scaleY);
      icon.paintIcon(c, g2, 0, 0);
    } finally {
      g2.dispose();
    }
  }

  @Override
  public int getIconWidth() {
    return (int) Math.round(icon.getIconWidth() * scaleX);
  }

  @Override
  public int getIconHeight() {
    return (int) Math.round(icon.getIconHeight() * scaleY);
  }
}
