/*
 * A read-only Collection of exactly one value. add, clear and remove throw
 * UnsupportedOperationException, and the inherited size is always 1. Queries answer from the
 * single field. Bulk operations and array conversion go through CollectionExtensions, driven by
 * the enumerator.
 */
package com.syvoto.yfiles.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

@Internal
@Deprecated
public final class SingletonCollection<T> extends SingleEnumerable<T> implements Collection<T>, IEnumerable<T> {
  public SingletonCollection(T value) {
    super(value);
  }

  @Override
  public final boolean add(T t) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void clear() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean contains(Object o) {
    try {
      // Compares by reference, not with equals, so an equal but distinct object gives false.
      return this.value == o;
    } catch (UnsupportedOperationException e) {
      throw e;
    }
  }

  public final void copyTo(T[] array, int arrayIndex) {
    // Writes the one value at arrayIndex only. An index outside the array throws
    // ArrayIndexOutOfBoundsException.
    array[arrayIndex] = value;
  }

  @Override
  public final boolean remove(Object o) {
    throw new UnsupportedOperationException();
  }


  @Override
  public final boolean containsAll(Collection<?> collection) {
    return CollectionExtensions.containsAll(this, collection);
  }

  @Override
  public final boolean removeAll(Collection<?> collection) {
    return CollectionExtensions.removeAll(this, collection);
  }

  @Override
  public final boolean retainAll(Collection<?> collection) {
    return CollectionExtensions.retainAll(this, collection);
  }

  @Override
  public final boolean addAll(Collection<? extends T> collection) {
    return CollectionExtensions.addAll(this, collection);
  }

  @Override
  public final boolean isEmpty() {
    try {
      // Always false, because size is fixed at 1.
      return size() <= 0;
    } catch (UnsupportedOperationException e) {
      throw e;
    }
  }

  @Override
  public final Object[] toArray() {
    return CollectionExtensions.toArray(enumerator(), size());
  }

  @Override
  public final <E> E[] toArray(E[] es) {
    return CollectionExtensions.toArray(enumerator(), this.size(), es);
  }

  @Override
  public Iterator<T> iterator() {
    // Replaces the inherited iterator with a fresh enumerator wrapped by Bridge.
    return Bridge.wrapEnumerator(this.enumerator());
  }

  @Override
  public Stream<T> stream() {
    // Both stream methods return a sequential stream holding the single value.
    return Stream.of(value);
  }

  @Override
  public Stream<T> parallelStream() {
    return Stream.of(value);
  }
}
