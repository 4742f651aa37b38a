package com.syvoto.yfiles.layout.orthogonal;

/**
 * A binary min-heap of {@link HeapEntry} objects ordered by their keys, with removal of any entry and
 * decreasing of keys, as Dijkstra's algorithm needs them.
 */
class NodeHeap {
  private HeapEntry[] entries;
  private int size;

  /**
   * Creates an empty heap with room for the given number of entries; it grows when needed.
   */
  NodeHeap(int capacity) {
    // At least one slot, so the doubling in insert never turns a length of zero into zero again.
    entries = new HeapEntry[Math.max(1, capacity)];
  }

  /**
   * Removes all entries.
   */
  void clear() {
    for (int i = 0; i < size; i++) {
      // Positions go back to -1, so the entries, which are reused for every search, count as in no
      // heap.
      entries[i].position = -1;
      entries[i] = null;
    }
    size = 0;
  }

  boolean isEmpty() {
    return size == 0;
  }

  /**
   * Adds the entry with the given key.
   */
  void insert(int key, HeapEntry entry) {
    if (size == entries.length) {
      HeapEntry[] grown = new HeapEntry[entries.length * 2];
      System.arraycopy(entries, 0, grown, 0, size);
      entries = grown;
    }
    entry.key = key;
    entry.position = size;
    entries[size] = entry;
    size++;
    siftUp(entry.position);
  }

  /**
   * Returns the entry with the smallest key without removing it, or null for an empty heap.
   */
  HeapEntry peekMin() {
    return size == 0 ? null : entries[0];
  }

  /**
   * Removes the given entry from the heap.
   */
  void remove(HeapEntry entry) {
    // The entry must be in this heap; with position -1 the array access fails.
    int pos = entry.position;
    size--;
    HeapEntry last = entries[size];
    entries[size] = null;
    entry.position = -1;
    if (pos < size) {
      entries[pos] = last;
      last.position = pos;
      // The moved last entry may belong above or below the removed one, so it is sifted both ways;
      // at most one of them moves it.
      siftDown(pos);
      siftUp(last.position);
    }
  }

  /**
   * Lowers the key of an entry in the heap; a key that is not smaller is ignored.
   */
  void decreaseKey(HeapEntry entry, int key) {
    // The entry must be in the heap, because siftUp starts at its position.
    if (key < entry.key) {
      entry.key = key;
      siftUp(entry.position);
    }
  }

  private void siftUp(int pos) {
    HeapEntry entry = entries[pos];
    while (pos > 0) {
      int parent = (pos - 1) / 2;
      // With <= an entry never moves past one with an equal key.
      if (entries[parent].key <= entry.key) {
        break;
      }
      entries[pos] = entries[parent];
      entries[pos].position = pos;
      pos = parent;
    }
    entries[pos] = entry;
    entry.position = pos;
  }

  private void siftDown(int pos) {
    HeapEntry entry = entries[pos];
    while (true) {
      int child = 2 * pos + 1;
      if (child >= size) {
        break;
      }
      if (child + 1 < size && entries[child + 1].key < entries[child].key) {
        child++;
      }
      if (entry.key <= entries[child].key) {
        break;
      }
      entries[pos] = entries[child];
      entries[pos].position = pos;
      pos = child;
    }
    entries[pos] = entry;
    entry.position = pos;
  }
}
