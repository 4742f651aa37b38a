package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A sequence of items that can be walked with an {@link IEnumerator} or, as an {@link Iterable},
 * with an {@link Iterator}.
 * @param <T> The type of the items.
 */
public interface IEnumerable<T> extends Iterable<T>
{
  /**
   * A sequence without items.
   */
  // A new instance rather than the shared one: that field may not be set yet while this interface
  // is initialized on behalf of EmptyEnumerable.
  IEnumerable EMPTY = new EmptyEnumerable();

  /**
   * Creates a new enumerator positioned before the first item.
   */
  IEnumerator<T> enumerator();

  /**
   * An iterator over the same items as {@link #enumerator()}.
   */
  @Override
  default Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator());
  }

  /**
   * Creates a sequence that yields the items of this sequence followed by those of
   * <code>other</code>. Both are read lazily, each time the result is walked.
   */
  default IEnumerable<T> concat(Iterable<? extends T> other) {
    // This sequence is not copied either; changes show in later walks.
    return IEnumerable.concat(this, other);
  }

  /**
   * Creates a sequence that yields the items of <code>first</code> followed by those of
   * <code>second</code>. Both are read lazily, each time the result is walked.
   */
  static <T> IEnumerable<T> concat(final Iterable<? extends T> first, final Iterable<? extends T> second) {
    return new IEnumerable<T>() {
      @Override
      public IEnumerator<T> enumerator() {
        // Fresh enumerators on each call keep separate walks independent.
        return IEnumerator.concat(CollectionExtensions.getEnumerator(first), CollectionExtensions.getEnumerator(second));
      }
    };
  }

  /**
   * Views the given iterable as a sequence. The iterable is read each time the result is walked.
   */
  static <T> IEnumerable<T> create(Iterable<? extends T> items) {
    return Bridge.wrapIterable(items);
  }

  /**
   * Creates a sequence of the given items. The array is copied, so later changes to it are not seen.
   */
  @SafeVarargs
  static <T> IEnumerable<T> create(T... items) {
    // The array is copied, so changes to it later are not seen. An empty call gives an empty
    // sequence.
    List<T> list = new ArrayList<>(Arrays.asList(items));
    return Bridge.wrapIterable(list);
  }
}
