/*
 * Groups the edges that share one outer end node and one label, keeping every edge but recording
 * each inner chain node only once, in the order it was first seen.
 */
package y.G.I.B;

/**
 * The edges of a chain substructure ({@link j}) that end at the same node outside the chain and
 * carry the same label (port group id) there: the outer end node, the label, the chain nodes the
 * edges start at and the edges.
 */
class h {
  private final y.A.V end;
  private final Object label;
  private final y.A.W inner = new y.A.W();
  private final y.A.A_2 edges = new y.A.A_2();

  h(final y.A.V end, final Object label) {
    this.end = end;
    this.label = label;
  }

  /**
   * Adds an edge of the entry and the chain node it starts at.
   */
  void add(final y.A.J edge, final y.A.V innerNode) {
    edges.add(edge);
    // Several edges may start at the same chain node; the list scan keeps that node from being
    // listed twice.
    if (!inner.contains(innerNode)) {
      inner.add(innerNode);
    }
  }

  /**
   * Returns the node outside the chain the edges end at.
   */
  y.A.V getEnd() {
    return end;
  }

  /**
   * Returns the label of the edges at the outer end, or {@link ProxyNodeLayout#NO_VALUE}.
   */
  Object getLabel() {
    return label;
  }

  /**
   * Returns a cursor over the chain nodes the edges start at.
   */
  y.A.F Ă() {
    return inner.Ƙ();
  }

  /**
   * Returns a cursor over the edges.
   */
  y.A.X ă() {
    return edges.ƕ();
  }
}
