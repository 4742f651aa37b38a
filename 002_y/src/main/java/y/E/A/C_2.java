package y.E.A;

import java.util.Arrays;

import y.A.E;
import y.A.V;

/**
 * A priority queue of the nodes of a graph whose priorities are ints from 0 up to a bound given
 * at creation. Nodes are kept in one bucket per priority, so adding a node takes constant time.
 */
public class C_2 {
  private final V[] nextInBucket;
  private final V[] bucketHeads;
  private final int[] priority;
  private final boolean[] queued;
  private int size;
  private int lowest;

  /** Creates an empty queue for the nodes of the graph with priorities below the given bound. */
  public C_2(final E graph, final int bound) {
    final int n = graph.Ĝ();
    nextInBucket = new V[n];
    priority = new int[n];
    queued = new boolean[n];
    // There is at least one bucket, so a bound of 0 or less still allows priority 0.
    bucketHeads = new V[Math.max(1, bound)];
    // A value of lowest equal to the bucket count means no bucket is known to be filled.
    lowest = bucketHeads.length;
  }

  /** Adds the node with the given priority, which must lie below the bound. */
  public void ā(final V v, final int p) {
    if (p < 0 || p >= bucketHeads.length) {
      throw new IllegalArgumentException("priority " + p + " outside 0.." + (bucketHeads.length - 1));
    }
    if (queued[v.index()]) {
      throw new IllegalArgumentException("node already in the queue");
    }
    priority[v.index()] = p;
    queued[v.index()] = true;
    // Prepends to the bucket's singly linked list, which is threaded through nextInBucket by node
    // index. Nodes of one priority therefore come out last in, first out.
    nextInBucket[v.index()] = bucketHeads[p];
    bucketHeads[p] = v;
    size++;
    if (p < lowest) {
      lowest = p;
    }
  }

  /** Returns whether the queue is empty. */
  public boolean Ą() {
    return size == 0;
  }

  /** Removes and returns a node with the smallest priority. */
  public V ă() {
    // Removing only moves lowest up, and adding moves it down to the new priority. Buckets below
    // lowest are therefore always empty.
    while (lowest < bucketHeads.length && bucketHeads[lowest] == null) {
      lowest++;
    }
    if (lowest >= bucketHeads.length) {
      throw new java.util.NoSuchElementException("queue is empty");
    }
    final V v = bucketHeads[lowest];
    bucketHeads[lowest] = nextInBucket[v.index()];
    nextInBucket[v.index()] = null;
    queued[v.index()] = false;
    size--;
    return v;
  }

  /** Empties the queue. */
  public void ą() {
    Arrays.fill(bucketHeads, null);
    Arrays.fill(nextInBucket, null);
    Arrays.fill(queued, false);
    size = 0;
    lowest = bucketHeads.length;
  }
}
