package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * Tells whether something is visible in a given area, so that the canvas can skip rendering what
 * cannot be seen.
 */
public interface IVisibilityTestable {
  /**
   * Never visible.
   */
  IVisibilityTestable NEVER = (context, rectangle) -> false;

  /**
   * Always visible.
   */
  IVisibilityTestable ALWAYS = (context, rectangle) -> true;

  /**
   * Whether the object is visible in the given rectangle (in world coordinates).
   */
  boolean isVisible(@Nonnull ICanvasContext context, @Nonnull RectD rectangle);
}
