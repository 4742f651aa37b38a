package com.syvoto.yfiles.layout.orthogonal;

/**
 * Makes the object of each cluster when a {@link TreeNodeMap} is initialized, and provides the
 * object of the root cluster as the hierarchy.
 */
interface ClusterListener extends HierarchyProvider {
  /**
   * Creates the object of one item of the cluster tree.
   */
  Object createInfo();

  /**
   * Returns the object of the root cluster.
   */
  TreeItem getRootCluster();

  /**
   * Same as {@link #getRootCluster()}.
   */
  @Override
  default Object get() {
    // Lets the listener serve as a HierarchyProvider whose hierarchy is the root cluster.
    return getRootCluster();
  }
}
