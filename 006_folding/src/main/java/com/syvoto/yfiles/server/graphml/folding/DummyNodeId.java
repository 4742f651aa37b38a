package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Identifies the view state of a node in its collapsed (folder) form. Ids of the same node are
 * equal.
 */
public class DummyNodeId {
  private final Node masterNode;

  /**
   * Creates the id for the given node.
   */
  public DummyNodeId(Node masterNode) {
    this.masterNode = masterNode;
  }

  /**
   * Returns the node.
   */
  public Node getMasterNode() {
    return masterNode;
  }

  @Override
  public boolean equals(Object o) {
    // The node is compared by identity, which matches the identity hash in hashCode.
    return o instanceof DummyNodeId && ((DummyNodeId) o).masterNode == masterNode;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(masterNode);
  }
}
