package y.G.O;

import y.A.F;
import y.A.J;
import y.A.K;
import y.A.V;
import y.A.b;
import y.E.g;
import y.G.mA;

/**
 * Queries the tree structure of a graph.
 */
class TreeHelper {
  mA graph;
  V root;

  /**
   * Create a new instance of TreeHelper for the given graph.
   * Calculate the graph root node in this constructor.
   * @param graph a tree graph
   */
  public TreeHelper(final mA graph) {
    this.graph = graph;
    // If no node has in-degree zero, root stays null and isRoot is false for every node.
    findRoot();
  }

  /**
   * Create a new instance of TreeHelper without recalculating the graph root node.
   * @param graph a tree graph
   * @param root the root node
   */
  public TreeHelper(final mA graph, final V root) {
    this.graph = graph;
    this.root = root;
  }

  /**
   * Returns the parent node for the given node.
   * If the given node is the root node, <code>null</code> is returned.</p>
   * @param node the node to query the parent node from. If the graph has a root node, only the nodes different from
   *        the root node are valid arguments for this query.
   * @return the parent node of the node specified or <code>null</code>, if the node specified is the root node.
   */
  public V parentOf(final V node) {
    // Only the first incoming edge counts, so a node with several parents reports just one.
    final J e = incomingEdge(node);
    return e == null ? null : e.source();
  }

  /**
   * Returns the incoming edge for the given node.
   * @param node the node to query the incoming edge from. If the graph has a root node, only the nodes different from
   *        the root node are valid arguments for this query.
   * @return the incoming edge, or <code>null</code> if the node is the root node.
   */
  public J incomingEdge(final V node) {
    return node.inEdges().ċ();
  }

  /**
   * Returns whether the given node is the root node of the tree.
   * This method can only return <code>true</code> if this graph has a root node!
   */
  public boolean isRoot(final V node) {
    return root == node;
  }

  /**
   * Returns the root node for this graph.
   * If this <code>TreeHelper</code> instance was initialized without a root node and a graph with several roots, return
   * the first node discovered with in-degree zero.
   * @return the root node of this graph.
   */
  public V getRoot() {
    // The scan is retried on each call while no root has been found.
    if (root == null) {
      findRoot();
    }
    return root;
  }

  /**
   * Returns the number of levels of the tree, counting the root node as
   * level 1.
   * @return the number of levels, or -1 if there is no root node.
   */
  public int rootDepth() {
    // Reads the field rather than getRoot(), so a null root passed to the second constructor gives
    // -1 even if the graph has a root.
    if (root == null) {
      return -1;
    }
    else {
      return depthOf(root);
    }
  }

  /**
   * Returns the number of levels of the subtree rooted at the given node,
   * counting the given node as level 1.
   * @param node the root of the subtree.
   * @return the number of levels, or -1 if the node is <code>null</code>.
   */
  private int depthOf(final V node) {
    final K depths = g.ă();

    if (node == null) {
      return -1;
    }
    int maxdepth = 1;
    b queue = new b();
    // Breadth-first: each node's depth is its parent's plus one, so root, a, b in a chain gives 3.
    // With no visited check, a node reached twice is processed twice and a cycle never ends.
    queue.đ(node);
    depths.ā(node, maxdepth);
    while (!queue.isEmpty()) {
      V v = (V) queue.Ƈ();
      int current_depth = depths.ā(v);
      if (current_depth > maxdepth) {
        maxdepth = current_depth;
      }
      for (F nc = v.successors(); nc.ă(); nc.Ă()) {
        V next = nc.ĉ();
        depths.ā(next, current_depth + 1);
        queue.đ(next);
      }
    }
    return maxdepth;
  }

  /**
   * Whether the given node is a leaf of the tree.
   * @param node the node to query
   * @return <code>true</code> if the node is a leaf.
   */
  public boolean isLeaf(final V node) {
    return node.outDegree() == 0;
  }

  /**
   * Finds the root node of the graph by scanning all nodes for one having in-degree zero.
   */
  private void findRoot() {
    // The first node with in-degree zero wins, so in a forest the result depends on node order.
    final F nc = graph.Ď();
    while (nc.ă()) {
      if (nc.ĉ().inDegree() == 0) {
        root = nc.ĉ();
        return;
      }
      nc.Ă();
    }
  }
}
