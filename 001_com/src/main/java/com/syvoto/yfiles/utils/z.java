package com.syvoto.yfiles.utils;

/**
 * An immutable pair of two values, see {@link Tuple}.
 * @param <T1> The type of the first value.
 * @param <T2> The type of the second value.
 */
@Internal
public class z<T1, T2> extends Tuple<T1, T2>
{
  /**
   * Creates the pair of the two values.
   */
  public z(T1 first, T2 second) {
    // The values keep their order: first, then second.
    super(first, second);
  }
}
