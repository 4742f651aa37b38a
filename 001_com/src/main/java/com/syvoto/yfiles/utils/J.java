package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-only list enumerable that views a list; changes to the list are seen through it.
 * @param <T> The type of the items.
 */
public final class J<T> implements IListEnumerable<T>
{
  /**
   * A list enumerable without items.
   */
  public static final J EMPTY = new J<Object>(new ArrayList<Object>(0));

  private final List<T> list;

  /**
   * Creates a view of the given list.
   */
  public J(List<T> list) {
    // Checked here so that a null list fails at construction rather than on first access.
    if (list == null) {
      throw ExceptionHelper.createArgumentNullException("list");
    }
    this.list = list;
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public T getItem(int i) {
    // An index outside 0 to size() - 1 fails as the list's own get fails.
    return list.get(i);
  }

  @Override
  public IEnumerator<T> enumerator() {
    return CollectionExtensions.getEnumerator(list);
  }
}
