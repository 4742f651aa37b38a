package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * A node inserted into a graph to stand for one end of a split structure, together with the edge
 * that connects it and the dummy node at the other end.
 */
class DummyNode {
  private final Node node;
  private final Edge edge;
  private DummyNode opposite;

  DummyNode(Node node, Edge edge) {
    this.node = node;
    this.edge = edge;
  }

  public Node getNode() {
    return node;
  }

  public Edge getEdge() {
    return edge;
  }

  public DummyNode getOpposite() {
    return opposite;
  }

  /**
   * Links the two dummy nodes as each other's opposite.
   */
  public void setOpposite(DummyNode opposite) {
    this.opposite = opposite;
    if (opposite != null) {
      opposite.opposite = this;
    }
  }
}
