package com.syvoto.yfiles.server.graphml.folding;

/**
 * Creates the view states of collapsed group nodes and of the edges that connect to them when they
 * are needed for the first time.
 */
public interface ViewStateCreator {
  /**
   * Creates the view state of the node with the given id.
   */
  NodeViewState createNodeViewState(DummyNodeId id);

  /**
   * Creates the view state of the edge with the given id.
   */
  EdgeViewState createEdgeViewState(DummyEdgeId id);
}
