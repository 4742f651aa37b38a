package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Finds the bend of an edge at a location, for selecting it. It is found in the lookup of the edge.
 */
public interface IBendSelectionTester {
  /**
   * Gets the bend hit at <code>location</code>, or null.
   */
  @Nullable
  IBend getHitBend(@Nonnull IInputModeContext context, @Nonnull PointD location);
}
