package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Computes the placement of a node of a predecessor group for a {@link MultiParentTreeHelper}, in
 * the same way as {@link e} does for {@link j}.
 */
class b {
  private b() {
  }

  /**
   * Returns the placement of the given node, see {@link e#placement(Node, LayoutGraph, IDataProvider)}.
   */
  static YPoint b(Node node, Node parent, LayoutGraph graph, TreeLayout.SubtreeShape parentShape,
                  IDataProvider placer, MultiParentTreeHelper helper) {
    // The result depends only on the node, the graph and the provider; the other arguments are
    // ignored.
    return e.placement(node, graph, placer);
  }
}
