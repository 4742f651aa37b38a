package com.syvoto.yfiles.utils;

/**
 * The cursor of an obfuscated {@link GA} sequence: an {@link IEnumerator} whose operations carry the
 * obfuscated names. It can be closed, e.g. in a <code>try</code>-with-resources statement, which
 * disposes of it.
 * @param <T> The type of the items.
 */
@Internal
public interface r<T> extends IEnumerator<T>, AutoCloseable
{
  /**
   * Gets the item at the current position.
   */
  T Т();

  /**
   * Advances to the next item.
   * @return <code>true</code> if there is an item at the new position.
   */
  boolean У();

  /**
   * Moves the cursor back to its start, before the first item.
   */
  void С();

  /**
   * Releases what the cursor holds.
   */
  void Р();

  @Override
  default T current() {
    return Т();
  }

  @Override
  default boolean moveNext() {
    return У();
  }

  @Override
  default void reset() {
    С();
  }

  @Override
  default void dispose() {
    Р();
  }

  /**
   * Disposes of the cursor.
   */
  @Override
  default void close() {
    Р();
  }

  /**
   * Views an enumerator as a cursor. A cursor is returned unchanged.
   */
  @SuppressWarnings("unchecked")
  static <T> r<T> ā(final IEnumerator<? extends T> enumerator) {
    if (enumerator instanceof r) {
      return (r<T>) enumerator;
    }
    return new r<T>() {
      @Override
      public T Т() {
        return enumerator.current();
      }

      @Override
      public boolean У() {
        return enumerator.moveNext();
      }

      @Override
      public void С() {
        enumerator.reset();
      }

      @Override
      public void Р() {
        enumerator.dispose();
      }
    };
  }
}
