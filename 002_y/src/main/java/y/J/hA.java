package y.J;

import java.awt.geom.Rectangle2D;

/**
 * A snap line that paints relative to the item snapping onto it, for example as a connection to
 * the center of a moving node.
 */
public interface hA {
  /**
   * Returns the painter of this line for the item with the given bounds.
   */
  PA ā(Rectangle2D itemBounds);
}
