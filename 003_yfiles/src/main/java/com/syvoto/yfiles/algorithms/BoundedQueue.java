package com.syvoto.yfiles.algorithms;

import java.util.NoSuchElementException;

/**
 * A first-in first-out queue with a fixed capacity, backed by a ring buffer. It may hold
 * <code>null</code> elements (for example as markers).
 */
public class BoundedQueue {
  private final Object[] elements;
  private int head;
  private int size;

  /**
   * Creates an empty queue that holds at most <code>capacity</code> elements.
   */
  public BoundedQueue(int capacity) {
    // A capacity below 1 becomes 1, so the modulo never divides by zero.
    elements = new Object[Math.max(1, capacity)];
  }

  /**
   * Appends the element at the end of the queue.
   * @throws IllegalStateException if the queue is full
   */
  public void append(Object element) {
    if (size == elements.length) {
      throw new IllegalStateException("The queue is full.");
    }
    // The slot after the last element wraps around. For example, capacity 4, head 3 and size 2
    // write to index 1.
    elements[(head + size) % elements.length] = element;
    size++;
  }

  /**
   * Same as {@link #append(Object)}.
   */
  public void enqueue(Object element) {
    append(element);
  }

  /**
   * Removes the first element and returns it.
   */
  public Object pop() {
    if (size == 0) {
      throw new NoSuchElementException("The queue is empty.");
    }
    Object element = elements[head];
    // Clearing the slot drops the queue's reference to the removed element.
    elements[head] = null;
    head = (head + 1) % elements.length;
    size--;
    return element;
  }

  /**
   * Same as {@link #pop()}.
   */
  public Object dequeue() {
    return pop();
  }

  /**
   * Returns the first element without removing it.
   */
  public Object top() {
    if (size == 0) {
      throw new NoSuchElementException("The queue is empty.");
    }
    return elements[head];
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public int size() {
    return size;
  }

  /**
   * Removes all elements.
   */
  public void clear() {
    // Only occupied slots, starting at head, are cleared.
    for (int i = 0; i < size; i++) {
      elements[(head + i) % elements.length] = null;
    }
    head = 0;
    size = 0;
  }
}
