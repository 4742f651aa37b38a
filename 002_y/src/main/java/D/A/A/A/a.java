package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the loop limit symbols: a rectangle with two corners cut off, the top ones for the
 * start of a loop and the bottom ones for its end. The cuts are a quarter of the smaller side.
 */
public class a extends AbstractFlowchartPainter {
  private final boolean start;

  /**
   * Creates the painter for the start of a loop.
   */
  public a() {
    // Without an argument, the painter draws the start of a loop.
    this(true);
  }

  /**
   * @param start <code>true</code> for the start of a loop, <code>false</code> for its end
   */
  public a(final boolean start) {
    this.start = start;
  }

  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, 100 by 40 gives s = 10.
    final double s = 0.25 * Math.min(w, h);
    final Path2D.Double path = new Path2D.Double();
    // Both variants run clockwise from the top edge. The start variant cuts the two top corners,
    // the end variant the two bottom ones.
    if (start) {
      path.moveTo(x + s, y);
      path.lineTo(x + w - s, y);
      path.lineTo(x + w, y + s);
      path.lineTo(x + w, y + h);
      path.lineTo(x, y + h);
      path.lineTo(x, y + s);
    } else {
      path.moveTo(x, y);
      path.lineTo(x + w, y);
      path.lineTo(x + w, y + h - s);
      path.lineTo(x + w - s, y + h);
      path.lineTo(x + s, y + h);
      path.lineTo(x, y + h - s);
    }
    path.closePath();
    return path;
  }
}
