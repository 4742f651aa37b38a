package y.J;

import java.awt.Graphics2D;

/**
 * Paints the background of a view before the graph is painted.
 */
public interface _A {
  /** Paints the background of the given area, in view (component) coordinates. */
  void ā(Graphics2D gfx, int x, int y, int width, int height);
}
