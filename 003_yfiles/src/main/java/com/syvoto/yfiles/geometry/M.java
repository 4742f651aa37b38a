package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;

/**
 * Static helpers for sizes as the view code names them; each delegates to {@link Sizes}.
 */
public final class M {
  /**
   * Static helpers only; the private constructor keeps the class from being instantiated.
   */
  private M() {
  }

  /**
   * Returns the current width and height, see {@link Sizes#toSizeD(Z)}.
   */
  @Nonnull
  public static final SizeD ā(@Nonnull Z size) {
    // Only forwards to Sizes; this class keeps no state.
    return Sizes.toSizeD(size);
  }
}
