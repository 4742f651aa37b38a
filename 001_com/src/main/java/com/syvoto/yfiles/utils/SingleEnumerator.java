/*
 * Yields value exactly once, both as an enumerator (moveNext, then current) and as a Java
 * Iterator. yielded records whether moveNext has already answered true. prepared and hasValue let
 * hasNext look ahead once and let next consume that answer.
 */
package com.syvoto.yfiles.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

@Internal
@Deprecated
public final class SingleEnumerator<T> implements IEnumerator<T>, Iterator<T> {

  private final T value;
  private boolean yielded;
  private boolean prepared;
  private boolean hasValue;

  public SingleEnumerator(T value) {
    this.value = value;
  }

  @Override
  public final T current() {
    // Returns value in any state, including before moveNext has been called.
    return this.value;
  }

  @Override
  public final void dispose() {
  }

  @Override
  public final boolean moveNext() {
    try {
      if (!this.yielded) {
        this.yielded = true;
        return true;
      } else {
        return false;
      }
    } catch (NoSuchElementException e) {
        throw e;
    }
  }

  @Override
  public final void reset() {
    // Clears only yielded. An Iterator lookahead cached in prepared and hasValue is kept.
    this.yielded = false;
  }

  @Override
  public T next() {
    try {
      // Trace: hasNext caches true, then next returns value and clears prepared. The following
      // hasNext caches false, and a further next throws NoSuchElementException.
      if (!this.prepared) {
        this.prepared = true;
        this.hasValue = this.moveNext();
      }
    } catch (NoSuchElementException e) {
      throw e;
    }
    try {
      if (this.hasValue) {
        this.prepared = false;
        T result = this.current();
        return result;
      }
    } catch (NoSuchElementException e) {
      throw e;
    }
    throw new NoSuchElementException();
  }

  @Override
  public boolean hasNext() {
    try {
      if (!this.prepared) {
        this.prepared = true;
        this.hasValue = this.moveNext();
      }
    } catch (NoSuchElementException e) {
      throw e;
    }
    return this.hasValue;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
