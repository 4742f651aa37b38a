/*
 * Reflects the nodes of a substructure across the vertical or horizontal middle line of their
 * common bounding box, so that the box keeps its place.
 */
package y.G.I.B;

import java.awt.geom.Rectangle2D;

import y.G.ZA;

/**
 * Mirrors the nodes of a substructure within their bounding box, either from left to right or
 * from top to bottom.
 */
class G {
  /** Whether the nodes are mirrored from top to bottom instead of from left to right. */
  private boolean vertical;

  /**
   * Sets whether the nodes are mirrored from top to bottom (true) or from left to right (false).
   */
  void setVertical(final boolean vertical) {
    this.vertical = vertical;
  }

  /**
   * Mirrors the node centers of the given substructure at the middle of their bounding box.
   */
  void ā(final ProxyNodeLayout layout) {
    final y.G.mA graph = layout.context;
    // The bounds are taken once before any node moves; otherwise each move would shift the mirror
    // line.
    final Rectangle2D bounds = ZA.ā(graph, layout.graph.Ƙ());
    final double middleX = bounds.getCenterX();
    final double middleY = bounds.getCenterY();
    for (y.A.F nit = layout.graph.Ƙ(); nit.ă(); nit.Ă()) {
      final y.A.V node = nit.ĉ();
      if (vertical) {
        // E.g. with middle y 50, a node at y 20 goes to 80 and keeps its x.
        graph.Ą(node, graph.Ĕ(node), 2.0D * middleY - graph.Đ(node));
      } else {
        graph.Ą(node, 2.0D * middleX - graph.Ĕ(node), graph.Đ(node));
      }
    }
  }
}
