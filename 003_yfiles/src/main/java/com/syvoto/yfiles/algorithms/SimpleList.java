package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;

/**
 * An array list with a few convenience methods.
 */
public class SimpleList extends ArrayList<Object> {

  /**
   * Creates an empty list.
   */
  public SimpleList() {
  }

  /**
   * Creates an empty list with room for the given number of elements.
   */
  public SimpleList(int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Returns the number of elements.
   */
  public int getCount() {
    return size();
  }

  /**
   * Returns the element at the given index.
   */
  public Object getItem(int index) {
    return get(index);
  }

  /**
   * Inserts the element at the given index.
   */
  public void insert(int index, Object element) {
    // Shifts the later elements back by one. The index may equal the size to append; any larger or
    // negative index throws.
    add(index, element);
  }

  /**
   * Removes the element at the given index and returns it.
   */
  public Object removeAt(int index) {
    return remove(index);
  }
}
