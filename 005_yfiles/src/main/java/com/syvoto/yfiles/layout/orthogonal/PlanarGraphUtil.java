package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * Helpers for the graphs of planar embeddings.
 */
final class PlanarGraphUtil {
  private PlanarGraphUtil() {
  }

  /**
   * Returns the nodes of the graph in a topological order of the edges that the provider marks
   * (<code>getBool</code> is <code>true</code>): the source of such an edge comes before its
   * target. Nodes that are not ordered by marked edges keep the order of the graph. If the marked
   * edges form a cycle, the nodes on it follow the others in the order of the graph.
   */
  static NodeList topologicalOrder(Graph graph, IDataProvider markedEdges) {
    // The arrays are indexed by node index, so the indices must run from 0 to nodeCount - 1.
    int[] inDegree = new int[graph.nodeCount()];
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Self-loops are left out; counted, their node could never reach in-degree 0.
      if (markedEdges.getBool(e) && !e.isSelfLoop()) {
        inDegree[e.target().index()]++;
      }
    }
    NodeList result = new NodeList();
    boolean[] placed = new boolean[graph.nodeCount()];
    NodeList queue = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      // Only nodes with no marked in-edge start the order.
      if (inDegree[nc.node().index()] == 0) {
        queue.add(nc.node());
      }
    }
    while (!queue.isEmpty()) {
      Node v = queue.popNode();
      result.add(v);
      placed[v.index()] = true;
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (markedEdges.getBool(e) && !e.isSelfLoop()) {
          Node w = e.target();
          // Each marked parallel edge was counted once and is taken off once, so a node waits for
          // all of them.
          if (--inDegree[w.index()] == 0) {
            queue.add(w);
          }
        }
      }
    }
    // Nodes on or behind a marked cycle never reach in-degree 0 and are appended here: with marked
    // a->b, b->c and c->b, a is placed by the loop and b, c follow in graph order.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (!placed[nc.node().index()]) {
        result.add(nc.node());
      }
    }
    return result;
  }
}
