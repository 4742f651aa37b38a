package D.A.B.A;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import y.J.LA;
import y.J.TA;

/**
 *	An Entity shape that displays a second ellipse within the node.
 */
public class DoubleBorderEllipseShape extends D.A.A.A.H {
  /**
   * Draws a second ellipse within the node if the double border style property is set to true.
   */
  protected Shape Ŀ(LA node) {
    // The inner ellipse is inset by 2 plus the line width on each side. With a width of 1 the
    // inset is 3, so width and height must both exceed 8.
    if (isDoubleBorder(node)) {
      final float w = node.getLineType().getLineWidth();
      final double borderOffset = 2.0f + w;
      double x = node.getX();
      double y = node.getY();
      double width = node.getWidth();
      double height = node.getHeight();
      if (borderOffset + w < width * 0.5 && borderOffset + w < height * 0.5) {
        return new Ellipse2D.Double(x + borderOffset, y + borderOffset, width - 2
            * borderOffset, height - 2 * borderOffset);
      } else {
        // too small to paint inner ellipse
        return new Ellipse2D.Double(x, y + height * 0.5, 0, 0);
      }
    }
    // Null means no inner ellipse. A double border too small to fit yields an empty ellipse
    // instead.
    return null;
  }

  /**
   * Returns <code>true</code> if the style property
   * <code>com.syvoto.entityRelationship.doubleBorder</code> associated with given <code>node</code> is set to
   * <code>true</code>.
   */
  protected boolean isDoubleBorder(final LA node) {
    // Only Boolean.TRUE counts, so a missing property or the string "true" both read as false.
    return Boolean.TRUE.equals(((TA) node).getStyleProperty("com.syvoto.entityRelationship.doubleBorder"));
  }
}
