package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Places the ports of the edges at a node of the series-parallel layout. The incoming edges are
 * sorted in the order their ports should have from left to right, and so are the outgoing edges.
 */
public interface IPortAssignment {

  /**
   * Assigns the ports of the incoming and outgoing edges of the given node.
   */
  void assignPorts(LayoutGraph graph, Node node);
}
