package y.G.H;

import java.util.ArrayList;

import y.A.J;
import y.A.V;
import y.A.W;
import y.A.X;

/**
 * Orders the nodes of a graph by a traversal: starting at the first unordered node of each
 * component, the next node is always taken from the nodes next to the ordered ones. Among these
 * candidates the ones with the fewest unordered neighbours are preferred; subclasses can narrow the
 * choice by overriding {@link #ā(ArrayList, ArrayList)}.
 */
public class N {
  /** The graph whose nodes are ordered. */
  protected y.A.E Ĉ;

  /** For each node (by index), the number of its neighbours that are not ordered yet. */
  protected int[] Ă;

  /** For each node (by index), whether it is ordered. */
  protected boolean[] ă;

  /**
   * Whether the next node is chosen among the candidates by {@link #ā(ArrayList)}; otherwise the
   * first candidate is taken.
   */
  protected boolean ą = true;

  /**
   * Whether each ordering starts at the node after the start node of the previous one, so that
   * repeated orderings differ.
   */
  protected boolean ć;

  /** The index of the node at which the next ordering starts. */
  private int Ď;

  /**
   * Sets whether repeated orderings start at different nodes (see {@link #ć}).
   */
  public void ā(boolean iterative) {
    ć = iterative;
  }

  /**
   * Sets the graph whose nodes are ordered.
   */
  public void ā(y.A.E graph) {
    Ĉ = graph;
    Ď = 0;
    Ă = new int[graph.Ć()];
    ă = new boolean[graph.Ć()];
  }

  /**
   * Resets the counts and marks before an ordering.
   */
  protected void ā() {
    for (y.A.F nc = Ĉ.Ď(); nc.ă(); nc.Ă()) {
      V v = nc.ĉ();
      // The count starts at the degree, so a neighbour joined by several edges is counted once per
      // edge.
      Ă[v.index()] = v.degree();
      ă[v.index()] = false;
    }
  }

  /**
   * Puts into <code>result</code> the nodes of <code>bestSet</code> with the fewest unordered
   * neighbours, in the order of <code>bestSet</code>.
   */
  protected void ā(ArrayList bestSet, ArrayList result) {
    result.clear();
    // All candidates with the smallest count are kept, in the order they appear.
    int min = Integer.MAX_VALUE;
    for (int i = 0; i < bestSet.size(); i++) {
      V v = (V) bestSet.get(i);
      int count = Ă[v.index()];
      if (count < min) {
        min = count;
        result.clear();
      }
      if (count == min) {
        result.add(v);
      }
    }
  }

  /**
   * Returns the candidate to order next: the first of the ones {@link #ā(ArrayList, ArrayList)}
   * keeps, or the first candidate if it keeps none.
   */
  protected V ā(ArrayList candidates) {
    ArrayList result = new ArrayList();
    ā(candidates, result);
    return (V) (result.isEmpty() ? candidates.get(0) : result.get(0));
  }

  /**
   * Orders the next node, chosen from <code>adjacencies</code>, and removes it from
   * <code>queue</code>. Its unordered neighbours are put into <code>nextQueue</code>.
   */
  public void ā(ArrayList queue, ArrayList adjacencies, ArrayList nextQueue, W ordering) {
    V next = ą ? ā(adjacencies) : (V) adjacencies.get(0);
    // A subclass may choose a node that is not in the queue, so it is removed only if present.
    int queuePos = queue.indexOf(next);
    if (queuePos >= 0) {
      queue.remove(queuePos);
    }
    ordering.add(next);

    nextQueue.clear();
    ă[next.index()] = true;
    for (X ec = next.edges(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      V adj = e.opposite(next);
      int adjIndex = adj.index();
      if (ă[adjIndex]) {
        continue;
      }
      // Decremented once per connecting edge, so a neighbour can appear in nextQueue more than
      // once; the caller filters duplicates.
      Ă[adjIndex]--;
      nextQueue.add(adj);
    }
  }

  /**
   * Replaces the content of <code>ordering</code> by all nodes of the graph in traversal order.
   */
  public void ā(W ordering) {
    ā();
    ordering.clear();
    ArrayList queue = new ArrayList();
    ArrayList nextQueue = new ArrayList();
    V[] nodes = Ĉ.ğ();
    // Rotates the start. Example: 5 nodes with Ď = 7 start at node 2, and the next ordering starts
    // at node 3.
    int first = ć && nodes.length > 0 ? Ď % nodes.length : 0;
    Ď = first + 1;
    for (int k = 0; k < nodes.length; k++) {
      V start = nodes[(first + k) % nodes.length];
      // Every node not yet ordered starts a new traversal, so each component is covered.
      if (ă[start.index()]) {
        continue;
      }
      queue.add(start);
      while (!queue.isEmpty()) {
        // A copy is passed as the candidates, because the called method removes the chosen node
        // from the queue itself.
        ā(queue, new ArrayList(queue), nextQueue, ordering);
        for (int i = 0; i < nextQueue.size(); i++) {
          Object v = nextQueue.get(i);
          if (!queue.contains(v)) {
            queue.add(v);
          }
        }
      }
    }
  }
}
