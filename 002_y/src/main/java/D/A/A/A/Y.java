package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the sequential data symbol: a circle, as large as the smaller side and centered in
 * the node, with a tail from its bottom to the bottom right of the circle's bounds.
 */
public class Y extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double d = Math.min(node.getWidth(), node.getHeight());
    final double x = node.getCenterX() - 0.5 * d;
    final double y = node.getCenterY() - 0.5 * d;
    final Path2D.Double path = new Path2D.Double();
    // Arc2D angles run counterclockwise from three o'clock, so 270 is the bottom. The extent -360
    // is a full turn ending there.
    path.append(new java.awt.geom.Arc2D.Double(x, y, d, d, 270, -360, java.awt.geom.Arc2D.OPEN), false);
    // The tail runs to the bounds' bottom right corner and up to the circle's rightmost point.
    // closePath returns to the arc's start.
    path.lineTo(x + d, y + d);
    path.lineTo(x + d, y + 0.5 * d);
    path.closePath();
    return path;
  }
}
