package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Lays out the component of the series-parallel decomposition that starts at a node and returns
 * its borders. Implementations override one of the two methods; each one falls back to the
 * other.
 */
interface EdgeComparator {

  /**
   * Lays out the component of the given root node and returns its borders.
   */
  default ComponentBorders computeNodeLayout(Node root, SeriesParallelContext context) {
    // Each default calls the other, so an implementation that overrides neither recurses until the
    // stack overflows.
    return calculateBounds(root, context);
  }

  /**
   * Lays out the component of the given node and returns its borders; the same as
   * {@link #computeNodeLayout(Node, SeriesParallelContext)}.
   */
  default ComponentBorders calculateBounds(Node node, SeriesParallelContext context) {
    // Overriding either method alone is enough, because this one then reaches the override.
    return computeNodeLayout(node, context);
  }
}
