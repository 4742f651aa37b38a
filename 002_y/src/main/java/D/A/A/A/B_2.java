/*
 * Builds the delay outline as one closed path: a straight top, two cubic curves forming the
 * rounded right end, a straight bottom, and a left side made by closing the path.
 */
package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the delay symbol: a rectangle whose right side is a half ellipse.
 */
public class B_2 extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // The curve's horizontal reach is half the height, capped at the width so a narrow node never
    // starts left of x; for example w=100, h=40 gives r=20, so the curve starts at x+80.
    final double r = Math.min(0.5 * h, w);
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x, y);
    path.lineTo(x + w - r, y);
    // Control points at 0.55 of each radius make each cubic closely follow a quarter ellipse.
    path.curveTo(x + w - r + 0.55 * r, y, x + w, y + 0.5 * h - 0.55 * (0.5 * h), x + w, y + 0.5 * h);
    path.curveTo(x + w, y + 0.5 * h + 0.55 * (0.5 * h), x + w - r + 0.55 * r, y + h, x + w - r, y + h);
    path.lineTo(x, y + h);
    path.closePath();
    return path;
  }
}
