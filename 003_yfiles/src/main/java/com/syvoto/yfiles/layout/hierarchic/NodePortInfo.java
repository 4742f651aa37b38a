package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The node whose sides take the ports of a {@link SelfLoopNodeInfo}, with its graph.
 */
class NodePortInfo {
  private final Node node;
  private final LayoutGraph graph;
  private final LayoutContext context;

  /**
   * Holds references only; PortLane reads the node's coordinates from the graph each time it
   * computes a location.
   */
  NodePortInfo(Node node, LayoutGraph graph, LayoutContext context) {
    this.node = node;
    this.graph = graph;
    this.context = context;
  }

  Node getNode() {
    return node;
  }

  LayoutGraph getGraph() {
    return graph;
  }

  LayoutContext getContext() {
    return context;
  }
}
