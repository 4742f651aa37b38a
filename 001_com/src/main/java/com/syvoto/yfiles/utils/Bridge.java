package com.syvoto.yfiles.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Converts between the library's {@link IEnumerable}/{@link IEnumerator} and Java's
 * {@link Iterable}/{@link Iterator}.
 */
@Internal
public final class Bridge
{
  private Bridge() {
  }

  /**
   * Wraps an enumerator as an iterator. The enumerator is advanced lazily, when {@link Iterator#hasNext()}
   * or {@link Iterator#next()} is called, and is disposed of once it is exhausted.
   */
  public static <T> Iterator<T> wrapEnumerator(final IEnumerator<T> enumerator) {
    // Returned as it is, so the lazy advance and the disposal below do not apply to it.
    if (enumerator instanceof Iterator) {
      return (Iterator<T>) enumerator;
    }
    return new Iterator<T>() {
      private boolean prepared;
      private boolean hasValue;

      @Override
      public boolean hasNext() {
        // moveNext runs once per item, however often hasNext is called.
        if (!prepared) {
          prepared = true;
          hasValue = enumerator.moveNext();
          if (!hasValue) {
            // Disposed exactly once, on exhaustion; prepared stays true afterwards. An iterator
            // abandoned before the end never disposes.
            enumerator.dispose();
          }
        }
        return hasValue;
      }

      @Override
      public T next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        // Cleared so the next hasNext advances the enumerator.
        prepared = false;
        return enumerator.current();
      }
    };
  }

  /**
   * Views an iterable as an {@link IEnumerable}. An iterable that already is one is returned as it is.
   */
  @SuppressWarnings("unchecked")
  public static <T> IEnumerable<T> wrapIterable(final Iterable<? extends T> iterable) {
    if (iterable instanceof IEnumerable) {
      return (IEnumerable<T>) iterable;
    }
    return new IEnumerable<T>() {
      @Override
      public IEnumerator<T> enumerator() {
        return CollectionExtensions.getEnumerator(iterable);
      }

      @Override
      public Iterator<T> iterator() {
        // The cast only narrows ? extends T to T, which holds for reading items.
        return (Iterator<T>) iterable.iterator();
      }
    };
  }

  /**
   * Views an array as an {@link IEnumerable}. Later changes of the array are seen.
   */
  public static <T> IEnumerable<T> wrapIterable(final T[] array) {
    // The list is backed by the array, so writes into the array show up in the sequence.
    return wrapIterable(java.util.Arrays.asList(array));
  }

  /**
   * Reinterprets a sequence as one of another item type. The cast is not checked; the caller
   * vouches for the runtime type of the items.
   */
  @SuppressWarnings("unchecked")
  public static <T> IEnumerable<T> castEnumerable2(final Iterable<?> source) {
    return (IEnumerable<T>) wrapIterable(source);
  }

  /**
   * Reinterprets an enumerator as one of another item type. The cast is not checked.
   */
  @SuppressWarnings("unchecked")
  public static <T> IEnumerator<T> castEnumerator2(final IEnumerator<?> source) {
    return (IEnumerator<T>) source;
  }
}
