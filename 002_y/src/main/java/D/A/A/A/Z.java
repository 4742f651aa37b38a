package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the data symbol: a parallelogram leaning right. The slant is a quarter of the
 * height, at most a quarter of the width.
 */
public class Z extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, 200 by 40 gives s = 10. The top edge moves right by s and the bottom edge left
    // by s.
    final double s = Math.min(0.25 * h, 0.25 * w);
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + s, y);
    path.lineTo(x + w, y);
    path.lineTo(x + w - s, y + h);
    path.lineTo(x, y + h);
    path.closePath();
    return path;
  }
}
