package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link IVisibilityTestable}: it tells whether an item may be visible in a
 * rectangle of world coordinates; every one is an {@link IVisibilityTestable}.
 */
public interface RA extends IVisibilityTestable {
  /**
   * Whether the item may be visible in <code>rectangle</code> for the given canvas context.
   */
  boolean isVisible(@Nonnull DA canvasContext, @Nonnull RectD rectangle);

  @Override
  default boolean isVisible(@Nonnull ICanvasContext context, @Nonnull RectD rectangle) {
    // A context that is not a DA makes this cast throw ClassCastException.
    return isVisible((DA) context, rectangle);
  }
}
