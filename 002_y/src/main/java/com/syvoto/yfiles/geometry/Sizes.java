/*
 * Static helpers that write a width and height into a target, copy them from another sized object,
 * build a SizeD, or test a SizeD for NaN.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.HA;

import javax.annotation.Nonnull;

@HA
@Deprecated
public final class Sizes {
  private Sizes() {
  }

  public static final void setSize(@Nonnull __ target, double width, double height) {
    // Width is always set before height.
    target.setWidth(width);
    target.setHeight(height);
  }

  public static final void setSize(@Nonnull __ target, @Nonnull Z s) {
    target.setWidth(s.getWidth());
    target.setHeight(s.getHeight());
  }

  @Nonnull
  public static final SizeD toSizeD(@Nonnull Z s) {
    return new SizeD(s.getWidth(), s.getHeight());
  }

  /**
   * Don't use.
   */
  @HA
  @Deprecated
  public static final boolean isNaN(@Nonnull SizeD size) {
    // True when either dimension is NaN.
    return Double.isNaN(size.width) || Double.isNaN(size.height);
  }
}
