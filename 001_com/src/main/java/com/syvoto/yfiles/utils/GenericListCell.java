package com.syvoto.yfiles.utils;

/**
 * A cell of a {@link GenericYList}: it holds one element and links to its neighbours.
 * @param <T> The type of the element.
 */
public final class GenericListCell<T>
{
  /**
   * The next cell, or null for the last one.
   */
  GenericListCell<T> b;

  /**
   * The previous cell, or null for the first one.
   */
  GenericListCell<T> c;

  /**
   * The element.
   */
  T d;

  /**
   * Creates an unlinked cell holding the given element.
   */
  public GenericListCell(T value) {
    // A new cell is unlinked: next and previous stay null until a list links it.
    this.d = value;
  }

  /**
   * Gets the element.
   */
  public T getValue() {
    return d;
  }

  /**
   * Replaces the element.
   */
  public void setValue(T value) {
    // Only the element changes; the links are kept.
    this.d = value;
  }

  /**
   * Gets the next cell, or null for the last one.
   */
  public GenericListCell<T> getNext() {
    return b;
  }

  /**
   * Gets the previous cell, or null for the first one.
   */
  public GenericListCell<T> getPrevious() {
    return c;
  }

  @Override
  public String toString() {
    // A null element prints as "null" instead of throwing.
    return String.valueOf(d);
  }
}
