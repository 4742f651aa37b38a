package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the preparation symbol: a hexagon with points at the middle of the left and right
 * sides. The points reach in by a quarter of the height, at most a quarter of the width.
 */
public class c extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, 120 by 40 gives s = 10, and 20 by 40 gives s = 5 because the width caps it.
    final double s = Math.min(0.25 * h, 0.25 * w);
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + s, y);
    path.lineTo(x + w - s, y);
    path.lineTo(x + w, y + 0.5 * h);
    path.lineTo(x + w - s, y + h);
    path.lineTo(x + s, y + h);
    path.lineTo(x, y + 0.5 * h);
    path.closePath();
    return path;
  }
}
