package y.G.I.B;

import y.G.mA;

/**
 * A star laid out as a circle of its leaves around its center. The circle keeps the distance of
 * the settings between the center and every leaf, and between neighbouring leaves.
 */
class T extends ProxyNodeLayout {
  /** The distance between the center and the leaves, and between neighbouring leaves. */
  private final double distance;

  /** The least distance between neighbouring leaves. */
  private final double spacing;

  T(final y.A.W graph, final mA context, final y.G.I.E config) {
    // The larger of the two values is used as the distance between center and leaves, while the
    // spacing stays the first value alone.
    this(graph, context, Math.max(f.ā(config), f.ā(config, context, graph, true)), f.ā(config));
  }

  T(final y.A.W graph, final mA context, final double distance, final double spacing) {
    super(graph, context);
    this.distance = distance;
    this.spacing = spacing;
  }

  i createStage() {
    return new StarStage();
  }

  /**
   * Places the center, the first node with more than one edge, at the origin and the leaves on a
   * circle around it in the order of the star.
   */
  private class StarStage extends i {
    protected void ā(final mA layoutDP) {
      y.A.V center = null;
      final y.A.W leaves = new y.A.W();
      for (y.A.F nit = layoutDP.Ď(); nit.ă(); nit.Ă()) {
        // Only the first node with more than one edge in the copy becomes the center; all others,
        // even ones with more edges, are treated as leaves, and without such a node every node is
        // a leaf.
        if (center == null && nit.ĉ().degree() > 1) {
          center = nit.ĉ();
        } else {
          leaves.add(nit.ĉ());
        }
      }
      // An empty graph or a lone center is left unplaced.
      if (leaves.isEmpty()) {
        return;
      }
      final y.A.V[] nodes = leaves.ƚ();
      final double[] arcs = new double[nodes.length];
      double circumference = 0.0D;
      double maxHalf = 0.0D;
      for (int k = 0; k < nodes.length; k++) {
        final double diagonal = f.ā(layoutDP, nodes[k]);
        arcs[k] = diagonal + spacing;
        circumference += arcs[k];
        maxHalf = Math.max(maxHalf, diagonal * 0.5D);
      }
      final double centerHalf = center == null ? 0.0D : f.ā(layoutDP, center) * 0.5D;
      // Example: half-diagonals 10 and 20 with distance 40 give a radius of at least 70.
      final double radius = Math.max(maxHalf + centerHalf + distance,
          circumference / (2.0D * Math.PI));
      // Without a center the leaves still circle the origin.
      if (center != null) {
        layoutDP.Ą(center, 0.0D, 0.0D);
      }
      double at = 0.0D;
      for (int k = 0; k < nodes.length; k++) {
        // Angles are spread by share of the circumference, not by radius, so the leaves always
        // fill the whole circle even when the radius comes from the distance term.
        final double angle = 2.0D * Math.PI * (at + arcs[k] / 2.0D) / circumference;
        layoutDP.Ą(nodes[k], radius * Math.cos(angle), radius * Math.sin(angle));
        at += arcs[k];
      }
    }
  }
}
