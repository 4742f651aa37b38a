package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Places the ports of the edges at a node of a tree: the target port of the incoming edge and the
 * source ports of the outgoing edges.
 */
public interface IPortAssignment {

  /**
   * Assigns the ports of the edges at the given node.
   * @param graph the graph
   * @param node the node whose edge ports are set
   */
  void assignPorts(LayoutGraph graph, Node node);
}
