package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the process symbol: a rectangle.
 */
public class T extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    // The outline is the bounds, so the fill, the line and the hit test cover the whole node.
    return new java.awt.geom.Rectangle2D.Double(node.getX(), node.getY(), node.getWidth(), node.getHeight());
  }
}
