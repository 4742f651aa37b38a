package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for the change of the selection state of an item.
 * @param <T> The type of the item.
 */
public class ItemSelectionChangedEventArgs<T> extends ItemEventArgs<T> implements GA<T> {
  private final boolean itemSelected;

  /**
   * Creates the arguments.
   * @param item The item.
   * @param itemSelected Whether the item is selected now.
   */
  public ItemSelectionChangedEventArgs(T item, boolean itemSelected) {
    super(item);
    // This is the state after the change: false means the item was deselected.
    this.itemSelected = itemSelected;
  }

  /**
   * Whether the item is selected now.
   */
  public boolean isItemSelected() {
    return itemSelected;
  }
}
