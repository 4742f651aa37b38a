package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Takes the edges of nodes that were put into a layer after the layering, so that the layout data of the edge
 * is brought up to date.
 */
interface EdgeInserter
{
  /**
   * Called for the edge of a node that was just put into its layer.
   */
  void insertEdge(LayoutGraph graph, Edge edge);
}
