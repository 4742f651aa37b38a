/*
 * A fixed one-element sequence holding value. The value may be null and still counts as the one
 * element.
 */
package com.syvoto.yfiles.utils;

import java.util.Iterator;

@Internal
@Deprecated
public class SingleEnumerable<T> implements IListEnumerable<T>, IEnumerable<T>
{

  protected final T value;

  public SingleEnumerable(T value) {
    this.value = value;
  }

  @Override
  public final IEnumerator<T> enumerator() {
    return new SingleEnumerator<>(this.value);
  }

  @Override
  public final int size() {
    return 1;
  }

  @Override
  public T getItem(int i) {
    try {
      // Only index 0 is valid. Any other index throws IndexOutOfBoundsException.
      if (i != 0) {
        throw new IndexOutOfBoundsException();
      } else {
        return this.value;
      }
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

  @Override
  public Iterator<T> iterator() {
    // Each call returns a fresh enumerator, so separate iterations never share a position.
    return new SingleEnumerator<>(this.value);
  }
}
