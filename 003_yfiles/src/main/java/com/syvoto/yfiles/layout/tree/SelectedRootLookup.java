package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;

/**
 * Helpers for walking a rooted tree from its root.
 */
final class SelectedRootLookup {

  private SelectedRootLookup() {
  }

  /**
   * Returns the root and all nodes reachable from it over outgoing edges, each node after all of
   * its descendants (so the root comes last).
   */
  static NodeList collectNodesBottomUp(Node root) {
    NodeList topDown = new NodeList();
    Trees.collectSubtree(root, topDown);
    // Reversing the top-down collection puts every node after all of its descendants and the root
    // last.
    topDown.reverse();
    return topDown;
  }
}
