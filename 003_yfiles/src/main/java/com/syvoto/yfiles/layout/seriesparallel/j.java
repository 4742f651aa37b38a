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

  /**
   * This is kept so that b and f can ask the context's chain builder. It may be null, and then the
   * inserter answers itself.
   */
  private final SeriesParallelContext context;

  j(Graph graph, SeriesParallelContext context) {
    super(graph, context);
    this.context = context;
  }

  /** Same as {@link #reset()}: shows the hidden elements again and clears the inserted ones. */
  void e() {
    reset();
  }

  /** Same as {@link SeriesParallelDummyInserter#enforceMinimumSize}. */
  static Rectangle2D b(LayoutGraph graph, Node group, double x, double y, double width, double height) {
    return enforceMinimumSize(graph, group, x, y, width, height);
  }

  /**
   * Whether the node is a source dummy of a chain; the context's chain builder answers, if there is a context.
   */
  boolean b(Node node) {
    // Without a context or chain builder, this inserter's own record of source dummies answers.
    return chainBuilder() != null ? chainBuilder().isSourceDummy(node) : isSourceDummy(node);
  }

  /**
   * Whether the node is a target dummy of a chain; the context's chain builder answers, if there is a context.
   */
  boolean f(Node node) {
    return chainBuilder() != null ? chainBuilder().isTargetDummy(node) : isTargetDummy(node);
  }

  /**
   * The builder is looked up on every call, so a builder set on the context later is seen.
   */
  private SeriesParallelDummyInserter chainBuilder() {
    return context != null ? context.getChainBuilder() : null;
  }
}
