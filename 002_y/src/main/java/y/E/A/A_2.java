package y.E.A;

import y.A.O;

/**
 * A priority queue of arbitrary objects with double priorities: the object with the smallest
 * priority comes out first. The queue keeps the bookkeeping entry of each object in the maps
 * given to it, so an object is in the queue at most once.
 */
public class A_2 {
  private static final class Entry {
    final Object item;
    double priority;
    int index;

    Entry(final Object item) {
      this.item = item;
    }
  }

  private Entry[] heap;
  private int size;
  private final O indexMap;
  private final O priorityMap;

  /**
   * Creates an empty queue for about the given number of objects. The entries of the objects are
   * stored in both maps, which may be the same map.
   */
  public A_2(final int capacity, final O indexMap, final O priorityMap) {
    this.heap = new Entry[Math.max(1, capacity)];
    this.indexMap = indexMap;
    this.priorityMap = priorityMap;
  }

  /** Returns whether the queue is empty. */
  public boolean ą() {
    return size == 0;
  }

  /**
   * Adds the object with the given priority. An object already in the queue keeps the smaller of
   * its priority and the given one.
   */
  public void Ą(final Object item, final double priority) {
    Entry entry = (Entry) indexMap.Ą(item);
    // An entry with index -1 was taken out by ā(). Its object is added again with a fresh entry
    // instead of being updated.
    if (entry != null && entry.index >= 0) {
      if (priority < entry.priority) {
        entry.priority = priority;
        up(entry.index);
      }
      return;
    }
    entry = new Entry(item);
    entry.priority = priority;
    indexMap.ā(item, entry);
    // When both maps are the same, the second put is skipped.
    if (priorityMap != indexMap) {
      priorityMap.ā(item, entry);
    }
    if (size == heap.length) {
      // The capacity is at least 1, so doubling always gains room.
      final Entry[] grown = new Entry[heap.length * 2];
      System.arraycopy(heap, 0, grown, 0, size);
      heap = grown;
    }
    heap[size] = entry;
    entry.index = size;
    size++;
    up(size - 1);
  }

  /** Removes and returns the object with the smallest priority. */
  public Object ā() {
    // Call only on a non-empty queue (see ą()), because heap[0] is null otherwise.
    final Entry min = heap[0];
    size--;
    // Index -1 marks the entry as out of the heap, so Ą() later treats the object as new.
    min.index = -1;
    if (size > 0) {
      // The last entry fills the root and sinks. Its index is set here because down() only updates
      // the entries it swaps.
      heap[0] = heap[size];
      heap[0].index = 0;
      down(0);
    }
    // Clears the vacated slot so the heap keeps no reference to the removed entry.
    heap[size] = null;
    return min.item;
  }

  private void up(int i) {
    while (i > 0) {
      final int parent = (i - 1) / 2;
      // Ties stop the climb, so entries with equal priorities are never swapped.
      if (heap[parent].priority <= heap[i].priority) {
        break;
      }
      swap(i, parent);
      i = parent;
    }
  }

  private void down(int i) {
    while (true) {
      final int left = 2 * i + 1;
      if (left >= size) {
        break;
      }
      int smallest = left;
      final int right = left + 1;
      if (right < size && heap[right].priority < heap[left].priority) {
        smallest = right;
      }
      if (heap[i].priority <= heap[smallest].priority) {
        break;
      }
      swap(i, smallest);
      i = smallest;
    }
  }

  private void swap(final int i, final int j) {
    final Entry t = heap[i];
    heap[i] = heap[j];
    heap[j] = t;
    heap[i].index = i;
    heap[j].index = j;
  }
}
