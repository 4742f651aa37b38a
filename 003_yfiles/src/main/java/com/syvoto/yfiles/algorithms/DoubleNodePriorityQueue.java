package com.syvoto.yfiles.algorithms;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A priority queue of nodes with double priorities, implemented as a binary heap; the node with the
 * smallest priority comes first. All operations except {@link #contains}, {@link #getPriority} and
 * {@link #getMin} (constant time) take logarithmic time.
 */
public class DoubleNodePriorityQueue {
  /**
   * heap[i] and priorities[i] move together, and positions maps each queued node to its i. Heap
   * rule: priorities[(i - 1) / 2] <= priorities[i].
   */
  private Node[] heap;
  private double[] priorities;
  private int size;
  // position of each queued node in the heap
  private final Map<Node, Integer> positions = new HashMap<Node, Integer>();

  /**
   * Creates an empty queue for the nodes of the graph.
   */
  public DoubleNodePriorityQueue(Graph graph) {
    // At least 4, so that doubling in add never starts from 0, even for an empty graph.
    int capacity = Math.max(4, graph.nodeCount());
    heap = new Node[capacity];
    priorities = new double[capacity];
  }

  /**
   * Inserts the node, which must not be in the queue, with the given priority.
   */
  public void add(Node node, double priority) {
    if (positions.containsKey(node)) {
      throw new IllegalArgumentException("The node is already in the queue.");
    }
    if (size == heap.length) {
      Node[] h = new Node[size * 2];
      double[] p = new double[size * 2];
      System.arraycopy(heap, 0, h, 0, size);
      System.arraycopy(priorities, 0, p, 0, size);
      heap = h;
      priorities = p;
    }
    heap[size] = node;
    priorities[size] = priority;
    positions.put(node, Integer.valueOf(size));
    size++;
    siftUp(size - 1);
  }

  /**
   * Lowers the priority of a node in the queue to the given value.
   */
  public void decreasePriority(Node node, double priority) {
    int i = position(node);
    // An equal priority is accepted and leaves the node in place.
    if (priority > priorities[i]) {
      throw new IllegalArgumentException("The new priority is larger than the current one.");
    }
    priorities[i] = priority;
    siftUp(i);
  }

  /**
   * Returns the priority of a node in the queue.
   */
  public double getPriority(Node node) {
    return priorities[position(node)];
  }

  /**
   * Returns the smallest priority in the queue.
   */
  public double getMinPriority() {
    if (size == 0) {
      throw new NoSuchElementException("The queue is empty.");
    }
    return priorities[0];
  }

  /**
   * Tells whether the node is in the queue.
   */
  public boolean contains(Node node) {
    return positions.containsKey(node);
  }

  /**
   * Tells whether the queue is empty.
   */
  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Returns the number of nodes in the queue.
   */
  public int size() {
    return size;
  }

  /**
   * Returns a node with the smallest priority without removing it.
   */
  public Node getMin() {
    if (size == 0) {
      throw new NoSuchElementException("The queue is empty.");
    }
    return heap[0];
  }

  /**
   * Removes a node with the smallest priority and returns it.
   */
  public Node removeMin() {
    Node min = getMin();
    removeAt(0);
    return min;
  }

  /**
   * Sets the priority of a node in the queue to the given value, which may be smaller or larger
   * than the current one.
   */
  public void changePriority(Node node, double priority) {
    int i = position(node);
    priorities[i] = priority;
    siftUp(i);
    // The position is read again because siftUp may have moved the node. If the node rose,
    // siftDown does nothing.
    siftDown(position(node));
  }

  /**
   * Removes the node from the queue.
   */
  public void remove(Node node) {
    removeAt(position(node));
  }

  /**
   * Removes all nodes.
   */
  public void clear() {
    // Clears the references so that the queue does not keep removed nodes reachable.
    for (int i = 0; i < size; i++) {
      heap[i] = null;
    }
    size = 0;
    positions.clear();
  }

  private int position(Node node) {
    Integer i = positions.get(node);
    if (i == null) {
      throw new IllegalArgumentException("The node is not in the queue.");
    }
    return i.intValue();
  }

  private void removeAt(int i) {
    // The mapping is dropped first. When i is the last slot, nothing moves into it.
    positions.remove(heap[i]);
    size--;
    if (i < size) {
      heap[i] = heap[size];
      priorities[i] = priorities[size];
      positions.put(heap[i], Integer.valueOf(i));
      heap[size] = null;
      // The last entry moved into i may belong above or below it, so both directions are tried.
      // Only one of them can move it.
      siftDown(i);
      siftUp(i);
    } else {
      heap[i] = null;
    }
  }

  private void siftUp(int i) {
    while (i > 0) {
      // Example: slots 3 and 4 share parent 1.
      int parent = (i - 1) / 2;
      if (priorities[parent] <= priorities[i]) {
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
      // The smaller child is chosen, the left one on a tie.
      int c = l + 1 < size && priorities[l + 1] < priorities[l] ? l + 1 : l;
      if (priorities[i] <= priorities[c]) {
        return;
      }
      swap(i, c);
      i = c;
    }
  }

  private void swap(int i, int j) {
    Node n = heap[i];
    heap[i] = heap[j];
    heap[j] = n;
    double p = priorities[i];
    priorities[i] = priorities[j];
    priorities[j] = p;
    // Both moved nodes get their new slots, so positions stays in step with heap.
    positions.put(heap[i], Integer.valueOf(i));
    positions.put(heap[j], Integer.valueOf(j));
  }
}
