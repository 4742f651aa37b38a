package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * A cluster found by a clustering algorithm: a set of nodes.
 */
public final class Cluster {
  /**
   * Stays null until the algorithm calls setNodes. getNodes returns it as it is.
   */
  private ResultItemCollection<INode> nodes;

  /**
   * Creates a cluster; its nodes are set by the algorithm.
   */
  Cluster() {
  }

  /**
   * Returns the nodes of the cluster.
   */
  @Nonnull
  public final ResultItemCollection<INode> getNodes() {
    return nodes;
  }

  final void setNodes(@Nonnull ResultItemCollection<INode> value) {
    this.nodes = value;
  }
}
