package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The active nodes of a push-relabel computation, kept in buckets by their label.
 * {@link #nextNode()} removes and returns a node with the highest label.
 */
class LevelBuckets implements NodeIterator {
  /**
   * The bucket index is the label. LinkedHashSet keeps nodes of the same label in insertion order
   * and removes them in constant time.
   */
  private final List<LinkedHashSet<Node>> buckets = new ArrayList<LinkedHashSet<Node>>();
  /**
   * This holds the label of every node in a bucket, and its size is the number of active nodes.
   */
  private final Map<Node, Integer> labelOf = new HashMap<Node, Integer>();
  // no bucket above this index holds a node
  private int top;

  /**
   * Creates empty buckets for the labels 0 to <code>maxLabel</code> (larger labels are accepted
   * too).
   */
  LevelBuckets(int maxLabel) {
    ensureBucket(Math.max(0, maxLabel));
  }

  private void ensureBucket(int label) {
    while (buckets.size() <= label) {
      buckets.add(new LinkedHashSet<Node>());
    }
  }

  /**
   * Removes a node with the highest label and returns it, or <code>null</code> if there is none.
   */
  @Override
  public Node nextNode() {
    while (top >= 0) {
      LinkedHashSet<Node> bucket = buckets.get(top);
      if (!bucket.isEmpty()) {
        Iterator<Node> it = bucket.iterator();
        Node node = it.next();
        it.remove();
        labelOf.remove(node);
        return node;
      }
      top--;
    }
    // When the buckets are empty, top is reset to 0 so a later setNodeValue can raise it again.
    top = 0;
    return null;
  }

  @Override
  public boolean hasNext() {
    return !labelOf.isEmpty();
  }

  @Override
  public boolean isEmpty() {
    return labelOf.isEmpty();
  }

  /**
   * Recomputes the highest bucket that holds a node, after the labels were changed.
   */
  @Override
  public void advance() {
    top = buckets.size() - 1;
    // The loop stops at 0, so top is 0 both when bucket 0 holds the highest node and when all
    // buckets are empty.
    while (top > 0 && buckets.get(top).isEmpty()) {
      top--;
    }
  }

  /**
   * Puts the node into the bucket of the given label (moving it if it is in another one).
   */
  @Override
  public void setNodeValue(Node n, int value) {
    Integer old = labelOf.get(n);
    if (old != null) {
      // The node is taken out of its old bucket, so it is in at most one bucket.
      buckets.get(old).remove(n);
    }
    // The list grows for labels above the maxLabel given to the constructor.
    ensureBucket(value);
    buckets.get(value).add(n);
    labelOf.put(n, Integer.valueOf(value));
    // top is only raised here. After a label is lowered, nextNode walks down past the empty
    // buckets.
    if (value > top) {
      top = value;
    }
  }

  /**
   * Makes the node active with the given label.
   */
  @Override
  public void setNodeFlag(Node n, int value) {
    setNodeValue(n, value);
  }
}
