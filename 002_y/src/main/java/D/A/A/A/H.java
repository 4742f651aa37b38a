package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the first start symbol: an ellipse filling the node.
 */
public class H extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    // The ellipse is inscribed in the bounds; it is a circle only for a square node.
    return new java.awt.geom.Ellipse2D.Double(node.getX(), node.getY(), node.getWidth(), node.getHeight());
  }
}
