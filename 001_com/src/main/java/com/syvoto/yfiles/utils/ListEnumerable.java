/*
 * Wraps any Iterable as a countable, indexed sequence and reads the wrapped object on every call
 * instead of keeping a copy. Counting and index lookup take a fast path when the wrapped object is
 * a Collection or a List. Otherwise they walk it from the start.
 */
package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@Internal
@Deprecated
public final class ListEnumerable<T> implements IListEnumerable<T>, Iterable<T>
{
  private final Iterable<T> backingEnumerable;

  public ListEnumerable() {
    this(new ArrayList<>());
  }

  public final Iterable<T> getBackingEnumerable()
  {
    return this.backingEnumerable;
  }

  /**
   * Null is rejected with IllegalArgumentException, so the other methods use the field without a
   * check.
   */
  public ListEnumerable(Iterable<T> backingEnumerable) {
    if (backingEnumerable == null) {
      throw new IllegalArgumentException("Value may not be null!");
    }
    this.backingEnumerable = backingEnumerable;
  }

  @Override
  public final IEnumerator<T> enumerator() {
    return CollectionExtensions.getEnumerator(this.backingEnumerable);
  }

  @Override
  public final int size() {
    if (this.backingEnumerable instanceof Collection) {
      return ((Collection) this.backingEnumerable).size();
    }
    int count = 0;
    for (T ignored : this.backingEnumerable) {
      count++;
    }
    return count;
  }

  @Override
  public T getItem(int i) {
    // For a List, a bad index throws whatever List.get throws. The walk below throws
    // IllegalArgumentException instead, and does so for a negative i too, because a negative i
    // never matches.
    if (this.backingEnumerable instanceof List) {
      return ((List<T>)this.backingEnumerable).get(i);
    }
    int index = 0;
    for (T object : this.backingEnumerable) {
      if (index == i) {
        return object;
      }
      index++;
    }
    throw new IllegalArgumentException("i is out of range.");
  }

  @Override
  public Iterator<T> iterator() {
    return this.backingEnumerable.iterator();
  }
}
