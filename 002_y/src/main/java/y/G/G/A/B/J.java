/*
 * Gives every node a key made of cluster ids along its path from the root, and sorts the nodes by
 * these keys in lexicographic order. That order is handed to the planarizer. The edges it hid are
 * put back, and the remaining edges whose ends lie under different parents are listed. The state
 * between calls is the two result lists: each ā() replaces them and ă() resets them.
 */
package y.G.G.A.B;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.V;
import y.A.X;
import y.G.G.A.A.B_2;
import y.G.G.A.A.O;

/**
 * Finds a planar subgraph of a graph that keeps clusters together: the nodes are put on a line
 * cluster by cluster (nested clusters inside their parents) and the graph is planarized along that
 * line ({@link y.G.H.I}). The graph is left as it was; the edges outside the subgraph and the kept
 * edges that cross a cluster border are reported.
 */
class J {
  private final y.A.E graph;
  private final O info;
  private y.A.A_2 removed = new y.A.A_2();
  private y.A.A_2 crossing = new y.A.A_2();

  J(final y.A.E graph, final O info) {
    this.graph = graph;
    this.info = info;
  }

  /**
   * Computes the subgraph.
   */
  void ā() {
    final V[] nodes = graph.ğ();
    final Map keys = new HashMap();
    final Map ids = new HashMap();
    for (int i = 0; i < nodes.length; i++) {
      // Each key is computed once, before sorting. All keys share one id map, so ids are handed
      // out in the order of graph.ğ(), and the root always gets 0.
      keys.put(nodes[i], clusterKey(nodes[i], ids));
    }
    Arrays.sort(nodes, new Comparator() {
      public int compare(final Object o1, final Object o2) {
        final int[] k1 = (int[]) keys.get(o1);
        final int[] k2 = (int[]) keys.get(o2);
        for (int i = 0; i < Math.min(k1.length, k2.length); i++) {
          if (k1[i] != k2[i]) {
            return k1[i] < k2[i] ? -1 : 1;
          }
        }
        // Keys compare entry by entry, and when one key is a prefix of the other, the shorter
        // comes first. Example: a cluster node with key [0,2] precedes its member [0,2,5]. The key
        // [0,1,7] precedes [0,2] because 1 < 2 at index 1.
        return k1.length - k2.length;
      }
    });
    final y.A.W line = new y.A.W();
    final int[] order = new int[graph.Ĝ()];
    for (int i = 0; i < nodes.length; i++) {
      line.add(nodes[i]);
      // Stores each node's position on the line, indexed by node index.
      order[nodes[i].index()] = i;
    }

    final y.G.H.I planarizer = new y.G.H.I(graph, null);
    planarizer.ā(line, order);
    removed = new y.A.A_2(planarizer.getHiddenEdges().ƕ());
    // the hidden edges are put back; the caller decides what to do with them
    for (X ec = removed.ƕ(); ec.ă(); ec.Ă()) {
      graph.ā(ec.ċ());
    }

    crossing = new y.A.A_2();
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final y.A.J edge = ec.ċ();
      // The hidden edges are back in the graph at this point, so they must be excluded by this
      // test.
      if (!removed.contains(edge)
          && info.ā(edge.source()).getParent() != info.ā(edge.target()).getParent()) {
        crossing.add(edge);
      }
    }
  }

  /**
   * Returns the key that orders the node on the line: the numbers of its clusters from the root
   * down, then its own number, so that the nodes of a cluster come one after the other.
   */
  private int[] clusterKey(final V node, final Map ids) {
    final List path = new ArrayList();
    for (B_2 item = info.ā(node); item != null; item = item.getParent()) {
      // Prepending builds the path from the root down to the node's own item.
      path.add(0, item);
    }
    final int[] key = new int[path.size()];
    for (int i = 0; i < key.length; i++) {
      Integer id = (Integer) ids.get(path.get(i));
      if (id == null) {
        // The next unused number is the map size. A cluster keeps the number it got when the first
        // node under it was keyed.
        id = Integer.valueOf(ids.size());
        ids.put(path.get(i), id);
      }
      key[i] = id.intValue();
    }
    return key;
  }

  /** Returns the edges outside the planar subgraph. */
  y.A.A_2 getRemoved() {
    return removed;
  }

  /** Returns the edges of the subgraph whose end nodes lie in different clusters. */
  y.A.A_2 getCrossing() {
    return crossing;
  }

  /** Releases the lists of the last run. */
  void ă() {
    // New lists are made rather than the old ones being cleared, so lists returned earlier keep
    // their contents.
    removed = new y.A.A_2();
    crossing = new y.A.A_2();
  }
}
