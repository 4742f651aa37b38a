package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.MutablePoint;

import javax.annotation.Nonnull;

/**
 * Snaps the locations of items of type <code>T</code> to a grid.
 */
public interface IGridConstraintProvider<T> {
  /**
   * Gets the distance of the vertical grid lines.
   */
  double getHorizontalGridWidth();

  /**
   * Gets the distance of the horizontal grid lines.
   */
  double getVerticalGridWidth();

  /**
   * Moves <code>location</code> of <code>item</code> onto the grid, along each axis as its policy
   * says. Returns whether the location was changed.
   */
  boolean snapToGrid(@Nonnull IInputModeContext context, @Nonnull T item, @Nonnull MutablePoint location, @Nonnull SnapPolicy xSnapPolicy, @Nonnull SnapPolicy ySnapPolicy);
}
