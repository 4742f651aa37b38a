package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeSequencer;

/**
 * The default node sequencer of the single cycle layout: the nodes appear on the cycle in the order of the graph.
 */
class c implements INodeSequencer {
  @Override
  public INodeCursor nodes(Graph graph) {
    // The cycle follows the graph's own node order, so reordering the graph's nodes reorders the
    // cycle.
    return graph.getNodeCursor();
  }
}
