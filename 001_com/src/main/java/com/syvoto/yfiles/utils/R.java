package com.syvoto.yfiles.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cell of a {@link WA} list, as the obfuscated code walks it: it gives the item of the cell and
 * the next cell.
 * @param <T> The type of the items.
 */
@Internal
public final class R<T>
{
  final GenericListCell<T> cell;

  R(@Nonnull GenericListCell<T> cell) {
    this.cell = cell;
  }

  /**
   * Gets the next cell of the list, or null for the last one.
   */
  @Nullable
  public R<T> ā() {
    GenericListCell<T> next = cell.getNext();
    return next != null ? new R<T>(next) : null;
  }

  /**
   * Gets the item of this cell.
   */
  public T ă() {
    return cell.getValue();
  }
}
