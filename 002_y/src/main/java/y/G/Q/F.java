/*
 * Defines the marker objects for node and layer kinds, and two helpers around them. ĕ seeds a new
 * node map with the input kind for every current node. Ą classifies a layer from the kinds its
 * nodes have in that map. Kinds are compared by identity, so only these constants match.
 */
package y.G.Q;

import y.G.mA;

/**
 * Kinds of the nodes the orthogonal router works with, and of the layers they form.
 */
final class F {
  /** Kind of the nodes of the input: they have a box of their own. */
  static final Object ㅁ = "y.G.Q.F.NORMAL";

  /** Kind of the dummy nodes that order same-layer edges beside a node. */
  static final Object ㄾ = "y.G.Q.F.SAME_LAYER_DUMMY";

  /** Kind of the support nodes inserted above and below a same-layer edge. */
  static final Object ㅃ = "y.G.Q.F.SAME_LAYER_SUPPORT";

  /** Kind of a layer that holds dummy nodes only. */
  static final Object ㄬ = "y.G.Q.F.DUMMY_LAYER";

  private F() {
  }

  /**
   * Creates a node map of the given graph in which every node present now is of kind {@link #ㅁ}.
   * Nodes created later get their kind set by the code that creates them.
   */
  static y.A.K ĕ(final mA graph) {
    final y.A.K kinds = graph.ē();
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      kinds.ā(nit.ĉ(), ㅁ);
    }
    return kinds;
  }

  /**
   * Returns the kind of the layer formed by the given nodes: {@link #ㅁ} if one of them is a node
   * of the input, {@link #ㄬ} if all of them are dummy nodes of the same-layer edges, and null
   * otherwise (e.g. for an empty layer or one with other dummy nodes).
   */
  static Object Ą(final y.A.W layer, final y.A.K kinds) {
    // An empty layer starts as not dummy-only, so it yields null.
    boolean dummiesOnly = !layer.isEmpty();
    for (y.A.P cell = layer.getFirst(); cell != null; cell = cell.getNext()) {
      final Object kind = kinds.Ą(cell.getInfo());
      // One input node is enough, and the scan stops there. For example, a layer with two support
      // nodes and one input node is ㅁ.
      if (kind == ㅁ) {
        return ㅁ;
      }
      // A node with no kind or any other kind clears the flag. The scan still goes on, because a
      // later input node wins.
      if (kind != ㄾ && kind != ㅃ) {
        dummiesOnly = false;
      }
    }
    return dummiesOnly ? ㄬ : null;
  }
}
