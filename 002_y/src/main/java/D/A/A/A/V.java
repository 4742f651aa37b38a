package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the manual input symbol: a quadrilateral whose top edge rises from a quarter of the
 * height on the left to the top on the right.
 */
public class V extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    final Path2D.Double path = new Path2D.Double();
    // For example, h = 40 puts the left end of the top edge at y + 10. The right side spans the
    // full height.
    path.moveTo(x, y + 0.25 * h);
    path.lineTo(x + w, y);
    path.lineTo(x + w, y + h);
    path.lineTo(x, y + h);
    path.closePath();
    return path;
  }
}
