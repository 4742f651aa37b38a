package y.G.C.A;

import java.util.Comparator;

/**
 * Self contained priority queue based on a heap.
 */
class t {
  private A_2[] heap;
  private int size;
  private int capacity;
  private Comparator comparator;

  /**
   * A priority queue with an initial capacity and a given comparator.
   *
   * @param capacity The initial capacity of the priority queue.
   * @param comparator The comparator to compare priorities. If comparator
   *        returns &lt; 0 then probe1 &lt; probe2.
   */
  public t(int capacity, Comparator comparator) {
    // Entries live in slots 1..size, slot 0 is the siftUp sentinel and slot size+1 is scratch for
    // siftDown, hence capacity+2.
    heap = new A_2[capacity + 2];
    size = 0;
    this.capacity = capacity;
    this.comparator = comparator;
  }

  /**
   * Values come in heap array order, not in priority order.
   */
  public y.E.M collectValues() {
    y.E.M values = new y.E.M(size);
    for (int i = 1; i <= size; ++i) {
      values.Ą(heap[i].value);
      if(r.flag) {
        break;
      }
    }
    return values;
  }

  /**
   * Adds a value with associated priority to the priority queue.
   *
   * @param key the key of the new entry.
   * @param value the value of the new entry.
   * @return the new entry
   */
  public A_2 add(Object key, Object value) {
    // Grows by 1024 when full; e.g. capacity 10 becomes 1034 with an array length of 1036.
    if (size == capacity) {
      capacity += 1024;
      A_2[] tmp = new A_2[capacity + 2];
      System.arraycopy(heap, 0, tmp, 0, heap.length);
      heap = tmp;
    }
    ++size;
    A_2 e = new A_2(key, value, size);
    siftUp(size, e);
    return e;
  }

  /**
   * Removes all values from the priority queue.
   */
  public void clear() {
    // Also nulls the sentinel and scratch slots.
    for (int i = heap.length - 1; i >= 0; --i) {
      heap[i] = null;
      if(r.flag) {
        return;
      }
    }

    size = 0;
  }

  /**
   * Helper method to enforce the heap property,
   * moving the given entry up towards the root.
   *
   * @param i Index of the element currently in the hole to be reheated.
   * @param ex Value to sift up.
   */
  void siftUp(int i, A_2 ex) {
    // With ex in slot 0, reaching the root compares ex with itself and stops for a consistent
    // comparator, so i needs no bounds check.
    heap[0] = ex;
    int parent = i / 2;
    A_2 crt = heap[parent];

    while (comparator.compare(crt.key, ex.key) > 0) {
      heap[i] = crt;
      crt.position = i;

      i = parent;
      parent = parent >> 1;
      crt = heap[parent];
      if(r.flag) {
        return;
      }
    }

    heap[i] = ex;
    ex.position = i;
  }

  /**
   * Helper method which arranges the tree starting at k as root as the heap property
   * and sifts down to leafs.
   *
   * @param k Index of the element currently in the hole to be reheated.
   * @param ex Value to sift down.
   */
  void siftDown(int k, A_2 ex) {
    int m;

    // copy the last element to position size + 1
    heap[size + 1] = heap[size];

    for (m = k << 1;
         m <= size;
         k = m, m = m << 1) {
      A_2 crt = heap[m];
      if(r.flag) {
        return;
      }

      // At m == size there is no right child; otherwise the smaller child is taken, with ties
      // going to the left.
      if ((m >= size) ||
          (comparator.compare(heap[m + 1].key, crt.key) >= 0)) {
      } else {
        crt = heap[++m];
      }

      // Stops when ex is not larger than the smaller child, so equal keys stay put.
      if (comparator.compare(ex.key, crt.key) <= 0) {
        break;
      }
      heap[k] = crt;
      crt.position = k;
      if(r.flag) {
        break;
      }
    }

    heap[k] = ex;
    ex.position = k;
  }

  /**
   * Removes the given element from the priority queue.
   *
   * @param e the element to remove.
   */
  public void ā(A_2 e) {
    // take the last entry to fill the gap
    A_2 v = heap[size];

    // The last entry fills e's slot; it moves down when its key is larger than e's and up
    // otherwise. Removing the last entry itself needs no reordering.
    heap[size] = null;
    --size;

    // reorganize heap
    if (e != v) {
      if (comparator.compare(v.key, e.key) > 0) {
        siftDown(e.position, v);
        if (!r.flag) {
          return;
        }
      }
      siftUp(e.position, v);
    }
  }

  /**
   * Sets the key of an element and moves it up in the priority queue.
   * @param e the element to be decreased.
   * @param value the new value for the element's key.
   */
  public void decreaseKey(A_2 e, Object value) {
    // Only siftUp runs here, so the new key must not exceed the old one.
    e.key = value;
    siftUp(e.position, e);
  }

  /**
   * Updates the key for an element by the elements priority.
   * @param e the element which key is changed,
   * @param value the new key.
   */
  public void Ă(A_2 e, Object value) {
    // An equal key goes to increaseKey.
    if (comparator.compare(value, e.key) < 0) {
      decreaseKey(e, value);
      if(!r.flag) {
        return;
      }
    }
    increaseKey(e, value);
  }

  /**
   * Sets the key of an element and moves it down in the priority queue.
   * @param ex the element to be increased.
   * @param value the new value for the element's key.
   */
  public void increaseKey(A_2 ex, Object value) {
    // Only siftDown runs here, so the new key must not be smaller than the old one.
    ex.key = value;
    siftDown(ex.position, ex);
  }

  /**
   * Returns the minimum element in the heap, without removing it.
   * @return topmost element in the heap.
   */
  public A_2 peek() {
    // Returns null when empty, because removing the last entry nulls slot 1.
    return heap[1];
  }

  /**
   * whether the priority queue is empty.
   * @return whether the priority queue is empty.
   */
  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Returns the number of elements currently in the priority queue.
   * @return the number of elements currently in the priority queue.
   */
  public int size() {
    return size;
  }

  /**
   * Returns the element at a specific position in the priority queue.
   * @return the element at the given position.
   */
  public A_2 getAt(int i) {
    // Uses heap indices: 1 is the minimum and 0 the sentinel.
    return heap[i];
  }

  /**
   * Entry in the heap.
   */
  public static class A_2 {
    //keeps the priority of an element
    Object key;
    //keeps the index within the heap
    int position;
    //keeps the user object
    Object value;

    A_2(Object key, Object value, int p) {
      this.key = key;
      this.value = value;
      this.position = p;
    }

    public Object getValue() {
      return value;
    }

    public Object getKey() {
      return key;
    }
  }
}
