package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

/**
 * A cluster of a {@link ClusterHierarchy}: it holds the edges between its members and can hide
 * them from the graph and show them again.
 */
class EdgeHidingCluster extends TreeNode {
  private final EdgeList edges = new EdgeList();

  /**
   * Adds an edge between two members of the cluster.
   */
  public void addEdge(Edge edge) {
    // The same edge may be added twice; the contains checks in hideEdges and unhideEdges keep it
    // from being hidden or shown twice.
    edges.add(edge);
  }

  /**
   * Hides the edges of the cluster that are in the graph.
   */
  public void hideEdges(Graph graph) {
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      // Edges already hidden or removed are skipped.
      if (graph.contains(ec.edge())) {
        graph.hide(ec.edge());
      }
    }
  }

  /**
   * Shows the hidden edges of the cluster again.
   */
  public void unhideEdges(Graph graph) {
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      if (!graph.contains(ec.edge())) {
        graph.unhide(ec.edge());
      }
    }
  }
}
