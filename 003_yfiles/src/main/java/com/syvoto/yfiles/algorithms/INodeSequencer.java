package com.syvoto.yfiles.algorithms;

/**
 * Determines an order of the nodes of a graph.
 */
public interface INodeSequencer {
  /**
   * Returns a cursor over the nodes of the graph in the order of this sequencer.
   */
  INodeCursor nodes(Graph graph);
}
