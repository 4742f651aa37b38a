package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the on-page reference symbol: a circle centered in the node, as large as the
 * smaller side.
 */
public class P extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    // For example, 80 by 40 gives d = 40, starting 20 left of the center. The corners outside the
    // circle are not hits.
    final double d = Math.min(node.getWidth(), node.getHeight());
    return new java.awt.geom.Ellipse2D.Double(node.getCenterX() - 0.5 * d, node.getCenterY() - 0.5 * d, d, d);
  }
}
