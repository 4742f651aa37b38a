package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEnumerable;

import javax.annotation.Nonnull;

/**
 * Finds the items at a location.
 * @param <T> The type of the items.
 */
public interface IHitTester<T> {
  /**
   * Gets the items that are hit at the given world location, the topmost first.
   */
  @Nonnull
  IEnumerable<T> enumerateHits(@Nonnull IInputModeContext context, @Nonnull PointD location);
}
