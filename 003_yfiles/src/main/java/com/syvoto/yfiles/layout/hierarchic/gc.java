package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Takes the edges of nodes that were put into a layer after the layering; the short form of
 * {@link EdgeInserter}.
 */
interface gc
{
  /**
   * Called for the edge of a node that was just put into its layer.
   */
  void b(LayoutGraph graph, Edge edge);
}
