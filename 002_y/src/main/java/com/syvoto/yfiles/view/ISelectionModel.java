package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventListener;

import javax.annotation.Nonnull;

/**
 * Manages which items are selected. Enumerating the model yields the selected items.
 * @param <T> The type of the items.
 */
public interface ISelectionModel<T> extends IEnumerable<T> {
  /**
   * Whether the item is selected.
   */
  boolean isSelected(@Nonnull T item);

  /**
   * Selects or deselects the item.
   */
  void setSelected(@Nonnull T item, boolean selected);

  /**
   * Deselects all items.
   */
  void clear();

  /**
   * Gets the number of selected items. The default counts them by enumerating the model.
   */
  default int size() {
    // This takes time linear in the number of selected items on every call. Implementations that
    // track a count can override it.
    int count = 0;
    IEnumerator<T> enumerator = enumerator();
    while (enumerator.moveNext()) {
      count++;
    }
    // The enumerator is disposed only once the enumeration has finished normally.
    enumerator.dispose();
    return count;
  }

  /**
   * Adds a listener that is called when an item is selected or deselected.
   */
  void addItemSelectionChangedListener(@Nonnull IEventListener<ItemSelectionChangedEventArgs<T>> listener);

  /**
   * Removes a listener added with {@link #addItemSelectionChangedListener(IEventListener)}.
   */
  void removeItemSelectionChangedListener(@Nonnull IEventListener<ItemSelectionChangedEventArgs<T>> listener);
}
