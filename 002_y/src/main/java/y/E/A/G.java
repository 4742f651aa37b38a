package y.E.A;

import y.A.E;
import y.A.V;

/**
 * A priority queue of nodes of a graph: the node with the smallest priority comes out first.
 * Each node is in the queue at most once; its priority can be changed while it is in.
 */
public class G {
  private final V[] heap;
  private final double[] priority;
  private final int[] position;
  private int size;

  /** Creates an empty queue for the nodes of the given graph. */
  public G(E graph) {
    int n = graph.Ĝ();
    heap = new V[n];
    priority = new double[n];
    position = new int[n];
    // Position -1 marks a node that is not in the queue.
    java.util.Arrays.fill(position, -1);
  }

  /** Returns whether the queue is empty. */
  public boolean Ą() {
    return size == 0;
  }

  /** Returns whether the node is in the queue. */
  public boolean ā(V v) {
    return position[v.index()] >= 0;
  }

  /** Adds the node with the given priority; a node already in the queue gets the new priority. */
  public void ā(V v, double p) {
    if (ā(v)) {
      Ą(v, p);
      return;
    }
    heap[size] = v;
    position[v.index()] = size;
    priority[v.index()] = p;
    size++;
    up(size - 1);
  }

  /** Lowers the priority of the node in the queue to the given value. */
  public void Ă(V v, double p) {
    // A higher value is ignored, so this never raises a priority.
    if (p < priority[v.index()]) {
      priority[v.index()] = p;
      up(position[v.index()]);
    }
  }

  /** Sets the priority of the node in the queue to the given value. */
  public void Ą(V v, double p) {
    double old = priority[v.index()];
    priority[v.index()] = p;
    // A NaN priority compares false here and takes the down() path.
    if (p < old) {
      up(position[v.index()]);
    } else {
      down(position[v.index()]);
    }
  }

  /** Removes and returns the node with the smallest priority. */
  public V ă() {
    // Call only on a non-empty queue (see Ą()), because heap[0] is null otherwise.
    V min = heap[0];
    size--;
    position[min.index()] = -1;
    if (size > 0) {
      // The last node moves to the root and sinks. Its position is set here because down() only
      // updates the nodes it swaps.
      heap[0] = heap[size];
      position[heap[0].index()] = 0;
      down(0);
    }
    // When size drops to 0 this clears the root itself.
    heap[size] = null;
    return min;
  }

  private void up(int i) {
    while (i > 0) {
      int parent = (i - 1) / 2;
      // Ties stop the climb, so equal priorities are not swapped.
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
