package com.syvoto.yfiles.utils;

import java.util.Collection;
import java.util.Iterator;

/**
 * A {@link Collection} that is also an {@link IEnumerable}.
 * @param <T> The type of the items.
 */
public interface ICollection<T> extends Collection<T>, IEnumerable<T>
{
  /**
   * An empty, read-only collection.
   */
  ICollection EMPTY = new Empty();

  /**
   * An iterator over the same items as {@link #enumerator()}.
   */
  @Override
  default Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator());
  }

  /**
   * Whether the collection has no items.
   */
  @Override
  default boolean isEmpty() {
    return size() == 0;
  }

  /**
   * Copies the items into a new array.
   */
  @Override
  default Object[] toArray() {
    // Relies on size() matching the number of items. Fewer leave trailing nulls; any beyond size
    // are not copied.
    return CollectionExtensions.toArray(enumerator(), size());
  }

  /**
   * Copies the items into the given array if it is large enough, otherwise into a new one of the same
   * type.
   */
  @Override
  default <E> E[] toArray(E[] array) {
    // A larger array gets null in the slot after the last item, as Collection.toArray requires.
    return CollectionExtensions.toArray(enumerator(), size(), array);
  }

  /**
   * Whether all items of <code>items</code> are in this collection.
   */
  @Override
  default boolean containsAll(Collection<?> items) {
    return CollectionExtensions.containsAll(this, items);
  }

  /**
   * Adds all items of <code>items</code>.
   */
  @Override
  default boolean addAll(Collection<? extends T> items) {
    // Null items fail with IllegalArgumentException. On EMPTY, any item makes add throw
    // IllegalStateException.
    return CollectionExtensions.addAll(this, items);
  }

  /**
   * Removes all items that are in <code>items</code>.
   */
  @Override
  default boolean removeAll(Collection<?> items) {
    // Every occurrence of each listed item is removed, not only the first.
    return CollectionExtensions.removeAll(this, items);
  }

  /**
   * Removes all items that are not in <code>items</code>.
   */
  @Override
  default boolean retainAll(Collection<?> items) {
    // Items to drop are gathered first, so the enumerator is not walked while the collection
    // changes.
    return CollectionExtensions.retainAll(this, items);
  }

  /**
   * Copies the items into <code>array</code>, starting at <code>arrayIndex</code>.
   */
  default void copyTo(T[] array, int arrayIndex) {
    // Too short an array throws ArrayIndexOutOfBoundsException after the earlier slots are filled.
    CollectionExtensions.copyTo(this, array, arrayIndex);
  }

  /**
   * Whether the collection rejects changes. The default is <code>false</code>.
   */
  default boolean isReadOnly() {
    return false;
  }

  /**
   * The empty collection of {@link #EMPTY}. It is defined here, not taken from another class, so
   * that it exists whichever class starts the initialization of this interface.
   */
  final class Empty implements ICollection<Object> {
    /**
     * Private, so EMPTY is the only instance.
     */
    private Empty() {
    }

    @Override
    public IEnumerator<Object> enumerator() {
      return IEnumerator.EMPTY;
    }

    @Override
    public int size() {
      return 0;
    }

    @Override
    public boolean contains(Object item) {
      return false;
    }

    /**
     * The collection is read-only: adding is rejected.
     */
    @Override
    public boolean add(Object item) {
      throw new IllegalStateException("This is an empty, read-only collection.");
    }

    @Override
    public boolean remove(Object item) {
      // There is never an item, so removal finds nothing; removeAll and retainAll thus leave it
      // unchanged.
      return false;
    }

    @Override
    public void clear() {
      // There is nothing to remove.
    }

    @Override
    public boolean isReadOnly() {
      return true;
    }
  }
}
