package com.syvoto.yfiles.utils;

/**
 * Sequence helpers of the obfuscated code.
 */
@Internal
public final class O
{
  private O() {
  }

  /**
   * Gets the first element of <code>items</code>, or null if there is none; the same as
   * {@link x#ă(Iterable)}.
   */
  public static <T> T ā(Iterable<T> items) {
    return x.ă(items);
  }
}
