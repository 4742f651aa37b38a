package com.syvoto.yfiles.algorithms;

/**
 * A directed edge of a {@link Graph} from its source node to its target node. The edge is part of
 * the outgoing edge list of its source and of the incoming edge list of its target.
 */
public class Edge extends GraphObject {
  // the graph the edge belongs to, null while the edge is removed or hidden
  Graph graph;
  // position in the edge list of the graph
  int index;
  // links of the edge list of the graph
  Edge gPrev;
  /**
   * Walking gNext from the graph's first edge reaches every edge; the last edge has null.
   */
  Edge gNext;

  Node source;
  Node target;
  // links of the adjacency lists at source and target
  Edge nextOut;
  Edge prevOut;
  Edge nextIn;
  Edge prevIn;

  /**
   * Creates a new edge from <code>source</code> to <code>target</code> and adds it to the given
   * graph. In the outgoing edge list of the source the edge is inserted before or after
   * <code>_prev1</code> (an outgoing edge of the source), in the incoming edge list of the target
   * before or after <code>_prev2</code> (an incoming edge of the target). A <code>null</code>
   * reference edge appends the new edge at the end of the list.
   */
  protected Edge(Graph graph, Node source, Edge _prev1, Node target, Edge _prev2,
                 GraphElementInsertion positionSource, GraphElementInsertion positionTarget) {
    // Both ends are set first. The edge is then linked at the source, then at the target, and last
    // into the graph's edge list.
    this.source = source;
    this.target = target;
    source.linkOut(this, _prev1, positionSource);
    target.linkIn(this, _prev2, positionTarget);
    graph.appendEdge(this);
  }

  /**
   * Returns the graph the edge belongs to, or <code>null</code> if it is not part of a graph.
   */
  public Graph getGraph() {
    return graph;
  }

  /**
   * Returns the position of the edge in the edge list of its graph. The indices of the edges of a
   * graph are 0 to <code>edgeCount() - 1</code>.
   */
  public final int index() {
    return index;
  }

  /**
   * Returns the source node.
   */
  public final Node source() {
    return source;
  }

  /**
   * Returns the target node.
   */
  public final Node target() {
    return target;
  }

  /**
   * Returns the end node of this edge that is not the given one (the source for the target and
   * vice versa).
   */
  public final Node opposite(Node node) {
    // Any node other than the source gives the source, even a node that is not an end of this
    // edge. A self-loop gives its single node for both.
    return node == source ? target : source;
  }

  /**
   * Tells whether source and target are the same node.
   */
  public final boolean isSelfLoop() {
    // Compares node identity.
    return source == target;
  }

  /**
   * Returns the next edge in the outgoing edge list of the source, or <code>null</code>.
   */
  public final Edge nextOutEdge() {
    return nextOut;
  }

  /**
   * Returns the previous edge in the outgoing edge list of the source, or <code>null</code>.
   */
  public final Edge prevOutEdge() {
    return prevOut;
  }

  /**
   * Returns the next edge in the incoming edge list of the target, or <code>null</code>.
   */
  public final Edge nextInEdge() {
    return nextIn;
  }

  /**
   * Returns the previous edge in the incoming edge list of the target, or <code>null</code>.
   */
  public final Edge prevInEdge() {
    return prevIn;
  }

  @Override
  public String toString() {
    // Prints both ends with their own toString, e.g. "[a -> b]".
    return "[" + source + " -> " + target + "]";
  }
}
