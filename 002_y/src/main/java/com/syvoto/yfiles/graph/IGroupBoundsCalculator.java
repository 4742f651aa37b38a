package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * Calculates the bounds a group node needs to enclose its children. An implementation found in
 * the lookup of a group node replaces the default calculation of {@link GroupingSupport}.
 */
public interface IGroupBoundsCalculator {
  /**
   * Calculates the bounds of the given group node in the given graph.
   */
  @Nonnull
  RectD calculateBounds(@Nonnull IGraph graph, @Nonnull INode groupNode);
}
