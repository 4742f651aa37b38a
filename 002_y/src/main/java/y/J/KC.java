package y.J;

import java.awt.Graphics2D;

/**
 * Paints the nodes, edges and labels of a graph for a view.
 */
public interface KC {
  /** Paints the graph with all details. */
  void ā(Graphics2D gfx, gA graph);

  /**
   * Paints the graph in a faster, less detailed way; views use it below their paint detail
   * threshold. Renderers without such a mode paint with all details.
   */
  default void Ă(Graphics2D gfx, gA graph) {
    // Falls back to the detailed paint, so implementations only need to provide ā.
    ā(gfx, graph);
  }
}
