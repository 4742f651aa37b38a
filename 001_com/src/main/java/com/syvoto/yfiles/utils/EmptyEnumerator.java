package com.syvoto.yfiles.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An enumerator that never yields an item.
 */
final class EmptyEnumerator<T> implements IEnumerator<T>, Iterator<T>
{
  /**
   * The shared instance; it has no state, so one is enough.
   */
  static final EmptyEnumerator EMPTY = new EmptyEnumerator();

  /**
   * Package-private so that IEnumerator.EMPTY can create a second instance.
   */
  EmptyEnumerator() {
  }

  /**
   * There is never a current item; this gives null.
   */
  @Override
  public T current() {
    return null;
  }

  @Override
  public boolean moveNext() {
    return false;
  }

  @Override
  public void reset() {
  }

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public T next() {
    // hasNext is always false, so by the Iterator contract next must throw.
    throw new NoSuchElementException();
  }
}
