package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Algorithms for trees. A tree is a connected graph with one edge less than nodes; a rooted tree is
 * a tree whose edges all point away from its root.
 */
public final class Trees {

  private Trees() {
  }

  /**
   * Tells whether the graph is a tree when edge directions are ignored. The empty graph is a tree.
   */
  public static boolean isTree(Graph graph) {
    if (graph.nodeCount() == 0) {
      return true;
    }
    return graph.edgeCount() == graph.nodeCount() - 1 && GraphConnectivity.isConnected(graph);
  }

  /**
   * Tells whether the graph is a rooted tree (a tree whose edges point away from the root). The
   * empty graph is a rooted tree.
   */
  public static boolean isRootedTree(Graph graph) {
    if (!isTree(graph)) {
      return false;
    }
    // The tree has n - 1 edges and no in-degree above 1, so when n > 0 exactly one node has
    // in-degree 0.
    int roots = 0;
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      if (v.inDegree() == 0) {
        roots++;
      } else if (v.inDegree() > 1) {
        return false;
      }
    }
    return roots <= 1;
  }

  /**
   * Returns a root for the tree: the root of a rooted tree, the center (a node of minimum
   * eccentricity) of an undirected tree, otherwise the first node without incoming edges or the
   * first node. Returns <code>null</code> for the empty graph.
   */
  public static Node getRoot(Graph graph) {
    if (graph.nodeCount() == 0) {
      return null;
    }
    // A rooted tree has exactly one node with in-degree 0, so this loop always returns.
    if (isRootedTree(graph)) {
      for (Node v = graph.firstNode(); v != null; v = v.gNext) {
        if (v.inDegree() == 0) {
          return v;
        }
      }
    }
    if (isTree(graph)) {
      return getCenter(graph);
    }
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      if (v.inDegree() == 0) {
        return v;
      }
    }
    return graph.firstNode();
  }

  /**
   * Returns the node that remains when the leaves of the tree are removed layer by layer.
   */
  private static Node getCenter(Graph graph) {
    // Holds the remaining degree of each node; -1 marks a removed leaf.
    int[] degree = new int[graph.nodeCount()];
    ArrayDeque<Node> leaves = new ArrayDeque<Node>();
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      degree[v.index()] = v.degree();
      if (v.degree() <= 1) {
        leaves.add(v);
      }
    }
    int remaining = graph.nodeCount();
    Node last = graph.firstNode();
    // Stops at one remaining node. Example, path a-b-c: a is removed, b drops to 1 and is queued,
    // c is removed, b is left. For a path a-b, only a is removed and b is returned.
    while (remaining > 1 && !leaves.isEmpty()) {
      Node v = leaves.poll();
      remaining--;
      degree[v.index()] = -1;
      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
        Node w = ec.edge().opposite(v);
        // Removed neighbours (-1) and a last neighbour (0) are never queued again.
        if (degree[w.index()] > 0 && --degree[w.index()] == 1) {
          leaves.add(w);
        }
      }
    }
    // Returns the first node that was not removed. A graph with no nodes left keeps the first
    // node.
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      if (degree[v.index()] >= 0) {
        last = v;
        break;
      }
    }
    return last;
  }

  /**
   * Reverses the edges of the tree that point towards the given root, so that all edges point
   * away from it.
   * @return the reversed edges
   */
  public static EdgeList directTree(Graph graph, Node root) {
    // A BFS from the root that reverses each edge pointing towards the node it was reached from.
    // Nodes not reachable from the root are left alone. Edges between two visited nodes are
    // skipped, so on a graph that is not a tree only the BFS tree edges change.
    EdgeList reversed = new EdgeList();
    boolean[] visited = new boolean[graph.nodeCount()];
    ArrayDeque<Node> queue = new ArrayDeque<Node>();
    visited[root.index()] = true;
    queue.add(root);
    while (!queue.isEmpty()) {
      Node v = queue.poll();
      // The edges are copied to an array before the loop, so reversing an edge does not change the
      // edge list being walked.
      for (Edge e : new EdgeList(v.getEdgeCursor()).toEdgeArray()) {
        Node w = e.opposite(v);
        if (!visited[w.index()]) {
          visited[w.index()] = true;
          // This edge points from w to v, that is, towards the root, so it is reversed.
          if (e.target() != w) {
            graph.reverseEdge(e);
            reversed.add(e);
          }
          queue.add(w);
        }
      }
    }
    return reversed;
  }

  /**
   * Returns the leaves of the graph: with <code>directed</code> the nodes without outgoing edges,
   * otherwise the nodes with at most one edge.
   */
  public static NodeList getLeafNodes(Graph graph, boolean directed) {
    NodeList leaves = new NodeList();
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      if (directed ? v.outDegree() == 0 : v.degree() <= 1) {
        leaves.add(v);
      }
    }
    return leaves;
  }

  /**
   * Adds the given node and all nodes reachable from it over outgoing edges to the list.
   */
  public static void collectSubtree(Node root, NodeList subtree) {
    // A DFS. The seen set keeps a node reachable over several paths from being added twice, and
    // stops cycles.
    ArrayDeque<Node> stack = new ArrayDeque<Node>();
    java.util.Set<Node> seen = new java.util.HashSet<Node>();
    stack.push(root);
    seen.add(root);
    while (!stack.isEmpty()) {
      Node v = stack.pop();
      subtree.add(v);
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (seen.add(e.target())) {
          stack.push(e.target());
        }
      }
    }
  }

  /**
   * Stores for each node of the rooted tree (or forest) the number of nodes of its subtree,
   * itself included.
   */
  public static void getSubTreeSizes(Graph graph, INodeMap subtreeSizes) {
    // process the nodes in reverse breadth first order, so that children come before parents
    List<Node> order = new ArrayList<Node>();
    // Only nodes reachable from a node with in-degree 0 are visited. Nodes on cycles with no such
    // ancestor get no value.
    boolean[] seen = new boolean[graph.nodeCount()];
    for (Node r = graph.firstNode(); r != null; r = r.gNext) {
      if (r.inDegree() != 0 || seen[r.index()]) {
        continue;
      }
      int start = order.size();
      order.add(r);
      seen[r.index()] = true;
      for (int i = start; i < order.size(); i++) {
        for (Edge e = order.get(i).firstOutEdge(); e != null; e = e.nextOutEdge()) {
          if (!seen[e.target().index()]) {
            seen[e.target().index()] = true;
            order.add(e.target());
          }
        }
      }
    }
    // Example: r has children a and b, and a has child c. The order is r, a, b, c, so the sizes
    // come out as c=1, b=1, a=2, r=4.
    for (int i = order.size() - 1; i >= 0; i--) {
      Node v = order.get(i);
      int size = 1;
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (seen[e.target().index()]) {
          size += subtreeSizes.getInt(e.target());
        }
      }
      subtreeSizes.setInt(v, size);
    }
  }

  /**
   * Returns the rooted trees contained in the graph: each list holds the root first and then the
   * nodes of the tree that hangs off the root, where the tree edges point away from the root. A
   * root is either the root of a tree component or a node of the rest of the graph.
   */
  public static NodeList[] getTreeNodes(Graph graph) {
    return collectTrees(graph, true);
  }

  /**
   * Returns the trees contained in the graph, ignoring edge directions: each list holds the root
   * first and then the nodes of the tree that hangs off the root. A root is either the center of
   * a tree component or a node of the rest of the graph.
   */
  public static NodeList[] getUndirectedTreeNodes(Graph graph) {
    return collectTrees(graph, false);
  }

  private static NodeList[] collectTrees(Graph graph, boolean directed) {
    int n = graph.nodeCount();
    // remaining degree; a leaf is pruned when it has exactly one remaining edge, which must be an
    // incoming edge in the directed case
    int[] inDeg = new int[n];
    int[] outDeg = new int[n];
    boolean[] pruned = new boolean[n];
    ArrayDeque<Node> leaves = new ArrayDeque<Node>();
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      inDeg[v.index()] = v.inDegree();
      outDeg[v.index()] = v.outDegree();
      if (isLeaf(v, inDeg, outDeg, directed)) {
        leaves.add(v);
      }
    }
    while (!leaves.isEmpty()) {
      Node v = leaves.poll();
      // A node can be queued more than once, or lose its leaf status after being queued, so it is
      // checked again here.
      if (pruned[v.index()] || !isLeaf(v, inDeg, outDeg, directed)) {
        continue;
      }
      pruned[v.index()] = true;
      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        if (pruned[w.index()]) {
          continue;
        }
        if (e.target() == v) {
          outDeg[w.index()]--;
        } else {
          inDeg[w.index()]--;
        }
        // Clears v's degrees so that v never counts as a leaf again.
        inDeg[v.index()] = 0;
        outDeg[v.index()] = 0;
        if (isLeaf(w, inDeg, outDeg, directed)) {
          leaves.add(w);
        }
      }
    }
    List<NodeList> trees = new ArrayList<NodeList>();
    // Each node that was not pruned becomes a root. The last node of a tree component is never
    // pruned, because its degree drops to 0, not 1.
    for (Node root = graph.firstNode(); root != null; root = root.gNext) {
      if (pruned[root.index()]) {
        continue;
      }
      NodeList tree = new NodeList(root);
      ArrayDeque<Node> queue = new ArrayDeque<Node>();
      queue.add(root);
      while (!queue.isEmpty()) {
        Node v = queue.poll();
        // Directed trees hang off their root only along outgoing edges.
        for (IEdgeCursor ec = directed ? v.getOutEdgeCursor() : v.getEdgeCursor(); ec.ok(); ec.next()) {
          Node w = ec.edge().opposite(v);
          if (pruned[w.index()]) {
            // each pruned node is reached only once: from its parent
            pruned[w.index()] = false;
            tree.add(w);
            queue.add(w);
          }
        }
      }
      // A root with nothing hanging off it, for example an isolated node, gives no tree.
      if (tree.size() > 1) {
        trees.add(tree);
      }
    }
    return trees.toArray(new NodeList[trees.size()]);
  }

  private static boolean isLeaf(Node v, int[] inDeg, int[] outDeg, boolean directed) {
    int i = inDeg[v.index()];
    int o = outDeg[v.index()];
    // In the directed case, a leaf has exactly one remaining edge, and that edge points to it.
    return directed ? i == 1 && o == 0 : i + o == 1;
  }

  /**
   * Returns for each node list the edges that connect two of its nodes.
   */
  public static EdgeList[] getTreeEdges(Graph graph, NodeList[] treeNodes) {
    EdgeList[] result = new EdgeList[treeNodes.length];
    int[] tree = new int[graph.nodeCount()];
    java.util.Arrays.fill(tree, -1);
    for (int i = 0; i < treeNodes.length; i++) {
      result[i] = new EdgeList();
    }
    for (int i = 0; i < treeNodes.length; i++) {
      // the root may be root of several lists, so only non-root members are marked up front
      for (INodeCursor nc = treeNodes[i].nodes(); nc.ok(); nc.next()) {
        if (nc.node() != treeNodes[i].firstNode()) {
          tree[nc.node().index()] = i;
        }
      }
    }
    for (int i = 0; i < treeNodes.length; i++) {
      for (INodeCursor nc = treeNodes[i].nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        if (v == treeNodes[i].firstNode()) {
          continue;
        }
        // every non-root member adds the edges to members of the same tree or to the root
        for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          Node w = e.opposite(v);
          // An edge between two non-root members is seen from both ends, so it is added only from
          // its source. Edges to the root are seen only from the member, because the root is
          // skipped.
          if (w == treeNodes[i].firstNode() || tree[w.index()] == i && (e.source() == v)) {
            result[i].add(e);
          }
        }
      }
    }
    return result;
  }
}
