package com.syvoto.yfiles.utils;

/**
 * Event arguments for events that concern a single item.
 * @param <T> The type of the item.
 */
public class ItemEventArgs<T> implements IEventArgs
{
  private final T item;

  /**
   * Creates the arguments for the given item.
   */
  public ItemEventArgs(T item) {
    // Null is accepted, and the field is final, so the item never changes.
    this.item = item;
  }

  /**
   * Gets the item the event is about.
   */
  public T getItem() {
    return item;
  }
}
