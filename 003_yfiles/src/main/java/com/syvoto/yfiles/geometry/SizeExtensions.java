package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/**
 Extension methods for size instances.
 */
@Deprecated
@Internal
public final class SizeExtensions {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private SizeExtensions() {
  }

  /**
   Resize this instance.
   @param size The size instance to resize.
   @param width The new width.
   @param height The new height.
   */
  public static final void resize(@Nonnull IMutableSize size, double width, double height) {
    // Width is set before height, so observers may briefly see the new width with the old height.
    size.setWidth(width);
    size.setHeight(height);
  }

  /**
   Resize this instance's size.
   @param size The size instance to resize.
   @param sz The new size.
   */
  public static final void resize(@Nonnull IMutableSize size, @Nonnull ISize sz) {
    size.setWidth(sz.getWidth());
    size.setHeight(sz.getHeight());
  }

  /**
   Converts this instance to a {@link com.syvoto.yfiles.geometry.SizeD size struct}.
   @param size The size instance to query.
   @return this value, but as {@link com.syvoto.yfiles.geometry.SizeD}.
   */
  @Nonnull
  public static final SizeD toSizeD(@Nonnull ISize size) {
    // Copies the current values; later changes to the size are not reflected.
    return new SizeD(size.getWidth(), size.getHeight());
  }

  @Deprecated
  @Internal
  public static final boolean isAnyNaN(@Nonnull SizeD size) {
    return Double.isNaN(size.width) || Double.isNaN(size.height);
  }
}
