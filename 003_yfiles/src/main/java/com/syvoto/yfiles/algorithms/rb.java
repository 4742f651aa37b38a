package com.syvoto.yfiles.algorithms;

import java.util.HashMap;
import java.util.Map;

/**
 * A copy of a graph that knows the original of each of its nodes and edges, so that algorithms may
 * change the copy and give their results in terms of the original graph.
 */
final class rb extends Graph {
  /**
   * Maps each original node to its copy, while the edge map runs the other way, from copy to
   * original.
   */
  private final Map<Node, Node> copyOfNode = new HashMap<Node, Node>();
  private final Map<Edge, Edge> originalOfEdge = new HashMap<Edge, Edge>();

  /**
   * Copies the nodes and edges of the given graph, in their order.
   */
  rb(Graph original) {
    for (INodeCursor nc = original.getNodeCursor(); nc.ok(); nc.next()) {
      // Copies are created in the cursor order of the original graph.
      copyOfNode.put(nc.node(), createNode());
    }
    for (IEdgeCursor ec = original.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge copy = createEdge(copyOfNode.get(e.source()), copyOfNode.get(e.target()));
      originalOfEdge.put(copy, e);
    }
  }

  /**
   * Returns the copy of the given node of the original graph.
   */
  Node d(Node original) {
    // Gives null for a node that is not a node of the original graph.
    return copyOfNode.get(original);
  }

  /**
   * Stores for each edge of the cursor (edges of this copy) the value the data provider holds for
   * its original edge. Edges without an original are skipped.
   */
  void c(IEdgeCursor copiedEdges, IDataProvider originalValues, IEdgeMap copiedValues) {
    for (; copiedEdges.ok(); copiedEdges.next()) {
      // Edges created on the copy after construction have no original.
      Edge original = originalOfEdge.get(copiedEdges.edge());
      if (original != null) {
        copiedValues.setDouble(copiedEdges.edge(), originalValues.getDouble(original));
      }
    }
  }

  /**
   * Returns the original edges of the given edges of this copy, in the same order. Edges without an
   * original are left out.
   */
  EdgeList b(EdgeList copiedEdges) {
    EdgeList result = new EdgeList();
    for (IEdgeCursor ec = copiedEdges.edges(); ec.ok(); ec.next()) {
      Edge original = originalOfEdge.get(ec.edge());
      if (original != null) {
        result.add(original);
      }
    }
    return result;
  }
}
