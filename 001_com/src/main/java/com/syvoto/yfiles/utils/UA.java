package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link ItemEventArgs}: the argument of an event that concerns one item,
 * for {@link W} listeners.
 * @param <T> The type of the item.
 */
public class UA<T> extends ItemEventArgs<T> implements D_2
{
  /**
   * Creates the argument for an event that concerns <code>item</code>.
   */
  public UA(T item) {
    super(item);
  }

  /**
   * Gets the item the event concerns.
   */
  public final T ć() {
    // Returns the same item as getItem(), the one passed to the constructor.
    return getItem();
  }
}
