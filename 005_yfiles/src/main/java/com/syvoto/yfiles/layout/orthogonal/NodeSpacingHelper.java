package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps room around the nodes when the post router routes with no spacing of its own: before
 * routing every node is enlarged by one grid spacing around its center, and afterwards each node
 * gets its own size back, still around the center the layout gave it.
 */
class NodeSpacingHelper {
  private LayoutGraph graph;
  private final Map<Node, double[]> sizes = new LinkedHashMap<>();

  /**
   * Enlarges every node of the graph by the grid spacing in width and height, keeping its center.
   */
  void prepare(LayoutGraph graph, int gridSpacing) {
    this.graph = graph;
    // Only the sizes recorded by the latest call are kept, so restore gives back the sizes of that
    // call's nodes.
    sizes.clear();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      double w = graph.getWidth(n);
      double h = graph.getHeight(n);
      sizes.put(n, new double[] {w, h});
      // The center is read before the resize and set again after it, so the node grows by half a
      // grid spacing on every side; a 30 x 20 node with spacing 20 becomes 50 x 40 around the same
      // center.
      double cx = graph.getCenterX(n);
      double cy = graph.getCenterY(n);
      graph.setSize(n, w + gridSpacing, h + gridSpacing);
      graph.setCenter(n, cx, cy);
    }
  }

  /**
   * Gives each node enlarged by {@link #prepare(LayoutGraph, int)} its own size back, keeping its
   * current center.
   */
  void restore() {
    if (graph == null) {
      return;
    }
    for (Map.Entry<Node, double[]> entry : sizes.entrySet()) {
      Node n = entry.getKey();
      // Nodes that left the graph since prepare are skipped.
      if (n.getGraph() != graph) {
        continue;
      }
      // The center is read now rather than taken from prepare, because the router may have moved
      // the node.
      double cx = graph.getCenterX(n);
      double cy = graph.getCenterY(n);
      graph.setSize(n, entry.getValue()[0], entry.getValue()[1]);
      graph.setCenter(n, cx, cy);
    }
    sizes.clear();
    graph = null;
  }
}
