package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.List;

/**
 * Splits the edges of a graph along a node order into two main independent sets of edges that do
 * not cross each other, and hides the edges that fit into neither; this is a
 * {@link Planarization} under the names used by {@link OrthogonalPlanarization}.
 */
class PlanarGraphBuilder extends Planarization {
  /**
   * Creates a builder for the given graph; the edge map gives the cost of hiding each edge.
   */
  PlanarGraphBuilder(Graph graph, IEdgeMap edgeCosts) {
    super(graph, edgeCosts);
  }

  /**
   * Same as {@link #planarize(NodeList, int[])}: the edges hidden by this call stay hidden.
   */
  public void build(NodeList nodeOrder, int[] orderNumber) {
    // Edges hidden by an earlier call are not shown again.
    planarize(nodeOrder, orderNumber);
  }

  /**
   * Returns the edges of the first main independent set, those on the first side of the node line.
   */
  public List getMis1Edges() {
    // The first set is what Planarization returns as its in-edges, the second its out-edges.
    return getInEdges();
  }

  /**
   * Returns the edges of the second main independent set, those on the second side of the node
   * line.
   */
  public List getMis2Edges() {
    return getOutEdges();
  }
}
