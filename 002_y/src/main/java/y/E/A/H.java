package y.E.A;

import y.A.V;

/**
 * A priority queue of nodes with int priorities: the node with the smallest priority comes out
 * first. Each node is in the queue at most once; its priority can be changed while it is in.
 */
public interface H {
  /** Adds the node with the given priority; a node already in the queue gets the new priority. */
  void ā(V v, int priority);

  /** Returns whether the node is in the queue. */
  boolean ā(V v);

  /** Returns the priority of the node in the queue. */
  int Ă(V v);

  /** Lowers the priority of the node in the queue to the given value; a higher value is ignored. */
  void Ă(V v, int priority);

  /** Returns whether the queue is empty. */
  boolean Ą();

  /** Removes and returns the node with the smallest priority. */
  V ă();

  /** Removes the node from the queue; a node not in the queue is ignored. */
  void ă(V v);

  /** Returns the smallest priority in the queue. */
  int Ć();
}
