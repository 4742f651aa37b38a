package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The positions whose connections {@link EdgeCrossingRemover} replaces by the crossing-free neighbor pairs of a
 * triangulation.
 */
interface EdgeCrossingContext
{
  /**
   * Returns the graph of the positions; the remover temporarily adds the triangulation edges to it.
   */
  LayoutGraph getGraph();

  /**
   * Returns all positions.
   */
  NodePosition[] getPositions();

  /**
   * Returns the number of positions.
   */
  int getPositionCount();

  /**
   * Returns the position of the given node.
   */
  NodePosition getPosition(Node node);

  /**
   * Removes all connections between positions.
   */
  void clearConnections();

  /**
   * Connects the two positions as neighbors.
   */
  void connect(NodePosition p1, NodePosition p2);
}
