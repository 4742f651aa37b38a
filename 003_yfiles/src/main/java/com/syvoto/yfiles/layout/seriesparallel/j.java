package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The dummy inserter of grouped series-parallel graphs under its short names; the work is that of
 * {@link SeriesParallelDummyInserter}.
 */
class j extends SeriesParallelDummyInserter {

  j(Graph graph, SeriesParallelContext context) {
    super(graph, context);
  }

  /** Same as {@link #reset()}: shows the hidden elements again and clears the inserted ones. */
  void e() {
    reset();
  }

  /** Same as {@link SeriesParallelDummyInserter#enforceMinimumSize}. */
  static Rectangle2D b(LayoutGraph graph, Node group, double x, double y, double width, double height) {
    return enforceMinimumSize(graph, group, x, y, width, height);
  }
}
