package com.syvoto.yfiles.utils;

import java.util.Iterator;

/**
 * A cursor over a sequence of items.
 * <p>
 * A fresh enumerator is positioned before the first item: {@link #moveNext()} must be called before
 * {@link #current()} yields anything.
 * </p>
 * @param <T> The type of the items.
 */
public interface IEnumerator<T>
{
  /**
   * An enumerator over no items.
   */
  // A new instance rather than EmptyEnumerator.EMPTY: that field may not be set yet while this
  // interface is initialized on behalf of EmptyEnumerator.
  IEnumerator EMPTY = new EmptyEnumerator();

  /**
   * Gets the item at the current position.
   */
  T current();

  /**
   * Advances to the next item.
   * @return <code>true</code> if there is an item at the new position.
   */
  boolean moveNext();

  /**
   * Moves the enumerator back to its start, before the first item.
   */
  void reset();

  /**
   * Releases what the enumerator holds. The default holds nothing.
   */
  default void dispose() {
  }

  /**
   * Creates an enumerator that yields the items of <code>first</code> and then those of
   * <code>second</code>.
   */
  static <T> IEnumerator<T> concat(final IEnumerator<? extends T> first, final IEnumerator<? extends T> second) {
    return new IEnumerator<T>() {
      // Becomes true once first runs out and stays so until reset.
      private boolean inSecond;

      @Override
      public T current() {
        // Before first runs out, current comes from first, including before any moveNext.
        return inSecond ? second.current() : first.current();
      }

      @Override
      public boolean moveNext() {
        if (!inSecond) {
          if (first.moveNext()) {
            return true;
          }
          // first is not asked again until reset, even if it could yield more.
          inSecond = true;
        }
        return second.moveNext();
      }

      @Override
      public void reset() {
        // Both parts are reset so a new walk starts in first again.
        inSecond = false;
        first.reset();
        second.reset();
      }

      @Override
      public void dispose() {
        // Both parts are disposed of, whichever one the walk had reached.
        first.dispose();
        second.dispose();
      }
    };
  }
}
