package com.syvoto.yfiles.utils;

/**
 * A sequence of exactly one item, see {@link SingleEnumerable}.
 * @param <T> The type of the item.
 */
@Internal
public class o<T> extends SingleEnumerable<T>
{
  /**
   * Creates the sequence that holds only <code>value</code>.
   */
  public o(T value) {
    // The sequence yields value exactly once, as its only item.
    super(value);
  }
}
