package com.syvoto.yfiles.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link List} that is also an {@link ICollection}. The bulk operations, which {@link List} and
 * {@link ICollection} both declare, are left to the implementation.
 * @param <T> The type of the items.
 */
public interface IList<T> extends List<T>, ICollection<T>
{
  /**
   * An iterator over the same items as {@link #enumerator()}.
   */
  @Override
  default Iterator<T> iterator() {
    // Iteration goes through enumerator(), so for-each loops see exactly the items it yields.
    return Bridge.wrapEnumerator(enumerator());
  }

  /**
   * Both List and ICollection declare these, so each is redeclared and the implementing class must
   * supply it.
   */
  @Override
  boolean isEmpty();

  @Override
  Object[] toArray();

  @Override
  <E> E[] toArray(E[] array);

  @Override
  boolean containsAll(Collection<?> items);

  @Override
  boolean addAll(Collection<? extends T> items);

  @Override
  boolean removeAll(Collection<?> items);

  @Override
  boolean retainAll(Collection<?> items);
}
