package com.syvoto.yfiles.algorithms;

import java.util.NoSuchElementException;

/**
 * A last-in first-out stack with a fixed capacity.
 */
public class BoundedStack {
  private final Object[] elements;
  private int size;

  /**
   * Creates an empty stack that holds at most <code>capacity</code> elements.
   */
  public BoundedStack(int capacity) {
    // A capacity below 1 becomes 1.
    elements = new Object[Math.max(1, capacity)];
  }

  /**
   * Puts the element on top of the stack.
   * @throws IllegalStateException if the stack is full
   */
  public void push(Object element) {
    if (size == elements.length) {
      throw new IllegalStateException("The stack is full.");
    }
    elements[size++] = element;
  }

  /**
   * Removes the top element and returns it.
   */
  public Object pop() {
    if (size == 0) {
      throw new NoSuchElementException("The stack is empty.");
    }
    Object element = elements[--size];
    // Clearing the slot drops the stack's reference to the removed element.
    elements[size] = null;
    return element;
  }

  public boolean isEmpty() {
    return size == 0;
  }
}
