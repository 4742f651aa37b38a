package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;

import y.J.LA;

/**
 * Painter for the message symbols: for a user message a rectangle with an arrow point on the
 * right, for a network message a rectangle with a notch on the left. Point and notch take a
 * quarter of the height, at most a quarter of the width.
 */
public class O extends AbstractFlowchartPainter {
  private final boolean user;

  /**
   * @param user <code>true</code> for a user message, <code>false</code> for a network message
   */
  public O(final boolean user) {
    this.user = user;
  }

  protected Shape outline(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, 200 by 40 gives s = 10, and 40 by 200 also gives s = 10 because the width caps
    // it.
    final double s = Math.min(0.25 * h, 0.25 * w);
    final Path2D.Double path = new Path2D.Double();
    // The kind is fixed at construction. Both paths start at the top left corner, and closePath
    // returns there.
    if (user) {
      path.moveTo(x, y);
      path.lineTo(x + w - s, y);
      path.lineTo(x + w, y + 0.5 * h);
      path.lineTo(x + w - s, y + h);
      path.lineTo(x, y + h);
    } else {
      path.moveTo(x, y);
      path.lineTo(x + w, y);
      path.lineTo(x + w, y + h);
      path.lineTo(x, y + h);
      // The notch vertex lies at x + s, halfway down the left side.
      path.lineTo(x + s, y + 0.5 * h);
    }
    path.closePath();
    return path;
  }
}
