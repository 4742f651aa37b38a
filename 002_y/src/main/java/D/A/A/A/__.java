package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the off-page reference symbol: a pentagon pointing down. The point takes the lower
 * quarter of the height.
 */
public class __ extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x, y);
    path.lineTo(x + w, y);
    // For example, h = 40 ends the sides at y + 30, and the point sits at the middle of the
    // bottom.
    path.lineTo(x + w, y + 0.75 * h);
    path.lineTo(x + 0.5 * w, y + h);
    path.lineTo(x, y + 0.75 * h);
    path.closePath();
    return path;
  }
}
