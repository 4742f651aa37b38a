package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.C_2;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link IGridConstraintProvider}: it moves a location of an item onto the
 * grid, along each axis in the direction its {@link L snap policy} names.
 * @param <T> The type of the items.
 */
public interface PA<T> {
  /**
   * Snaps <code>location</code>, a location of <code>item</code>, to the grid; the point is changed
   * in place.
   * @return whether the location was changed
   */
  boolean ā(@Nonnull l context, @Nonnull T item, @Nonnull C_2 location, @Nonnull L xSnapPolicy, @Nonnull L ySnapPolicy);
}
