package y.J;

import java.awt.Graphics2D;

/**
 * Something that paints itself within known bounds, either in full or, faster, in a simplified
 * way.
 */
public interface e extends PA {
  /** Paints this object in a simplified way, for example while it moves. */
  void č(Graphics2D graphics);
}
