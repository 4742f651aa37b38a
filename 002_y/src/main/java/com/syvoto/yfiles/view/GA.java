package com.syvoto.yfiles.view;

/**
 * The obfuscated form of {@link ItemSelectionChangedEventArgs}: the argument of the event that
 * reports a change of the selection state of an item, for the listeners of a {@link kA}.
 * @param <T> The type of the item.
 */
public interface GA<T> {
  /**
   * Gets the item whose selection state changed.
   */
  T getItem();

  /**
   * Whether the item is selected now.
   */
  boolean isItemSelected();

  /**
   * Same as {@link #getItem()}.
   */
  default T ć() {
    // This delegates to getItem, so implementations override only getItem and both names agree.
    return getItem();
  }

  /**
   * Same as {@link #isItemSelected()}.
   */
  default boolean ĉ() {
    return isItemSelected();
  }
}
