package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;

/**
 * Makes the edges of a layered graph point downwards.
 */
final class LayerEdgeBuilder {

  private LayerEdgeBuilder() {
  }

  /**
   * Reverses every edge whose source lies in a lower layer (larger index) than its target.
   *
   * @return the reversed edges
   */
  static EdgeList buildLayerEdges(Graph graph, INodeMap layerIds) {
    // Edges are collected first and reversed afterwards, so the loop over the graph's edges never
    // runs while their direction changes.
    EdgeList reversed = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Edges within one layer are left as they are.
      if (layerIds.getInt(e.source()) > layerIds.getInt(e.target())) {
        reversed.add(e);
      }
    }
    for (IEdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    return reversed;
  }
}
