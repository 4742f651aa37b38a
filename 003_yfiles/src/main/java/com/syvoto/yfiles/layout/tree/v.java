package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Orders the outgoing edges of a node so that children of the same node type are next to each other: by the rank of
 * the type of the target, and by a further comparator within a type. The types are ranked in the order a
 * breadth-first search from the root meets them; nodes without a type come last.
 */
class v implements Comparator<Object> {
  private final IDataProvider types;
  private final Comparator<Object> comparator;
  private final HashMap<Object, Integer> typeRanks = new HashMap<>();

  /**
   * Creates the comparator.
   * @param graph the graph of the edges; the types are read for its nodes
   * @param types provides the type of each node
   * @param comparator orders edges whose targets have the same type; may be <code>null</code>
   */
  v(Graph graph, IDataProvider types, Comparator<Object> comparator) {
    // The graph is not kept; types are read from the provider whenever ranks are built or edges
    // compared.
    this.types = types;
    this.comparator = comparator;
  }

  /**
   * Ranks the node types by a breadth-first search from the given root along the outgoing edges.
   */
  void c(Node root) {
    // Ranks of an earlier root are dropped, so calling this again ranks anew.
    typeRanks.clear();
    // Without a root no type has a rank: typed targets then all rank just before untyped ones, and
    // only the further comparator orders edges.
    if (root == null) {
      return;
    }
    final HashSet<Node> seen = new HashSet<>();
    final ArrayDeque<Node> queue = new ArrayDeque<>();
    queue.add(root);
    // The seen set keeps nodes reached twice, or through a cycle, from being queued again.
    seen.add(root);
    while (!queue.isEmpty()) {
      final Node n = queue.poll();
      final Object type = types.get(n);
      if (type != null && !typeRanks.containsKey(type)) {
        // The rank is the number of types met so far: the first type gets 0, the second 1.
        typeRanks.put(type, typeRanks.size());
      }
      for (IEdgeCursor ec = n.getOutEdgeCursor(); ec.ok(); ec.next()) {
        final Node child = ec.edge().target();
        if (seen.add(child)) {
          queue.add(child);
        }
      }
    }
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Both arguments must be edges; anything else fails with ClassCastException.
    final int r1 = rank(((Edge) o1).target());
    final int r2 = rank(((Edge) o2).target());
    if (r1 != r2) {
      return r1 < r2 ? -1 : 1;
    }
    // Without a further comparator, edges of equal rank compare equal and keep their order under a
    // stable sort.
    return comparator != null ? comparator.compare(o1, o2) : 0;
  }

  private int rank(Node node) {
    final Object type = types.get(node);
    if (type == null) {
      return Integer.MAX_VALUE;
    }
    final Integer rank = typeRanks.get(type);
    // a type the search did not meet ranks after all met types
    return rank != null ? rank : Integer.MAX_VALUE - 1;
  }
}
