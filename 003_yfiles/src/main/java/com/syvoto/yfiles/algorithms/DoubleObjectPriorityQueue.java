package com.syvoto.yfiles.algorithms;

import java.util.NoSuchElementException;

/**
 * A priority queue of arbitrary objects with double priorities, implemented as a binary heap; the
 * object with the smallest priority comes first. The queue keeps its bookkeeping for each object
 * (heap position and priority) in the given data provider and acceptor.
 */
public class DoubleObjectPriorityQueue {
  /**
   * The acceptor stores each object's Entry, and the provider must give back what was stored.
   */
  private final IDataProvider provider;
  private final IDataAcceptor acceptor;
  private Entry[] heap;
  private int size;

  // the bookkeeping of one queued object
  private static final class Entry {
    final Object item;
    double priority;
    int index;

    Entry(Object item, double priority) {
      this.item = item;
      this.priority = priority;
    }
  }

  /**
   * Creates an empty queue.
   * @param initialCapacity the number of objects the queue holds before it grows
   * @param provider gives the bookkeeping stored for an object
   * @param acceptor stores the bookkeeping for an object
   */
  public DoubleObjectPriorityQueue(int initialCapacity, IDataProvider provider, IDataAcceptor acceptor) {
    this.heap = new Entry[Math.max(4, initialCapacity)];
    this.provider = provider;
    this.acceptor = acceptor;
  }

  /**
   * Inserts the object with the given priority; an object already in the queue gets the new
   * priority.
   */
  public void add(Object item, double priority) {
    Entry e = entry(item);
    // An object already queued keeps its entry. Its new priority may be higher or lower, so it is
    // sifted both ways.
    if (e != null) {
      e.priority = priority;
      siftUp(e.index);
      siftDown(e.index);
      return;
    }
    if (size == heap.length) {
      Entry[] h = new Entry[size * 2];
      System.arraycopy(heap, 0, h, 0, size);
      heap = h;
    }
    e = new Entry(item, priority);
    e.index = size;
    heap[size++] = e;
    // The entry is stored with the object, so later lookups need no search of the heap.
    acceptor.set(item, e);
    siftUp(e.index);
  }

  /**
   * Tells whether the object is in the queue.
   */
  public boolean contains(Object item) {
    return entry(item) != null;
  }

  /**
   * Returns the priority of an object in the queue.
   */
  public double getPriority(Object item) {
    Entry e = entry(item);
    if (e == null) {
      throw new IllegalArgumentException("The object is not in the queue.");
    }
    return e.priority;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Removes an object with the smallest priority and returns it.
   */
  public Object removeMin() {
    if (size == 0) {
      throw new NoSuchElementException("The queue is empty.");
    }
    Entry min = heap[0];
    size--;
    if (size > 0) {
      heap[0] = heap[size];
      // The last entry moves to the root, so its recorded slot is updated before sifting.
      heap[0].index = 0;
      siftDown(0);
    }
    heap[size] = null;
    // The stored entry is cleared; entry() would reject it anyway, because its slot no longer
    // holds it.
    acceptor.set(min.item, null);
    return min.item;
  }

  private Entry entry(Object item) {
    Object e = provider.get(item);
    // The stored value counts only if it is an Entry sitting at its recorded slot in this heap. A
    // stale entry, one from another queue, or any other value means the object is not queued.
    return e instanceof Entry && ((Entry) e).index < size && heap[((Entry) e).index] == e ? (Entry) e : null;
  }

  private void siftUp(int i) {
    while (i > 0) {
      int parent = (i - 1) / 2;
      if (heap[parent].priority <= heap[i].priority) {
        break;
      }
      swap(i, parent);
      i = parent;
    }
  }

  private void siftDown(int i) {
    while (true) {
      int l = 2 * i + 1;
      if (l >= size) {
        return;
      }
      int c = l + 1 < size && heap[l + 1].priority < heap[l].priority ? l + 1 : l;
      if (heap[i].priority <= heap[c].priority) {
        return;
      }
      swap(i, c);
      i = c;
    }
  }

  private void swap(int i, int j) {
    Entry t = heap[i];
    heap[i] = heap[j];
    heap[j] = t;
    heap[i].index = i;
    heap[j].index = j;
  }
}
