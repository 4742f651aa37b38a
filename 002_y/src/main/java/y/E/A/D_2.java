package y.E.A;

import y.A.E;
import y.A.V;

/**
 * A priority queue of the nodes of a graph with int priorities, kept in a binary heap.
 */
public class D_2 implements H {
  private final V[] heap;
  private final int[] priority;
  private final int[] position;
  private int size;

  /** Creates an empty queue for the nodes of the given graph. */
  public D_2(E graph) {
    int n = graph.Ĝ();
    heap = new V[n];
    priority = new int[n];
    position = new int[n];
    // Position -1 marks a node that is not in the queue.
    java.util.Arrays.fill(position, -1);
  }

  public boolean Ą() {
    return size == 0;
  }

  public boolean ā(V v) {
    return position[v.index()] >= 0;
  }

  public void ā(V v, int p) {
    if (ā(v)) {
      // A queued node gets the new priority, whether it is higher or lower.
      Ą(v, p);
      return;
    }
    heap[size] = v;
    position[v.index()] = size;
    priority[v.index()] = p;
    size++;
    up(size - 1);
  }

  public int Ă(V v) {
    return priority[v.index()];
  }

  /** Lowers the priority of the node in the queue to the given value; a higher value is ignored. */
  public void Ă(V v, int p) {
    if (p < priority[v.index()]) {
      priority[v.index()] = p;
      // The node must be in the queue. For a node outside it the position is -1, so only the
      // stored priority changes.
      up(position[v.index()]);
    }
  }

  /** Raises the priority of the node in the queue to the given value; a lower value is ignored. */
  public void ă(V v, int p) {
    if (p > priority[v.index()]) {
      priority[v.index()] = p;
      down(position[v.index()]);
    }
  }

  /** Sets the priority of the node in the queue to the given value. */
  public void Ą(V v, int p) {
    int old = priority[v.index()];
    priority[v.index()] = p;
    // A lower priority can only move the node toward the root, and an equal or higher one only
    // toward the leaves.
    if (p < old) {
      up(position[v.index()]);
    } else {
      down(position[v.index()]);
    }
  }

  public int Ć() {
    if (size == 0) {
      throw new java.util.NoSuchElementException("queue is empty");
    }
    return priority[heap[0].index()];
  }

  public V ă() {
    // Call only on a non-empty queue; use Ą() to check.
    V min = heap[0];
    removeAt(0);
    return min;
  }

  public void ă(V v) {
    if (ā(v)) {
      removeAt(position[v.index()]);
    }
  }

  private void removeAt(int i) {
    V removed = heap[i];
    size--;
    position[removed.index()] = -1;
    // The last node fills the gap and may belong above or below it, so it is sifted both ways.
    // down() reads the position again because up() may have moved the node.
    if (i < size) {
      V moved = heap[size];
      heap[i] = moved;
      position[moved.index()] = i;
      heap[size] = null;
      up(i);
      down(position[moved.index()]);
    } else {
      heap[size] = null;
    }
  }

  private void up(int i) {
    while (i > 0) {
      int parent = (i - 1) / 2;
      if (priority[heap[parent].index()] <= priority[heap[i].index()]) {
        break;
      }
      swap(i, parent);
      i = parent;
    }
  }

  private void down(int i) {
    while (true) {
      int left = 2 * i + 1;
      if (left >= size) {
        break;
      }
      int smallest = left;
      int right = left + 1;
      // Of two equal children the left one is taken.
      if (right < size && priority[heap[right].index()] < priority[heap[left].index()]) {
        smallest = right;
      }
      if (priority[heap[i].index()] <= priority[heap[smallest].index()]) {
        break;
      }
      swap(i, smallest);
      i = smallest;
    }
  }

  private void swap(int i, int j) {
    V t = heap[i];
    heap[i] = heap[j];
    heap[j] = t;
    position[heap[i].index()] = i;
    position[heap[j].index()] = j;
  }
}
