package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the decision symbol: a diamond touching the middle of each side.
 */
public class b extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    final Path2D.Double path = new Path2D.Double();
    // The vertices are the side midpoints, so the corners of the bounds are neither filled nor
    // hit.
    path.moveTo(x + 0.5 * w, y);
    path.lineTo(x + w, y + 0.5 * h);
    path.lineTo(x + 0.5 * w, y + h);
    path.lineTo(x, y + 0.5 * h);
    path.closePath();
    return path;
  }
}
