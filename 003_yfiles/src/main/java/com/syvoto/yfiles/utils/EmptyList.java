package com.syvoto.yfiles.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Stream;

/**
 * Immutable marker implementation of an empty read-only IList.
 * 
 * @param <T> The type of the items in the list.
 */
public final class EmptyList<T> implements IList<T> {
  /**
   * An empty immutable singleton.
   */
  public static final IList EMPTY = new EmptyList();

  /**
   * Gets the empty list, typed for the caller.
   */
  public static <T> IList<T> getInstance() {
    return (IList<T>) EMPTY;
  }

  /**
   * The constructor is private so that EMPTY stays the only instance.
   */
  private EmptyList() {
    /*empty*/
  }

  @Override
  /**
   * Does not support add.
   */
  public final boolean add(T x) {
    // add() throws, unlike remove() and clear(), which quietly succeed because there is nothing to
    // remove.
    throw new UnsupportedOperationException("This is an empty collection.");
  }

  /**
   * Does nothing.
   */
  @Override
  public final void clear() {
    /*empty*/
  }

  /**
   * Returns always <code>false</code>.
   */
  @Override
  public final boolean contains(Object x) {
    return false;
  }

  /**
   * Does nothing.
   */
  public final void copyTo(T[] array, int i) {
    /*empty*/
  }

  /**
   * Returns always <code>false</code>.
   */
  @Override
  public final boolean remove(Object x) {
    // There is never anything to remove, so this always reports no change.
    return false;
  }

  /**
   * Returns always <code>0</code>.
   */
  @Override
  public final int size() {
    return 0;
  }

  /**
   * Returns always <code>true</code>.
   */
  public final boolean isReadOnly() {
    return true;
  }

  @Override
  /** Returns IEnumerator.EMPTY. */
  public final IEnumerator<T> enumerator() {
    return IEnumerator.EMPTY;
  }

  /**
   * Returns always <code>-1</code>.
   */
  @Override
  public final int indexOf(Object x) {
    return -1;
  }

  @Override
  public int lastIndexOf(Object item) {
    return -1;
  }

  @Override
  public ListIterator<T> listIterator() {
    throw new UnsupportedOperationException();
  }

  @Override
  public ListIterator<T> listIterator(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<T> subList(int fromIndex, int toIndex) {
    throw new UnsupportedOperationException();
  }

  /**
   * Not implemented. Always throws UnsupportedOperationException
   */
  @Override
  public final void add(int i, T x) {throw new UnsupportedOperationException();}

  /**
   * Not implemented. Always throws UnsupportedOperationException
   */
  @Override
  public final T remove(int i) {
    throw new UnsupportedOperationException();
  }

  /**
   * Always throws an IllegalArgumentException, since the list is empty.
   */
  @Override
  public final T get(int i) {
    // Any index, including 0 and negatives, is out of range for a list whose size is always 0.
    throw ExceptionHelper.createIllegalArgumentException("index", i, "This list is always empty.");
  }

  /**
   * Not implemented. Always throws UnsupportedOperationException
   */
  @Override
  public final T set(int i, T x) {throw new UnsupportedOperationException();}

  @Override
  public final boolean containsAll(Collection<?> collection) {
    // These bulk operations are delegated to CollectionExtensions, so they follow the same
    // add-throws and remove-false rules as the single-item methods.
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

  /**
   * Returns always <code>true</code>.
   */
  @Override
  public final boolean isEmpty() {
    try {
    // size() is always 0, so this is always true.
    return size() <= 0;
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}
  }

  // inherit doc
  @Override
  public final Object[] toArray() {
    return CollectionExtensions.toArray(enumerator(), size());
  }

  // inherit doc
  @Override
  public final <E> E[] toArray(final E[] a) {
    return CollectionExtensions.toArray(enumerator(), size(), a);
  }

  @Override
  public Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator());
  }

  @Override
  public Stream<T> stream() {
    return Stream.empty();
  }

  @Override
  public Stream<T> parallelStream() {
    return Stream.empty();
  }

  private static UnsupportedOperationException wrapException(UnsupportedOperationException ex) {
    return ex;
  }
}
