package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link IHitTester}: it finds the items of type <code>T</code> at a
 * location.
 * @param <T> The type of the items.
 */
public interface BD<T> {
  /**
   * Gets the items hit at <code>location</code>, in world coordinates, the topmost first.
   */
  @Nonnull
  Iterable<T> ā(@Nonnull l context, @Nonnull PointD location);
}
