package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the predefined process symbol: a rectangle with a vertical inner line near each
 * side, a tenth of the width in.
 */
public class N extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    return new java.awt.geom.Rectangle2D.Double(node.getX(), node.getY(), node.getWidth(), node.getHeight());
  }

  protected Shape Ŀ(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, w = 120 gives lines at x + 12 and x + 108. The two moveTo calls keep them
    // separate.
    final double s = 0.1 * w;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + s, y);
    path.lineTo(x + s, y + h);
    path.moveTo(x + w - s, y);
    path.lineTo(x + w - s, y + h);
    return path;
  }
}
