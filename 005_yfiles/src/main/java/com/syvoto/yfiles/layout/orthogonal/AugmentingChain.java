package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

/**
 * A chain of edges of a flow network that share one capacity. The first and the last edge of the
 * chain are its two end edges; flow that enters the chain at one end edge leaves it at the other.
 */
class AugmentingChain {
  /**
   * The two end edges of the chain: <code>ends[0]</code> is the first and <code>ends[1]</code>
   * the last edge.
   */
  final Edge[] ends;

  private final EdgeList edges;
  private final int capacity;

  /**
   * Creates a chain of the given edges, in their order, with the given capacity.
   */
  AugmentingChain(EdgeList edges, int capacity) {
    this.edges = edges;
    this.capacity = capacity;
    // The end edges are taken once here; they are not updated if the edge list changes later.
    this.ends = new Edge[]{edges.firstEdge(), edges.lastEdge()};
  }

  /**
   * Returns a cursor over the edges of the chain.
   */
  public IEdgeCursor edges() {
    return edges.edges();
  }

  /**
   * Returns the capacity every edge of the chain has.
   */
  public int getCapacity() {
    return capacity;
  }

  /**
   * Returns the end edge at the other end of the chain: the last edge for the first one, and the
   * first edge for every other edge of the chain.
   */
  public Edge getCounterpart(Edge edge) {
    // In a chain of one edge both ends are that edge, so it is its own counterpart.
    return edge == ends[0] ? ends[1] : ends[0];
  }
}
