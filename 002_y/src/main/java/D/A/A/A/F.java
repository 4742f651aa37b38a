package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the terminator symbol: a rectangle whose short sides are half circles.
 */
public class F extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    // The arc is as large as the smaller side, so the short sides become half circles; a square
    // node becomes a circle.
    final double arc = Math.min(node.getWidth(), node.getHeight());
    return new java.awt.geom.RoundRectangle2D.Double(node.getX(), node.getY(), node.getWidth(), node.getHeight(), arc, arc);
  }
}
