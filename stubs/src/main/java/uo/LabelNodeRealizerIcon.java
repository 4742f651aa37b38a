/*
 * Stands for the LabelNodeRealizerIcon of the graph library maker's demo utilities (package uo, not
 * on Maven Central): an icon that paints a node realizer, so a label can show a node's shape (used
 * for BPMN message labels).
 */
package uo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

import y.J.LA;

public class LabelNodeRealizerIcon implements Icon {
  private final LA realizer;

  /**
   * The icon takes the realizer's size and paints the realizer with its top left corner at the
   * icon's position.
   */
  public LabelNodeRealizerIcon(LA realizer) {
    this.realizer = realizer;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.translate(x - realizer.getX(), y - realizer.getY());
      realizer.paint(g2);
    } finally {
      g2.dispose();
    }
  }

  @Override
  public int getIconWidth() {
    return (int) Math.ceil(realizer.getWidth());
  }

  @Override
  public int getIconHeight() {
    return (int) Math.ceil(realizer.getHeight());
  }
}
