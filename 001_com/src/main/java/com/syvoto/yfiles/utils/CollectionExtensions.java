package com.syvoto.yfiles.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers that implement collection operations in terms of {@link IEnumerable} and {@link IEnumerator}.
 */
@Internal
public final class CollectionExtensions
{
  private CollectionExtensions() {
  }

  /**
   * Gets an enumerator over the given iterable. An {@link IEnumerable} supplies its own; for any
   * other iterable, the enumerator takes a new iterator on start and on each {@link IEnumerator#reset()}.
   */
  @SuppressWarnings("unchecked")
  public static <T> IEnumerator<T> getEnumerator(final Iterable<? extends T> iterable) {
    // An IEnumerable supplies its own enumerator, so no adapter is wrapped around it.
    if (iterable instanceof IEnumerable) {
      return ((IEnumerable<T>) iterable).enumerator();
    }
    return new IteratorEnumerator<T>(iterable);
  }

  /**
   * Adds all items of <code>items</code> to <code>collection</code>.
   * @return whether the collection changed.
   */
  public static <T> boolean addAll(Collection<T> collection, Iterable<? extends T> items) {
    // A null source fails with IllegalArgumentException before the collection is touched.
    if (items == null) {
      throw ExceptionHelper.createArgumentNullException("items");
    }
    boolean changed = false;
    for (T item : items) {
      // |= keeps an earlier true; a rejected add, such as a duplicate in a set, does not reset it.
      changed |= collection.add(item);
    }
    return changed;
  }

  /**
   * Whether <code>collection</code> contains every item of <code>items</code>.
   */
  public static boolean containsAll(Collection<?> collection, Collection<?> items) {
    for (Object item : items) {
      if (!collection.contains(item)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes every item of <code>items</code> from <code>collection</code>.
   * @return whether the collection changed.
   */
  public static boolean removeAll(Collection<?> collection, Collection<?> items) {
    boolean changed = false;
    for (Object item : items) {
      // All occurrences are removed, not just one. The break stops an endless loop where contains
      // stays true but remove fails.
      while (collection.contains(item)) {
        if (!collection.remove(item)) {
          break;
        }
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Removes from <code>collection</code> every item that is not in <code>items</code>.
   * @return whether the collection changed.
   */
  public static boolean retainAll(Collection<?> collection, Collection<?> items) {
    // The items to drop are collected first, so the collection is not changed while it is walked.
    List<Object> toRemove = new ArrayList<>();
    // Items are only listed here; removing while walking could break the walk.
    for (Object item : collection) {
      if (!items.contains(item)) {
        toRemove.add(item);
      }
    }
    for (Object item : toRemove) {
      collection.remove(item);
    }
    // The result follows the list of dropped items, not what remove returned.
    return !toRemove.isEmpty();
  }

  /**
   * Copies the items of <code>items</code> into <code>array</code>, starting at <code>index</code>.
   */
  public static <T> void copyTo(Iterable<? extends T> items, T[] array, int index) {
    for (T item : items) {
      // Example: index 2 with three items fills slots 2, 3 and 4. A short array throws
      // ArrayIndexOutOfBoundsException once the earlier slots are written.
      array[index++] = item;
    }
  }

  /**
   * Collects the <code>size</code> items of the enumerator into a new array.
   */
  public static Object[] toArray(IEnumerator<?> enumerator, int size) {
    // With fewer items than size, the trailing slots stay null; items past size are not read.
    Object[] result = new Object[size];
    int i = 0;
    while (i < size && enumerator.moveNext()) {
      result[i++] = enumerator.current();
    }
    return result;
  }

  /**
   * Collects the <code>size</code> items of the enumerator into <code>array</code> if it is large
   * enough, otherwise into a new array of the same component type. As with {@link Collection#toArray(Object[])},
   * the slot after the last item of a larger array is set to null.
   */
  @SuppressWarnings("unchecked")
  public static <E> E[] toArray(IEnumerator<?> enumerator, int size, E[] array) {
    // Example: size 3 and an array of length 5 gives items in slots 0 to 2, null in slot 3, and
    // slot 4 untouched.
    E[] result = array.length >= size
        ? array
        : (E[]) Array.newInstance(array.getClass().getComponentType(), size);
    int i = 0;
    while (i < size && enumerator.moveNext()) {
      // The cast is unchecked. An item of the wrong type fails here with ArrayStoreException.
      result[i++] = (E) enumerator.current();
    }
    if (result.length > size) {
      result[size] = null;
    }
    return result;
  }

  /**
   * Adapts an iterable to {@link IEnumerator}.
   */
  private static final class IteratorEnumerator<T> implements IEnumerator<T>, Iterator<T>
  {
    private final Iterable<? extends T> iterable;
    private Iterator<? extends T> iterator;
    private T current;

    IteratorEnumerator(Iterable<? extends T> iterable) {
      this.iterable = iterable;
      // The first iterator is taken at once, not on the first moveNext.
      this.iterator = iterable.iterator();
    }

    @Override
    public T current() {
      return current;
    }

    @Override
    public boolean moveNext() {
      if (iterator.hasNext()) {
        current = iterator.next();
        return true;
      }
      // Past the end, current gives null rather than the last item.
      current = null;
      return false;
    }

    @Override
    public void reset() {
      // Each reset starts a fresh iteration of the iterable.
      iterator = iterable.iterator();
      current = null;
    }

    @Override
    public boolean hasNext() {
      return iterator.hasNext();
    }

    @Override
    public T next() {
      // current is updated too, so mixing next and moveNext stays consistent. At the end, the
      // iterator's exception passes through.
      current = iterator.next();
      return current;
    }
  }
}
