package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * Combines event conditions ({@link mC}).
 */
public final class lD {
  private lD() {
  }

  /**
   * Creates a condition that recognizes an event when both <code>first</code> and
   * <code>second</code> recognize it; <code>second</code> is asked only if <code>first</code> agrees.
   */
  @Nonnull
  public static mC ā(@Nonnull final mC first, @Nonnull final mC second) {
    // Short-circuit: second is not asked when first rejects the event.
    return (context, args) -> first.ā(context, args) && second.ā(context, args);
  }

  /**
   * Creates a condition that recognizes an event when <code>first</code> or <code>second</code>
   * recognizes it.
   */
  @Nonnull
  public static mC Ă(@Nonnull final mC first, @Nonnull final mC second) {
    // Short-circuit: second is asked only when first rejects the event.
    return (context, args) -> first.ā(context, args) || second.ā(context, args);
  }
}
