package y.A;

/**
 * An edge of a graph ({@link E}). It runs from its source node to its target node and is linked
 * into the out-edge list of the source and the in-edge list of the target.
 */
public class J {
  E graph;
  V source;
  V target;
  int index;
  /**
   * These links are null at the ends of a list and after the edge is unlinked from it.
   */
  J nextOut;
  J prevOut;
  J nextIn;
  J prevIn;

  /**
   * Creates an edge from source to target and adds it to the given graph. Its place among the
   * out-edges of source is next to sourceRef, and among the in-edges of target next to targetRef;
   * a direction value of 1 puts it before the reference edge, 0 after it. A null reference edge
   * appends the edge at the end of that list.
   */
  protected J(E graph, V source, J sourceRef, V target, J targetRef, int sourceDir, int targetDir) {
    this.source = source;
    this.target = target;
    // The ends must be set before addEdge, which checks them; a node of another graph makes it
    // throw and the edge is never added.
    graph.addEdge(this, sourceRef, sourceDir, targetRef, targetDir);
  }

  /** Returns the graph of this edge, or null if the edge has been removed from it. */
  public E getGraph() {
    return graph;
  }

  /** Returns the position of this edge in its graph's edge sequence. */
  public int index() {
    return index;
  }

  /** Returns the source node. */
  public V source() {
    return source;
  }

  /** Returns the target node. */
  public V target() {
    return target;
  }

  /** Returns the end node of this edge that is not the given one. */
  public V opposite(V v) {
    // For a self-loop both ends are the given node, so the node itself comes back.
    if (v == source) {
      return target;
    }
    if (v == target) {
      return source;
    }
    throw new IllegalArgumentException("Node is not an end of this edge");
  }

  /** Returns whether source and target are the same node. */
  public boolean isSelfLoop() {
    return source == target;
  }

  /** Returns the next edge leaving the same source, or null. */
  public J nextOutEdge() {
    return nextOut;
  }

  /** Returns the previous edge leaving the same source, or null. */
  public J prevOutEdge() {
    return prevOut;
  }

  /** Returns the next edge entering the same target, or null. */
  public J nextInEdge() {
    return nextIn;
  }

  /** Returns the previous edge entering the same target, or null. */
  public J prevInEdge() {
    return prevIn;
  }

  public String toString() {
    return "[" + source + " -> " + target + "]";
  }
}
