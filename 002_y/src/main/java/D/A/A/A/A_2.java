package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the internal storage symbol: a rectangle with a horizontal and a vertical inner
 * line near the top left corner, a fifth of the smaller side in.
 */
public class A_2 extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    return new java.awt.geom.Rectangle2D.Double(node.getX(), node.getY(), node.getWidth(), node.getHeight());
  }

  protected Shape Ŀ(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, a 100 by 50 node gives s = 10. The inner lines run across the full height and
    // width at x + 10 and y + 10.
    final double s = 0.2 * Math.min(w, h);
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + s, y);
    path.lineTo(x + s, y + h);
    path.moveTo(x, y + s);
    path.lineTo(x + w, y + s);
    return path;
  }
}
