package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * Tells whether something lies inside a marquee selection rectangle.
 */
public interface IMarqueeTestable {
  /**
   * Is never inside.
   */
  IMarqueeTestable NEVER = MarqueeTestables.createNeverInside();

  /**
   * Whether the object is inside the given rectangle (in world coordinates).
   */
  boolean isInBox(@Nonnull IInputModeContext context, @Nonnull RectD rectangle);
}
