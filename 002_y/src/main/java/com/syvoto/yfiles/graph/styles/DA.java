package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.A.G;

import javax.annotation.Nullable;

/**
 * Tells {@link TextLayoutUtil#layoutItems} which horizontal range a row may use at a given height.
 */
interface DA {
  /**
   * Gets the range from left to right (the first and the second value) that is free at the given
   * y coordinate, or <code>null</code> if no row may be placed there.
   */
  @Nullable
  G<Double, Double> ā(double y);
}
