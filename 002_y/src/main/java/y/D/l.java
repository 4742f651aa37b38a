package y.D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * A list cell renderer that shows realizers as pictures of a fixed size: a node realizer
 * ({@link y.J.LA}) is painted scaled into the picture, an edge realizer ({@link y.J.y_2}) as a
 * line with its color and stroke. Other values are shown as text.
 */
public class l extends DefaultListCellRenderer {
  private final int width;
  private final int height;

  /** Creates a renderer whose pictures have the given size in pixels. */
  public l(final int width, final int height) {
    this.width = width;
    this.height = height;
  }

  public Component getListCellRendererComponent(final JList list, final Object value,
      final int index, final boolean isSelected, final boolean cellHasFocus) {
    if (value instanceof y.J.LA || value instanceof y.J.y_2) {
      // The cell is rendered with empty text, so its colors and border are set without the
      // realizer's text; the picture takes its place.
      super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
      setIcon(new Preview(value));
      setText(null);
    } else {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // This clears a picture left from an earlier realizer cell, since the same renderer is
      // reused for every cell.
      setIcon(null);
    }
    return this;
  }

  /** The picture of one realizer. */
  private final class Preview implements Icon {
    private final Object realizer;

    Preview(final Object realizer) {
      this.realizer = realizer;
    }

    public int getIconWidth() {
      return width;
    }

    public int getIconHeight() {
      return height;
    }

    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
      // The picture is painted on a copy, so its transforms and stroke stay out of the list's
      // Graphics.
      final Graphics2D gfx = (Graphics2D) g.create();
      try {
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (realizer instanceof y.J.LA) {
          paintNode(gfx, (y.J.LA) realizer, x, y);
        } else {
          paintEdge(gfx, (y.J.y_2) realizer, x, y);
        }
      } finally {
        gfx.dispose();
      }
    }

    /** Paints the node realizer scaled (never enlarged) and centered into the picture. */
    private void paintNode(final Graphics2D gfx, final y.J.LA node, final int x, final int y) {
      // Sizes are at least 1, so a zero-sized node cannot cause a division by zero in the scale.
      final double w = Math.max(1, node.getWidth());
      final double h = Math.max(1, node.getHeight());
      // This leaves two pixels of margin on each side, and the scale is capped at 1. For example,
      // a 120x60 node in a 64x32 picture gives min(60/120, 28/60) = 0.467.
      final double scale = Math.min(1, Math.min((width - 4) / w, (height - 4) / h));
      gfx.translate(x + width / 2.0, y + height / 2.0);
      gfx.scale(scale, scale);
      // This moves the node's centre to the origin, which the first translate placed at the
      // picture's centre.
      gfx.translate(-node.getX() - w / 2, -node.getY() - h / 2);
      node.paint(gfx);
    }

    /** Paints a horizontal line with the color and stroke of the edge realizer. */
    private void paintEdge(final Graphics2D gfx, final y.J.y_2 edge, final int x, final int y) {
      gfx.setColor(edge.getLineColor() != null ? edge.getLineColor() : Color.BLACK);
      // Without a line type, the default stroke of the copy is used.
      if (edge.getLineType() != null) {
        gfx.setStroke(edge.getLineType());
      }
      final double cy = y + height / 2.0;
      gfx.draw(new Line2D.Double(x + 2, cy, x + width - 2, cy));
    }
  }
}
