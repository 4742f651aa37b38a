package y.G.I.B;

import y.G.mA;

/**
 * A substructure laid out around one root node: the node of the substructure that carries most
 * of the edges to the rest of the graph.
 */
abstract class V extends ProxyNodeLayout {
  /** Distance kept between the nodes of the substructure. */
  final double Ě;

  /** Length of the edges within the substructure. */
  final double ę;

  V(final y.A.W graph, final mA context, final double nodeDistance, final double edgeLength,
    final boolean mirrored) {
    super(graph, context);
    this.Ě = nodeDistance;
    this.ę = edgeLength;
    // Sets the inherited mirrored flag.
    this.mirrored = mirrored;
  }

  i createStage() {
    return Ć();
  }

  /**
   * Returns the stage of this substructure: a radial tree around the root whose rings lie the edge
   * length apart.
   */
  i Ć() {
    final RadialTreeLayout stage = new RadialTreeLayout();
    // The rings of the radial tree lie the edge length apart.
    stage.setRadius(ę);
    stage.setRoot(root());
    return stage;
  }

  /**
   * Returns the copy of the root made by the given stage for the given copied graph, or the first
   * node of that graph if the root has no copy.
   */
  y.A.V ā(final mA layoutDP, final i stage) {
    // The stage may have no copy of the root.
    final y.A.V copy = stage.ā(root());
    if (copy != null) {
      return copy;
    }
    // Returns null only when the copied graph is empty.
    return layoutDP.Ď().ă() ? layoutDP.Ď().ĉ() : null;
  }

  /**
   * Returns the node of the substructure that lost most edges to the proxy node, or its first node
   * if no edge leaves it.
   */
  private y.A.V root() {
    y.A.V root = graph.Ɨ();
    // Before the proxy edges exist, the first node is taken as root.
    if (edgeReplacements == null || proxyEdges == null) {
      return root;
    }
    // The map is taken from the context graph and freed there again before returning.
    final y.A.K counts = context.ē();
    int best = 0;
    for (y.A.X eit = proxyEdges.ƕ(); eit.ă(); eit.Ă()) {
      // Proxy edges with no inner node are skipped.
      final y.A.V inner = (y.A.V) edgeReplacements.Ą(eit.ċ());
      if (inner != null) {
        final int count = counts.ā(inner) + 1;
        counts.ā(inner, count);
        // Strictly greater, so on a tie the node counted to that total first stays the root.
        if (count > best) {
          best = count;
          root = inner;
        }
      }
    }
    context.ā(counts);
    return root;
  }
}
