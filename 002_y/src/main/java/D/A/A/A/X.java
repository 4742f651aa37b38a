package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the manual operation symbol: a trapezoid that narrows downwards by a fifth of the
 * width on each side.
 */
public class X extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, 100 by 50 gives s = 20, and 100 by 10 gives s = 10. The bottom edge is always
    // at least 0.6 of the width.
    final double s = Math.min(0.2 * w, h);
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x, y);
    path.lineTo(x + w, y);
    path.lineTo(x + w - s, y + h);
    path.lineTo(x + s, y + h);
    path.closePath();
    return path;
  }
}
