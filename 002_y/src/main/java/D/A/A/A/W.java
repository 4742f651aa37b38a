package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the document symbol: a rectangle whose bottom edge is a wave, a tenth of the height
 * deep.
 */
public class W extends AbstractFlowchartPainter {
  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, h = 50 gives d = 5, so both sides end at y + 45 and the wave runs between them.
    final double d = 0.1 * h;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x, y);
    path.lineTo(x + w, y);
    path.lineTo(x + w, y + h - d);
    path.curveTo(x + 0.75 * w, y + h - 3 * d, x + 0.25 * w, y + h + d, x, y + h - d);
    path.closePath();
    return path;
  }
}
