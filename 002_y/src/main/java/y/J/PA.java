package y.J;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something that paints itself into a graphics context within known bounds, such as a
 * decoration drawn over or under a graph.
 */
public interface PA {
  /** Paints this object into the graphics context. */
  void paint(Graphics2D graphics);

  /** Returns the bounds of what this object paints, in world coordinates. */
  Rectangle getBounds();
}
