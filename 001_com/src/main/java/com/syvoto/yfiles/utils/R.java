package com.syvoto.yfiles.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cell of a {@link WA} list, as the obfuscated code walks it: it gives the item of the cell and
 * the neighbouring cells. The list gives one cell object per list cell, so cells can be compared
 * by identity.
 * @param <T> The type of the items.
 */
@Internal
public final class R<T>
{
  final WA<T> list;
  final GenericListCell<T> cell;

  R(@Nonnull WA<T> list, @Nonnull GenericListCell<T> cell) {
    this.list = list;
    this.cell = cell;
  }

  /**
   * Gets the next cell of the list, or null for the last one.
   */
  @Nullable
  public R<T> ā() {
    return list.cellOf(cell.getNext());
  }

  /**
   * Gets the previous cell of the list, or null for the first one.
   */
  @Nullable
  public R<T> Ă() {
    return list.cellOf(cell.getPrevious());
  }

  /**
   * Gets the item of this cell.
   */
  public T ă() {
    return cell.getValue();
  }

  /**
   * Replaces the item of this cell.
   */
  public void ā(T value) {
    cell.setValue(value);
  }

  @Override
  public String toString() {
    return cell.toString();
  }
}
