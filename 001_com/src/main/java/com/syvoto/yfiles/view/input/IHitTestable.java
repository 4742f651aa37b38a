package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * Tells whether a point hits something. Every one is a {@link VC}, its obfuscated form.
 */
public interface IHitTestable extends VC {
  /**
   * Is never hit.
   */
  IHitTestable NEVER = (context, location) -> false;

  /**
   * Is hit everywhere.
   */
  IHitTestable ALWAYS = (context, location) -> true;

  /**
   * Whether the given location (in world coordinates) hits the object. The context's
   * {@link IInputModeContext#getHitTestRadius() hit test radius} tells how close counts as a hit.
   */
  boolean isHit(@Nonnull IInputModeContext context, @Nonnull PointD location);

  /**
   * Same as {@link #isHit(IInputModeContext, PointD)} for a context in its obfuscated form, see
   * {@link IInputModeContext#ā(l)}.
   */
  @Override
  default boolean isHit(l context, @Nonnull PointD location) {
    // ā returns the context itself if it already is an IInputModeContext and wraps it otherwise.
    // The typed overload then does the test.
    return isHit(IInputModeContext.ā(context), location);
  }
}
