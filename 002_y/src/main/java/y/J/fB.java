package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.RoundRectangle2D;

/**
 * A painter that paints a drop shadow under the node and then lets another painter paint the
 * node. The shadow is left out when the graphics asks for no shadows (see {@link wB#ă(Graphics2D)});
 * a simplified painting has no shadow.
 */
public class fB implements TA.L {
  /** Offset of the shadow from the node, in world coordinates. */
  private static final double OFFSET = 4;
  /**
   * Black with alpha 64 of 255, about a quarter opaque.
   */
  private static final Color SHADOW = new Color(0, 0, 0, 64);

  private final TA.L painter;

  /** Creates a shadow painter around <code>painter</code>. */
  public fB(final TA.L painter) {
    this.painter = painter;
  }

  /** Paints the shadow, then the node with the wrapped painter. */
  public void Ă(final LA node, final Graphics2D graphics) {
    // Invisible nodes cast no shadow, but the wrapped painter is still called and decides for
    // itself.
    if (node.isVisible() && wB.ă(graphics)) {
      final Paint oldPaint = graphics.getPaint();
      graphics.setPaint(SHADOW);
      // The shadow is the node box moved 4 units right and down, with corner arcs of the same 4.
      graphics.fill(new RoundRectangle2D.Double(node.getX() + OFFSET, node.getY() + OFFSET,
          node.getWidth(), node.getHeight(), OFFSET, OFFSET));
      // The old paint is restored so the wrapped painter starts with the paint it was given.
      graphics.setPaint(oldPaint);
    }
    painter.Ă(node, graphics);
  }

  /** Paints the node with the simplified painting of the wrapped painter. */
  public void ā(final LA node, final Graphics2D graphics) {
    painter.ā(node, graphics);
  }
}
