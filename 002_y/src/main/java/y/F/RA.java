package y.F;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.K;
import y.A.V;
import y.A.W;

/**
 * Tests and helpers for trees. A directed (rooted) tree has one node without in-edges, its root,
 * every other node has exactly one in-edge, and every node can be reached from the root.
 */
public class RA {
  private RA() {
  }

  /**
   * Returns the root of the graph: the first node without in-edges, or the first node if every
   * node has in-edges; null for an empty graph.
   */
  public static V ă(E graph) {
    V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].inDegree() == 0) {
        return nodes[i];
      }
    }
    // When every node has in-edges, the first node stands in as the root.
    return nodes.length > 0 ? nodes[0] : null;
  }

  /** Returns whether the graph, with edge directions ignored, is a tree: connected and without cycles. */
  public static boolean Ċ(E graph) {
    // Being connected with exactly one edge fewer than nodes leaves no room for a cycle.
    return !graph.Ę() && graph.ė() == graph.Ĝ() - 1 && U.ą(graph);
  }

  /** Returns whether every node of the graph has at least the given number of edges. */
  public static boolean ā(E graph, int lowerBound) {
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      if (it.ĉ().degree() < lowerBound) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the leaves of the tree: the nodes without out-edges if <code>directed</code> holds,
   * otherwise the nodes with at most one edge.
   */
  public static W ā(E graph, boolean directed) {
    W leaves = new W();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      V v = it.ĉ();
      if (directed ? v.outDegree() == 0 : v.degree() <= 1) {
        leaves.add(v);
      }
    }
    return leaves;
  }

  /** Returns whether all nodes of the graph have the same number of edges. */
  public static boolean Ć(E graph) {
    V[] nodes = graph.ğ();
    // A graph with zero or one node counts as having equal degrees.
    for (int i = 1; i < nodes.length; i++) {
      if (nodes[i].degree() != nodes[0].degree()) {
        return false;
      }
    }
    return true;
  }

  /** Returns whether the graph is a directed tree. */
  public static boolean Ĉ(E graph) {
    // A directed tree on n nodes has exactly n - 1 edges.
    if (graph.Ę() || graph.ė() != graph.Ĝ() - 1) {
      return false;
    }
    V root = null;
    V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      int in = nodes[i].inDegree();
      if (in == 0) {
        // A second node without in-edges rules out a tree.
        if (root != null) {
          return false;
        }
        root = nodes[i];
      } else if (in > 1) {
        return false;
      }
    }
    if (root == null) {
      return false;
    }
    W reached = new W();
    Ă(root, reached);
    // The reached list leaves out the root itself, hence n - 1.
    return reached.size() == nodes.length - 1;
  }

  /**
   * Turns the tree (edge directions ignored) into a directed tree with the given root: every edge
   * that points towards the root is reversed. Returns the reversed edges.
   */
  public static A_2 ā(E graph, V root) {
    A_2 reversed = new A_2();
    boolean[] seen = new boolean[graph.Ĝ()];
    W queue = new W(root);
    seen[root.index()] = true;
    while (!queue.isEmpty()) {
      V v = queue.ƙ();
      for (y.A.X it = v.edges(); it.ă(); it.Ă()) {
        J e = it.ċ();
        V w = e.opposite(v);
        // Each node is entered once, through the edge from the side nearer the root, so only tree
        // edges decide the reversals.
        if (seen[w.index()]) {
          continue;
        }
        seen[w.index()] = true;
        // The edge points from w back to v, towards the root, and is turned to point away from it.
        if (e.target() == v) {
          graph.Ą(e);
          reversed.add(e);
        }
        queue.add(w);
      }
    }
    return reversed;
  }

  /** Stores for every node its depth, the number of edges on the way from the root (0 for the root). */
  public static void Ă(E graph, K depths) {
    // The root is the first node without in-edges, or the first node if none exists.
    V root = ă(graph);
    if (root == null) {
      return;
    }
    depths.ā(root, 0);
    W queue = new W(root);
    boolean[] seen = new boolean[graph.Ĝ()];
    seen[root.index()] = true;
    while (!queue.isEmpty()) {
      V v = queue.ƙ();
      for (y.A.F it = v.successors(); it.ă(); it.Ă()) {
        V w = it.ĉ();
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          // The search goes level by level, so the depth is the smallest number of edges from the
          // root.
          depths.ā(w, depths.ā(v) + 1);
          queue.add(w);
        }
      }
    }
  }

  /** Appends the nodes below the given node (reachable along out-edges) to the list. */
  public static void Ă(V node, W result) {
    // The start node is marked seen but not added to the result.
    java.util.Set seen = new java.util.HashSet();
    seen.add(node);
    W queue = new W(node);
    while (!queue.isEmpty()) {
      V v = queue.ƙ();
      for (y.A.F it = v.successors(); it.ă(); it.Ă()) {
        V w = it.ĉ();
        if (seen.add(w)) {
          result.add(w);
          queue.add(w);
        }
      }
    }
  }
  /**
   * Returns the trees that hang in the graph, edge directions ignored: leaves are stripped off
   * again and again, and each node that keeps stripped nodes below it forms a tree with them, the
   * node being its root. A component that is a tree is stripped down to one node and returned
   * whole. Self-loops keep their node from being stripped.
   */
  public static W[] ċ(E graph) {
    return trees(graph, false);
  }

  /**
   * Returns the directed trees that hang in the graph: like {@link #ċ(E)}, but a leaf is only
   * stripped off when its edge points from the remaining node to the leaf, so every tree is an
   * out-tree of its root.
   */
  public static W[] ą(E graph) {
    return trees(graph, true);
  }

  /**
   * Returns, for every given node set (such as the trees of {@link #ą(E)}), the edges of the graph
   * whose both ends belong to that set; an edge whose ends lie in different sets belongs to none.
   */
  public static A_2[] ā(E graph, W[] sets) {
    int[] setOf = new int[graph.Ĝ()];
    // -1 marks nodes in no set. A node listed in several sets keeps the last one.
    java.util.Arrays.fill(setOf, -1);
    A_2[] result = new A_2[sets.length];
    for (int i = 0; i < sets.length; i++) {
      result[i] = new A_2();
      for (y.A.F it = sets[i].Ƙ(); it.ă(); it.Ă()) {
        setOf[it.ĉ().index()] = i;
      }
    }
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      J e = it.ċ();
      int s = setOf[e.source().index()];
      if (s >= 0 && s == setOf[e.target().index()]) {
        result[s].add(e);
      }
    }
    return result;
  }

  private static W[] trees(E graph, boolean directed) {
    V[] nodes = graph.ğ();
    int n = graph.Ĝ();
    int[] degree = new int[n];
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      J e = it.ċ();
      if (e.isSelfLoop()) {
        // counted twice so the node is never a leaf
        degree[e.source().index()] += 2;
      } else {
        degree[e.source().index()]++;
        degree[e.target().index()]++;
      }
    }
    boolean[] removed = new boolean[n];
    J[] parentEdge = new J[n];
    W leaves = new W();
    for (int i = 0; i < nodes.length; i++) {
      if (degree[nodes[i].index()] == 1) {
        leaves.add(nodes[i]);
      }
    }
    java.util.List order = new java.util.ArrayList();
    while (!leaves.isEmpty()) {
      V v = leaves.ƙ();
      int vi = v.index();
      // A node may be queued again or change after it was queued, so stale entries are skipped
      // here.
      if (removed[vi] || degree[vi] != 1) {
        continue;
      }
      J attach = null;
      for (y.A.X it = v.edges(); it.ă(); it.Ă()) {
        J e = it.ċ();
        if (!removed[e.opposite(v).index()]) {
          attach = e;
          break;
        }
      }
      // In the directed case a leaf whose edge points towards its parent stays in place, and its
      // degree stays 1.
      if (attach == null || (directed && attach.target() != v)) {
        continue;
      }
      V parent = attach.opposite(v);
      removed[vi] = true;
      parentEdge[vi] = attach;
      degree[vi] = 0;
      order.add(v);
      // The parent becomes a leaf once it has one edge left. If it reaches 0, it is the last node
      // of a tree component.
      if (--degree[parent.index()] == 1) {
        leaves.add(parent);
      }
    }
    java.util.List[] children = new java.util.List[n];
    // Walking the removal order backwards builds each node's list of stripped children.
    for (int i = order.size() - 1; i >= 0; i--) {
      V v = (V) order.get(i);
      int pi = parentEdge[v.index()].opposite(v).index();
      if (children[pi] == null) {
        children[pi] = new java.util.ArrayList();
      }
      children[pi].add(v);
    }
    java.util.List result = new java.util.ArrayList();
    for (int i = 0; i < nodes.length; i++) {
      V root = nodes[i];
      // A node is a root when it remains and either has stripped children or has no edges left.
      // That covers isolated nodes and tree components stripped down to one node.
      if (removed[root.index()] || (children[root.index()] == null && degree[root.index()] != 0)) {
        continue;
      }
      W tree = new W(root);
      W queue = new W(root);
      while (!queue.isEmpty()) {
        java.util.List below = children[queue.ƙ().index()];
        if (below != null) {
          for (int k = 0; k < below.size(); k++) {
            tree.add(below.get(k));
            queue.add(below.get(k));
          }
        }
      }
      result.add(tree);
    }
    return (W[]) result.toArray(new W[result.size()]);
  }
}
