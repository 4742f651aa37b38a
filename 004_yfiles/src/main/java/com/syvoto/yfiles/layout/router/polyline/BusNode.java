package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A node of a {@link BusGroup} that stands for a part of the bus, e.g. one segment of its backbone. Start nodes are
 * the nodes from which the path search of the bus edges begins.
 */
class BusNode {
  private final Node node;
  /**
   * Every bus node that BusGroup.setBackbone creates is a start node.
   */
  private final boolean startNode;

  /**
   * Creates a bus node.
   * @param node the node in the graph
   * @param startNode whether the path search may start at this node
   */
  BusNode(Node node, boolean startNode) {
    this.node = node;
    this.startNode = startNode;
  }

  /**
   * Returns the node in the graph.
   */
  Node getNode() {
    return node;
  }

  /**
   * Returns whether the path search may start at this node.
   */
  boolean isStartNode() {
    return startNode;
  }
}
