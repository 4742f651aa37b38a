package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Finds the root node the user selected for a tree layout.
 */
final class z {

  private z() {
  }

  /**
   * Returns the first node the data provider registered under the key marks with
   * <code>true</code>, or <code>null</code> if there is no provider or no marked node.
   */
  static Node b(Graph graph, Object key) {
    // Nodes are tested with getBool, so the provider must answer for every node.
    IDataProvider selected = graph.getDataProvider(key);
    if (selected == null) {
      return null;
    }
    // Nodes are tested in cursor order and the first marked one wins; later marked nodes are
    // ignored.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (selected.getBool(nc.node())) {
        return nc.node();
      }
    }
    return null;
  }
}
