/*
 * A read-only one-element List in which every mutator throws UnsupportedOperationException.
 * Lookups by index or by object answer from the inherited value field and compare by reference.
 * listIterator and subList instead delegate to a Collections.singletonList built from the same
 * value. Bulk operations and array conversion go through CollectionExtensions.
 */
package com.syvoto.yfiles.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Stream;

@Internal
@Deprecated
public final class SingletonList<T> extends SingleEnumerable<T> implements List<T>, IListEnumerable<T>, IEnumerable<T>
{

  /**
   * Built once in the constructor from the same value, so list iterators and sublists always see
   * that one element.
   */
  private List<T> backingList;

  public SingletonList(T value) {
    super(value);
    this.backingList = Collections.singletonList(value);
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
      // Compares by reference: an equal but distinct object is not reported as contained.
      return this.value == o;
    } catch (UnsupportedOperationException e) {
      throw e;
    }
  }

  public final void copyTo(T[] array, int arrayIndex) {
    array[arrayIndex] = value;
  }

  @Override
  public final boolean remove(Object o) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final int indexOf(Object o) {
    try {
      // Uses reference comparison as contains does, and returns only 0 or -1.
      return o == this.value ? 0 : -1;
    } catch (UnsupportedOperationException e) {
      throw e;
    }
  }

  @Override
  public int lastIndexOf(Object o) {
    // With a single slot, the first and last occurrence are the same.
    return indexOf(o);
  }

  @Override
  public ListIterator<T> listIterator() {
    return backingList.listIterator();
  }

  @Override
  public ListIterator<T> listIterator(int index) {
    // Follows java.util semantics: the valid start positions are 0 and 1, and any other throws
    // IndexOutOfBoundsException.
    return backingList.listIterator(index);
  }

  @Override
  public List<T> subList(int fromIndex, int toIndex) {
    // For example, subList(0, 1) holds the value and subList(1, 1) is empty. Bounds outside 0..1
    // throw IndexOutOfBoundsException.
    return backingList.subList(fromIndex,toIndex);
  }

  @Override
  public final void add(int index, T element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final T remove(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public T get(int i) {
    try {
      // Only index 0 is valid. Any other index throws IllegalArgumentException, whereas the
      // inherited getItem throws IndexOutOfBoundsException.
      if (i == 0) {
        return this.value;
      }
    } catch (UnsupportedOperationException e) {
      throw e;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public T set(int index, T element) {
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
  public boolean addAll(int index, Collection<? extends T> c) {
    throw new UnsupportedOperationException();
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
    // Iteration uses a fresh enumerator wrapped by Bridge, not backingList.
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
