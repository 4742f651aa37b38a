package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

import javax.annotation.Nonnull;

/**
 * Event arguments for an item that was copied. The {@link #getItem() item} is the copy.
 */
public class ItemCopiedEventArgs<T> extends ItemEventArgs<T> {
  private final T original;

  public ItemCopiedEventArgs(@Nonnull T original, @Nonnull T copy) {
    // The copy, not the original, becomes the event's item, so getItem() returns the copy.
    super(copy);
    this.original = original;
  }

  /**
   * Gets the item that was copied.
   */
  @Nonnull
  public final T getOriginal() {
    return original;
  }
}
