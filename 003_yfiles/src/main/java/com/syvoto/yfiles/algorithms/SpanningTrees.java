package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;
import java.util.Comparator;

/**
 * Spanning trees (forests for disconnected graphs); edge directions are ignored.
 */
public final class SpanningTrees {

  private SpanningTrees() {
  }

  /**
   * Returns the edges of a spanning forest of minimum total cost (Kruskal's algorithm).
   * @param cost the cost of each edge (<code>getDouble</code>)
   */
  public static EdgeList minimum(Graph graph, final IDataProvider cost) {
    Edge[] edges = graph.getEdgeArray();
    Comparators.sort(edges, new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        return Double.compare(cost.getDouble(o1), cost.getDouble(o2));
      }
    });
    // The parent array is indexed by node index, so node indices must run from 0 to nodeCount() -
    // 1.
    int[] parent = new int[graph.nodeCount()];
    for (int i = 0; i < parent.length; i++) {
      parent[i] = i;
    }
    EdgeList tree = new EdgeList();
    for (Edge e : edges) {
      int a = find(parent, e.source().index());
      int b = find(parent, e.target().index());
      // Equal roots mean the ends are already connected, so the edge would close a cycle. A
      // self-loop is always skipped this way.
      if (a != b) {
        parent[a] = b;
        tree.add(e);
      }
    }
    return tree;
  }

  private static int find(int[] parent, int i) {
    while (parent[i] != i) {
      // Path halving: each visited node is pointed at its grandparent, which keeps later finds
      // short.
      parent[i] = parent[parent[i]];
      i = parent[i];
    }
    return i;
  }

  /**
   * Returns the edges of a spanning forest found by breadth first search.
   */
  public static EdgeList uniform(Graph graph) {
    EdgeList tree = new EdgeList();
    boolean[] visited = new boolean[graph.nodeCount()];
    ArrayDeque<Node> queue = new ArrayDeque<Node>();
    // Each node not reached from an earlier root starts a new tree, so a disconnected graph gives
    // a forest.
    for (Node root = graph.firstNode(); root != null; root = root.gNext) {
      if (visited[root.index()]) {
        continue;
      }
      visited[root.index()] = true;
      queue.add(root);
      while (!queue.isEmpty()) {
        Node v = queue.poll();
        for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
          Node w = ec.edge().opposite(v);
          if (!visited[w.index()]) {
            visited[w.index()] = true;
            tree.add(ec.edge());
            queue.add(w);
          }
        }
      }
    }
    return tree;
  }
}
