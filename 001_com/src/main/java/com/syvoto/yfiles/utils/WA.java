package com.syvoto.yfiles.utils;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link GenericYList}: a doubly linked list whose cells ({@link R}) can be
 * walked and removed while walking. Each list cell is given as the same {@link R} object every
 * time.
 * @param <T> The type of the items.
 */
@Internal
public class WA<T> extends GenericYList<T>
{
  /**
   * Identity keys: list cells are matched by reference, not equals. The map is filled lazily by
   * cellOf, so it may hold fewer entries than the list, or stale ones after a clear.
   */
  private final Map<GenericListCell<T>, R<T>> cells = new IdentityHashMap<GenericListCell<T>, R<T>>();

  /**
   * Creates an empty list.
   */
  public WA() {
  }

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
    return cellOf(getFirstCell());
  }

  /**
   * Gets the last cell, or null for an empty list.
   */
  @Nullable
  public final R<T> բ() {
    return cellOf(getLastCell());
  }

  /**
   * Gets the first item.
   */
  public final T ե() {
    return getFirst();
  }

  /**
   * Gets the last item.
   */
  public final T Ֆ() {
    return getLast();
  }

  /**
   * Appends the item and gets its cell.
   */
  @Nonnull
  public final R<T> ė(T item) {
    return cellOf(addLast(item));
  }

  /**
   * Removes the cell from this list.
   */
  public final void Ă(@Nonnull R<T> cell) {
    // Drop the mapping so the map keeps no R for a cell that is no longer in the list.
    cells.remove(cell.cell);
    removeCell(cell.cell);
  }

  /**
   * Gets the cell object of the given list cell, or null for null.
   */
  final R<T> cellOf(@Nullable GenericListCell<T> cell) {
    if (cell == null) {
      return null;
    }
    // E.g. the map holds 3 cells, the list is cleared and gets 1 item: 3 > 1, so only the live
    // cell keeps its R. A stale entry is pruned only once the map outgrows the list.
    if (cells.size() > size()) {
      // cells left by clear: keep only those still in the list
      Map<GenericListCell<T>, R<T>> live = new IdentityHashMap<GenericListCell<T>, R<T>>();
      for (GenericListCell<T> c = getFirstCell(); c != null; c = c.getNext()) {
        R<T> known = cells.get(c);
        if (known != null) {
          live.put(c, known);
        }
      }
      cells.clear();
      cells.putAll(live);
    }
    R<T> result = cells.get(cell);
    // First request for this cell: create its R once, so every later call returns the same object.
    if (result == null) {
      result = new R<T>(this, cell);
      cells.put(cell, result);
    }
    return result;
  }
}
