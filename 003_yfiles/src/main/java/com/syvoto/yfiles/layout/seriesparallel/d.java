package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Graph;

/**
 * The decomposition of series-parallel graphs under its short name; the work is that of
 * {@link SeriesParallelDecomposer}.
 */
final class d {

  /**
   * This is private so that no instance exists; only the static forwarder is meant to be used.
   */
  private d() {
  }

  /** Same as {@link SeriesParallelDecomposer#decompose(Graph, Graph, SeriesParallelDummyInserter)}. */
  static boolean b(Graph graph, Graph out, SeriesParallelDummyInserter inserter) {
    return SeriesParallelDecomposer.decompose(graph, out, inserter);
  }
}
