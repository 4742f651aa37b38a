/*
 * Rotates every node of a substructure about a point by applying the plane rotation to each
 * center's offset from that point and writing the new center into the context graph.
 */
package y.G.I.B;

/**
 * Turns the nodes of a substructure around a center point, e.g. to point a laid out substructure
 * towards the nodes it is linked with.
 */
class E {
  /** The angle in radians, counted from the x axis towards the y axis. */
  private double angle;

  /** The point the nodes are turned around. */
  private y.I.O center = new y.I.O(0.0D, 0.0D);

  /**
   * Sets the angle in radians, counted from the x axis towards the y axis.
   */
  void setAngle(final double angle) {
    this.angle = angle;
  }

  /**
   * Sets the point the nodes are turned around.
   */
  void setCenter(final y.I.O center) {
    this.center = center;
  }

  /**
   * Turns the node centers of the given substructure around the center point by the angle.
   */
  void ā(final ProxyNodeLayout layout) {
    // Sine and cosine are computed once for all nodes.
    final double cos = Math.cos(angle);
    final double sin = Math.sin(angle);
    final y.G.mA graph = layout.context;
    for (y.A.F nit = layout.graph.Ƙ(); nit.ă(); nit.Ă()) {
      final y.A.V node = nit.ĉ();
      final double dx = graph.Ĕ(node) - center.x;
      final double dy = graph.Đ(node) - center.y;
      // E.g. angle PI/2 and center (0, 0) move a node at (10, 0) to (0, 10).
      graph.Ą(node, center.x + cos * dx - sin * dy, center.y + sin * dx + cos * dy);
    }
  }
}
