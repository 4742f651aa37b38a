package D.A.B.A;

import D.A.A.A.T;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import y.J.LA;
import y.J.TA;

public class DoubleBorderRectangleShape extends T {
  /**
   * Draws a second rectangle within the node if the double border style property is set to true.
   */
  protected Shape Ŀ(final LA node) {
    if (isDoubleBorder(node)) {
      final float w = node.getLineType().getLineWidth();
      final double borderOffset = 2.0f + w;
      final double x = node.getX();
      final double y = node.getY();
      final double width = node.getWidth();
      final double height = node.getHeight();
      if (borderOffset + w < width * 0.5 && borderOffset + w < height * 0.5) {
        return new Rectangle2D.Double(x + borderOffset, y + borderOffset, width - 2
            * borderOffset, height - 2 * borderOffset);
      } else {
        // node too small to paint second inner rectangle.
        return new Rectangle2D.Double(x, y, 0, 0);
      }
    }
    return null;
  }

  /**
   * Returns <code>true</code> if the style property
   * <code>com.syvoto.entityRelationship.doubleBorder</code> associated with given <code>node</code> is set to
   * <code>true</code>.
   */
  protected boolean isDoubleBorder(final LA node) {
    return Boolean.TRUE.equals(((TA) node).getStyleProperty("com.syvoto.entityRelationship.doubleBorder"));
  }
}
