package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the database symbol: an upright cylinder. The top and bottom ellipses are a fifth
 * of the height high; the front half of the top ellipse is drawn as an inner line.
 */
public class K extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, h = 100 gives e = 10. The caps meet the sides at y + 10 and y + 90, and the top
    // cap reaches up to about y.
    final double e = 0.1 * h;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x, y + e);
    path.curveTo(x, y - 0.33 * e, x + w, y - 0.33 * e, x + w, y + e);
    path.lineTo(x + w, y + h - e);
    path.curveTo(x + w, y + h + 0.33 * e, x, y + h + 0.33 * e, x, y + h - e);
    path.closePath();
    return path;
  }

  protected Shape Ŀ(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    final double e = 0.1 * h;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x, y + e);
    // The controls at 2.33 * e make the front line dip to about y + 2e, which is y + 20 for h =
    // 100.
    path.curveTo(x, y + 2.33 * e, x + w, y + 2.33 * e, x + w, y + e);
    return path;
  }
}
