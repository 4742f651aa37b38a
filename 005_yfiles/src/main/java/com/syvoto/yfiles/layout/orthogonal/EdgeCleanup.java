package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Brings the edge lists of an {@link OrthogonalNetwork} in order before its faces are traced.
 */
class EdgeCleanup {
  private EdgeCleanup() {
  }

  /**
   * Drops the edges that left the graph (removed or hidden) from the edge lists of the network, and
   * makes sure that each of the given edges that is still in the graph has a reverse edge and that
   * both are in the edge lists of their sources.
   */
  public static void cleanUp(OrthogonalNetwork network, EdgeList edges) {
    for (INodeCursor nc = network.getGraph().getNodeCursor(); nc.ok(); nc.next()) {
      EdgeList list = network.getEdgeList(nc.node());
      for (IEdgeCursor ec = list.edges(); ec.ok(); ec.next()) {
        // An edge whose graph is not the network's graph was removed or hidden; removeAt drops it
        // through the cursor while iterating.
        if (ec.edge().getGraph() != network.getGraph()) {
          list.removeAt(ec);
        }
      }
    }
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Edges outside the graph are skipped, so no reverse is created for them.
      if (e.getGraph() != network.getGraph()) {
        continue;
      }
      Edge reverse = network.getReverse(e);
      if (reverse == null) {
        reverse = network.createReverseEdge(e);
      }
      // Both darts of a pair must be in their source's list, so that tracing the faces finds each
      // of them.
      addIfMissing(network, e);
      addIfMissing(network, reverse);
    }
  }

  private static void addIfMissing(OrthogonalNetwork network, Edge e) {
    Node source = e.source();
    EdgeList list = network.getEdgeList(source);
    // The contains check keeps a list free of duplicates, however often the method is called.
    if (!list.contains(e)) {
      list.addLast(e);
    }
  }
}
