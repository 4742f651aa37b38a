package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Provides, through the lookup of a graph, the labels and ports that belong to a node or edge without
 * being in its own label and port lists, so that {@link K} copies them together with it.
 */
public interface zA {
  /**
   * Returns the further labels and ports of the given node or edge.
   */
  @Nonnull
  Iterable<PA> ā(@Nonnull PA owner);
}
