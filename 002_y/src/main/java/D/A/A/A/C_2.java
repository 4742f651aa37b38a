package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the stored data symbol: straight top and bottom, a convex left side and a concave
 * right side, each curving in by a sixth of the width.
 */
public class C_2 extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // Both control points sit s away from their end points, so the middle of each side moves 0.75
    // * s. For w = 60 that is 7.5.
    final double s = w / 6.0;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + s, y);
    path.lineTo(x + w, y);
    path.curveTo(x + w - s, y, x + w - s, y + h, x + w, y + h);
    path.lineTo(x + s, y + h);
    path.curveTo(x, y + h, x, y, x + s, y);
    path.closePath();
    return path;
  }
}
