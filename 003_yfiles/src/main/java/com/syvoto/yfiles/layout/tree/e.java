package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Computes the placement of a node of a predecessor group, used by {@link j} to find the bounds
 * of a group together with the offset stored for its head node.
 */
class e {
  private e() {
  }

  /**
   * Returns the placement of the given node, see {@link #placement(Node, LayoutGraph, IDataProvider)}.
   */
  static YPoint d(Node node, Node parent, LayoutGraph graph, TreeLayout.SubtreeShape parentShape,
                  IDataProvider placer, j helper) {
    // The result depends only on the node, the graph and the provider; the other arguments are
    // ignored.
    return placement(node, graph, placer);
  }

  /**
   * Returns the placement of the given node: the point the provider holds for it if there is one,
   * otherwise the current location (upper-left corner) of the node in the graph.
   */
  static YPoint placement(Node node, LayoutGraph graph, IDataProvider placer) {
    // A null provider is allowed, and a value that is not a YPoint, null included, falls back to
    // the node's location.
    final Object placement = placer != null ? placer.get(node) : null;
    if (placement instanceof YPoint) {
      return (YPoint) placement;
    }
    return graph.getLocation(node);
  }
}
