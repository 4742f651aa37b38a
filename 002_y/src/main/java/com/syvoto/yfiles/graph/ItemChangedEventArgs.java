package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for the change of a property of an item; they carry the value the property had
 * before the change.
 * @param <TItem> The type of the item.
 * @param <TValue> The type of the changed property.
 */
public class ItemChangedEventArgs<TItem, TValue> extends ItemEventArgs<TItem> {
  private final TValue oldValue;

  /**
   * Creates the arguments for the given item and the property's previous value.
   */
  public ItemChangedEventArgs(TItem item, TValue oldValue) {
    // The item is the one whose property changed.
    super(item);
    // Only the previous value is stored; these arguments carry no new value.
    this.oldValue = oldValue;
  }

  /**
   * Gets the value the property had before the change.
   */
  public TValue getOldValue() {
    return oldValue;
  }
}
