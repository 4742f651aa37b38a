package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds substructures of a graph.
 */
public final class Substructures {

  /**
   * The type of the substructures {@link #getTrees} returns.
   */
  static final byte TREE = 3;

  private Substructures() {
  }

  /**
   * Returns the trees that hang off the rest of the graph. Leaves are removed repeatedly; each
   * removed node is attached to the node it was connected to when it was removed. A tree consists of
   * a node that stays (its root, the first node of the tree's node list) and all nodes removed
   * beneath it, together with the edges by which they were attached. A connected component that is a
   * tree is removed down to a single node and forms one tree with that node as its root.
   * <p>
   * Self-loops never belong to a tree, and parallel edges keep their end nodes from being leaves.
   * </p>
   * @param minimumSize the minimal number of nodes (root included) of a returned tree
   * @param nodeTypes if not <code>null</code>, only nodes of equal type (<code>get</code>) are
   *                  connected in a tree
   * @param edgeDirectedness if not <code>null</code>, an edge with a positive value is directed from
   *                         source to target, one with a negative value from target to source, and
   *                         one with value 0 undirected; directed edges of a tree point away from its
   *                         root
   * @return the trees, as {@link Substructure}s
   */
  public static List<Substructure> getTrees(Graph graph, int minimumSize, IDataProvider nodeTypes,
                                            IDataProvider edgeDirectedness) {
    int n = graph.nodeCount();
    Node[] nodes = new Node[n];
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      nodes[v.index()] = v;
    }
    int[] degree = new int[n];
    boolean[] removed = new boolean[n];
    Edge[] parentEdge = new Edge[n];
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      if (isTreeEdgeCandidate(e, nodeTypes)) {
        degree[e.source().index()]++;
        degree[e.target().index()]++;
      }
    }

    ArrayDeque<Node> leaves = new ArrayDeque<Node>();
    for (int i = 0; i < n; i++) {
      if (degree[i] == 1) {
        leaves.add(nodes[i]);
      }
    }
    // nodes in the order of their removal
    List<Node> removalOrder = new ArrayList<Node>();
    while (!leaves.isEmpty()) {
      Node v = leaves.poll();
      int vi = v.index();
      if (removed[vi] || degree[vi] != 1) {
        continue;
      }
      Edge attach = null;
      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (isTreeEdgeCandidate(e, nodeTypes) && !removed[e.opposite(v).index()]) {
          attach = e;
          break;
        }
      }
      if (attach == null || !pointsAwayFrom(attach, attach.opposite(v), edgeDirectedness)) {
        // the remaining edge runs towards the root: v stays
        continue;
      }
      Node parent = attach.opposite(v);
      removed[vi] = true;
      parentEdge[vi] = attach;
      degree[vi] = 0;
      removalOrder.add(v);
      int pi = parent.index();
      degree[pi]--;
      if (degree[pi] == 1) {
        leaves.add(parent);
      }
    }

    // collect the removed nodes below each remaining root, nearest first
    List<List<Node>> children = new ArrayList<List<Node>>(n);
    for (int i = 0; i < n; i++) {
      children.add(null);
    }
    for (int i = removalOrder.size() - 1; i >= 0; i--) {
      Node v = removalOrder.get(i);
      int pi = parentEdge[v.index()].opposite(v).index();
      if (children.get(pi) == null) {
        children.set(pi, new ArrayList<Node>());
      }
      children.get(pi).add(v);
    }

    List<Substructure> result = new ArrayList<Substructure>();
    int minNodes = Math.max(2, minimumSize);
    for (int i = 0; i < n; i++) {
      if (removed[i] || children.get(i) == null) {
        continue;
      }
      NodeList treeNodes = new NodeList();
      EdgeList treeEdges = new EdgeList();
      treeNodes.add(nodes[i]);
      ArrayDeque<Node> queue = new ArrayDeque<Node>();
      queue.add(nodes[i]);
      while (!queue.isEmpty()) {
        List<Node> below = children.get(queue.poll().index());
        if (below != null) {
          for (Node child : below) {
            treeNodes.add(child);
            treeEdges.add(parentEdge[child.index()]);
            queue.add(child);
          }
        }
      }
      if (treeNodes.size() >= minNodes) {
        result.add(new Substructure(TREE, treeNodes, treeEdges));
      }
    }
    return result;
  }

  private static boolean isTreeEdgeCandidate(Edge e, IDataProvider nodeTypes) {
    if (e.isSelfLoop()) {
      return false;
    }
    if (nodeTypes != null) {
      Object sourceType = nodeTypes.get(e.source());
      Object targetType = nodeTypes.get(e.target());
      return sourceType == null ? targetType == null : sourceType.equals(targetType);
    }
    return true;
  }

  /**
   * Tells whether the edge is undirected or directed away from the given end node.
   */
  private static boolean pointsAwayFrom(Edge e, Node from, IDataProvider edgeDirectedness) {
    if (edgeDirectedness == null) {
      return true;
    }
    double d = edgeDirectedness.getDouble(e);
    if (d == 0) {
      return true;
    }
    return d > 0 ? e.source() == from : e.target() == from;
  }
}
