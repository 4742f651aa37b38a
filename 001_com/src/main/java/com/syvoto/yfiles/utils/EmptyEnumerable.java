package com.syvoto.yfiles.utils;

import java.util.Iterator;

/**
 * A sequence without items.
 */
public final class EmptyEnumerable<T> implements IEnumerable<T>
{
  private static final EmptyEnumerable INSTANCE = new EmptyEnumerable();

  /**
   * Package-private so that IEnumerable.EMPTY can create its own instance.
   */
  EmptyEnumerable() {
  }

  /**
   * Returns the shared empty sequence; it has no state, so it serves every item type.
   */
  @SuppressWarnings("unchecked")
  public static <T> IEnumerable<T> getInstance() {
    // Unchecked: the one raw instance is handed out for any item type.
    return INSTANCE;
  }

  @Override
  @SuppressWarnings("unchecked")
  public IEnumerator<T> enumerator() {
    return EmptyEnumerator.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Iterator<T> iterator() {
    return EmptyEnumerator.EMPTY;
  }
}
