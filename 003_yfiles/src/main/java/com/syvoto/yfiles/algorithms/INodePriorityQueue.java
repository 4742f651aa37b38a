package com.syvoto.yfiles.algorithms;

/**
 * A priority queue of nodes with integer priorities; the node with the smallest priority comes
 * first.
 */
public interface INodePriorityQueue {
  /**
   * Inserts the node, which must not be in the queue, with the given priority.
   */
  void add(Node node, int priority);

  /**
   * Lowers the priority of a node in the queue to the given value.
   */
  void decreasePriority(Node node, int priority);

  /**
   * Returns the priority of a node in the queue.
   */
  int getPriority(Node node);

  /**
   * Tells whether the node is in the queue.
   */
  boolean contains(Node node);

  /**
   * Tells whether the queue is empty.
   */
  boolean isEmpty();

  /**
   * Returns a node with the smallest priority without removing it.
   */
  Node getMin();

  /**
   * Removes a node with the smallest priority and returns it.
   */
  Node removeMin();

  /**
   * Removes all nodes.
   */
  void clear();

  /**
   * Releases the resources of the queue; it must not be used afterwards.
   */
  void dispose();
}
