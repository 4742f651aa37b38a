package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.analysis.GraphStructureAnalyzer;

import javax.annotation.Nonnull;

/**
 * Creates the analysis helpers that {@link IGraph} offers.
 */
final class AnalysisExtensions {
  private AnalysisExtensions() {
  }

  /**
   * A new analyzer is created on each call; nothing is cached here.
   */
  @Nonnull
  static GraphStructureAnalyzer getStructureAnalyzer(@Nonnull IGraph graph) {
    return new GraphStructureAnalyzer(graph);
  }
}
