package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the second start symbol: a rectangle with rounded corners whose radius is a quarter
 * of the smaller side.
 */
public class I extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    // Arc sizes are diameters, so half the smaller side gives a quarter as radius. For example, 80
    // by 40 gives arc 20 and radius 10.
    final double arc = 0.5 * Math.min(node.getWidth(), node.getHeight());
    return new java.awt.geom.RoundRectangle2D.Double(node.getX(), node.getY(), node.getWidth(), node.getHeight(), arc, arc);
  }
}
