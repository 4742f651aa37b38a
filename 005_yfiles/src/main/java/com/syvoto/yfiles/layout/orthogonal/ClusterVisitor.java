package com.syvoto.yfiles.layout.orthogonal;

/**
 * An action that {@link ClusterTraversal} performs on each cluster of a tree.
 */
interface ClusterVisitor {
  /**
   * Handles the given cluster.
   */
  void action(TreeItem item);
}
