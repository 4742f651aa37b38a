package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the card symbol: a rectangle with its top left corner cut off. The cut is a quarter
 * of the smaller side.
 */
public class U extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, 100 by 40 gives s = 10. The cut runs from (x, y + 10) to (x + 10, y).
    final double s = 0.25 * Math.min(w, h);
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + s, y);
    path.lineTo(x + w, y);
    path.lineTo(x + w, y + h);
    path.lineTo(x, y + h);
    path.lineTo(x, y + s);
    path.closePath();
    return path;
  }
}
