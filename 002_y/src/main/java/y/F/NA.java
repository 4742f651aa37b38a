package y.F;

/**
 * A priority queue of nodes with integer priorities in a fixed range, in which the node of the
 * highest priority is taken first.
 */
interface NA
{
  /** Removes and returns a node of the highest priority, or null if the queue is empty. */
  y.A.V poll();

  /** Adds the node with the given priority, before the nodes of equal priority. */
  void addFirst(y.A.V v, int priority);

  /** Adds the node with the given priority. */
  void add(y.A.V v, int priority);

  /** Returns whether the queue holds no node. */
  boolean isEmpty();

  /** Removes all nodes. */
  void clear();
}
