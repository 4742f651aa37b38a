package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.graph.IGraph;

import javax.annotation.Nonnull;

/**
 * Answers questions about the structure of one graph.
 * Created for {@link IGraph#getStructureAnalyzer()}.
 */
public class GraphStructureAnalyzer {
  /**
   * Kept by reference, so questions see the graph as it is when asked.
   */
  private final IGraph graph;

  public GraphStructureAnalyzer(@Nonnull IGraph graph) {
    this.graph = graph;
  }
}
