/*
 * Supplies a fresh empty IListEnumerable on each call to empty(). Its size is zero, every getItem
 * call throws IllegalArgumentException, and enumeration and iteration use EmptyEnumerator.EMPTY.
 */
package com.syvoto.yfiles.utils;

import java.util.Iterator;

final class EmptyListEnumerable<T> implements IListEnumerable<T>, IEnumerable<T> {
  private EmptyListEnumerable() {}

  static final <S extends Object> IListEnumerable<S> empty() {
    return new EmptyListEnumerable();
  }

  @Override
  public final int size() {
    return 0;
  }

  @Override
  public final T getItem(int i) {
    throw ExceptionHelper.createIllegalArgumentException("i", i, "This IListEnumerable is empty.");
  }

  @Override
  public final IEnumerator<T> enumerator() {
    return EmptyEnumerator.EMPTY;
  }

  @Override
  public Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator());
  }
}
