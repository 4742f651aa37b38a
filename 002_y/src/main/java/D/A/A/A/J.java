package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the display symbol: a point on the left, straight top and bottom and a convex right
 * side. The point and the curve each take a sixth of the width.
 */
public class J extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, w = 120 gives s = 20. Because the controls sit at x + w, the curve's middle
    // reaches x + 115, not the right edge.
    final double s = w / 6.0;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x, y + 0.5 * h);
    path.lineTo(x + s, y);
    path.lineTo(x + w - s, y);
    path.curveTo(x + w, y, x + w, y + h, x + w - s, y + h);
    path.lineTo(x + s, y + h);
    path.closePath();
    return path;
  }
}
