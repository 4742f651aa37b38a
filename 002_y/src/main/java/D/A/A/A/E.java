package D.A.A.A;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import y.J.LA;

/**
 * Painter for the annotation symbol: an open bracket along the left side of the node. The node's
 * whole bounds are filled and hit; only the bracket is drawn, its arms a tenth of the width long.
 */
public class E extends AbstractFlowchartPainter {
  /**
   * The whole bounds are used, so the fill and the inherited hit test cover the full node.
   */
  protected Shape outline(final LA node) {
    return new Rectangle2D.Double(node.getX(), node.getY(), node.getWidth(), node.getHeight());
  }

  /**
   * The outline is replaced by the bracket when drawing. The sloppy flag is ignored, so both
   * paintings look the same.
   */
  protected void ā(final LA node, final java.awt.Graphics2D gfx, final boolean sloppy) {
    if (ć(node, gfx)) {
      gfx.fill(outline(node));
    }
    if (Ĉ(node, gfx)) {
      gfx.draw(bracket(node));
    }
  }

  private static Shape bracket(final LA node) {
    final double x = node.getX(), y = node.getY(), w = node.getWidth(), h = node.getHeight();
    // For example, w = 80 gives arms 8 long.
    final double arm = 0.1 * w;
    final Path2D.Double path = new Path2D.Double();
    path.moveTo(x + arm, y);
    path.lineTo(x, y);
    path.lineTo(x, y + h);
    path.lineTo(x + arm, y + h);
    return path;
  }
}
