package com.syvoto.yfiles.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link GenericYList}: a doubly linked list whose cells ({@link R}) can be
 * walked and removed while walking.
 * @param <T> The type of the items.
 */
@Internal
public class WA<T> extends GenericYList<T>
{
  /**
   * Creates a list of the given items, in their order.
   */
  public WA(@Nonnull Iterable<T> items) {
    super(items);
  }

  /**
   * Gets the first cell, or null for an empty list.
   */
  @Nullable
  public final R<T> ա() {
    GenericListCell<T> first = getFirstCell();
    return first != null ? new R<T>(first) : null;
  }

  /**
   * Removes the cell from this list.
   */
  public final void Ă(@Nonnull R<T> cell) {
    removeCell(cell.cell);
  }
}
