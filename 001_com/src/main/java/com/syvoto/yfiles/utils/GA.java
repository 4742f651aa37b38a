package com.syvoto.yfiles.utils;

import java.util.function.Predicate;

/**
 * The obfuscated form of {@link IEnumerable}: a sequence whose cursor is an {@link r}.
 * @param <T> The type of the items.
 */
@Internal
public interface GA<T> extends IEnumerable<T>
{
  /**
   * A sequence without items.
   */
  GA EMPTY = new GA() {
    @Override
    public r enumerator() {
      return r.ā(IEnumerator.EMPTY);
    }
  };

  /**
   * Creates a new cursor positioned before the first item.
   */
  @Override
  r<T> enumerator();

  /**
   * Views the given iterable as a sequence. The iterable is read each time the result is walked; a
   * sequence is returned unchanged.
   */
  @SuppressWarnings("unchecked")
  static <T> GA<T> ā(final Iterable<? extends T> items) {
    // A sequence is returned as is rather than wrapped again.
    if (items instanceof GA) {
      return (GA<T>) items;
    }
    return new GA<T>() {
      @Override
      public r<T> enumerator() {
        // A new enumerator of the source is taken for each walk, so walks do not share a position.
        return r.ā(CollectionExtensions.getEnumerator(items));
      }
    };
  }

  /**
   * Creates a sequence that yields the items of <code>first</code> followed by those of
   * <code>second</code>. Both are read lazily, each time the result is walked.
   */
  static <T> GA<T> ā(final Iterable<? extends T> first, final Iterable<? extends T> second) {
    return new GA<T>() {
      @Override
      public r<T> enumerator() {
        // Both sources get new enumerators on each call, so every walk starts at the front of
        // both.
        return r.ā(IEnumerator.concat(CollectionExtensions.getEnumerator(first), CollectionExtensions.getEnumerator(second)));
      }
    };
  }

  /**
   * Creates a sequence of those items of <code>items</code> that the predicate accepts. The source is
   * read lazily, each time the result is walked.
   */
  static <T> GA<T> ā(final Iterable<? extends T> items, final Predicate<? super T> predicate) {
    return new GA<T>() {
      @Override
      public r<T> enumerator() {
        // Each walk gets its own source enumerator; the predicate runs again on every walk.
        final IEnumerator<? extends T> source = CollectionExtensions.getEnumerator(items);
        return new r<T>() {
          @Override
          public T Т() {
            return source.current();
          }

          @Override
          public boolean У() {
            // Rejected items are skipped. On true, source rests on the accepted item, which Т then
            // returns.
            while (source.moveNext()) {
              if (predicate.test(source.current())) {
                return true;
              }
            }
            return false;
          }

          @Override
          public void С() {
            // Resetting and disposing act on the source directly; the filter itself holds no
            // state.
            source.reset();
          }

          @Override
          public void Р() {
            source.dispose();
          }
        };
      }
    };
  }
}
