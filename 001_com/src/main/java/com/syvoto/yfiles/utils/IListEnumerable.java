package com.syvoto.yfiles.utils;

import java.util.List;

/**
 * A read-only {@link IEnumerable} whose items can also be accessed by index.
 * @param <T> The type of the items.
 */
public interface IListEnumerable<T> extends IEnumerable<T>
{
  /**
   * A list without items.
   */
  IListEnumerable EMPTY = EmptyListEnumerable.empty();

  /**
   * Gets the number of items.
   */
  int size();

  /**
   * Gets the item at the given index.
   * @param i the index, from <code>0</code> to <code>size() - 1</code>.
   */
  T getItem(int i);

  /**
   * Gets the first item, or <code>null</code> if there is none.
   */
  default T first() {
    // Checked first so that an empty list gives null instead of an index error.
    return size() > 0 ? getItem(0) : null;
  }

  /**
   * Gets the last item, or <code>null</code> if there is none.
   */
  default T last() {
    // On an empty list size() - 1 is -1, hence the check.
    return size() > 0 ? getItem(size() - 1) : null;
  }

  /**
   * Views the given list as a read-only list enumerable. Changes to the list are seen through the
   * view.
   */
  static <T> IListEnumerable<T> create(final List<T> list) {
    // The list is wrapped as is, not copied.
    return new ListEnumerable<T>(list);
  }
}
