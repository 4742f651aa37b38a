package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link SingleEnumerable}: a list of exactly one item.
 * @param <T> The type of the item.
 */
@Internal
public final class Z<T> extends SingleEnumerable<T>
{
  /**
   * Creates the list of <code>value</code>.
   */
  public Z(T value) {
    // The value is held as the single item, even when it is itself a sequence.
    super(value);
  }
}
