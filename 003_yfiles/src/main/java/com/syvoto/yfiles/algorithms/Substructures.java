/*
 * Detects trees, chains, cycles, stars and cliques in a Graph, each found by a separate static
 * pass over node indices. The passes share one notion of usable edge through isTreeEdgeCandidate
 * and candidateDegrees: self-loops never count, and when node types are given only edges between
 * equal types count. Directedness values are read through alongDirection and pointsAwayFrom, where
 * a positive value means source to target. Each result is a Substructure tagged with one of the
 * byte type constants. Node-indexed arrays assume that index() runs from 0 to nodeCount - 1.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds substructures of a graph.
 */
public final class Substructures {

  /**
   * Key of the data provider that gives each node the id of its partition; substructures are searched in each
   * partition separately.
   */
  static final NodeDpKey<Object> PARTITION_ID_DPKEY =
      new NodeDpKey<Object>(Object.class, Substructures.class, "PartitionIdDpKey");

  /**
   * Same as {@link #PARTITION_ID_DPKEY}.
   */
  static final NodeDpKey<Object> PARTITION_DPKEY = PARTITION_ID_DPKEY;

  /**
   * Key of the data provider that gives the directedness of each edge: a positive value means directed from source to
   * target, a negative one from target to source, and 0 undirected; without it all edges are undirected.
   */
  static final EdgeDpKey<Double> EDGE_DPKEY =
      new EdgeDpKey<Double>(Double.class, Substructures.class, "EdgeDirectednessDpKey");

  /**
   * Key of the data provider that marks the nodes that belong to no substructure.
   */
  static final NodeDpKey<Boolean> EXCLUDED_NODES_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, Substructures.class, "ExcludedNodesDpKey");

  /**
   * The type of the substructures {@link #getChains} returns.
   */
  static final byte CHAIN = 0;

  /**
   * The type of the substructures {@link #getCycles} returns.
   */
  static final byte CYCLE = 1;

  /**
   * The type of the substructures {@link #getStars} returns.
   */
  static final byte STAR = 2;

  /**
   * The type of the substructures {@link #getTrees} returns.
   */
  static final byte TREE = 3;

  /**
   * The type of the substructures {@link #getCliques} returns.
   */
  static final byte CLIQUE = 4;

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
    // Parallel edges count separately, so two nodes joined twice have a degree of at least 2 and
    // never become leaves through those edges.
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
    // A node is queued whenever its degree drops to 1, but it can drop further before it is
    // polled.
    while (!leaves.isEmpty()) {
      Node v = leaves.poll();
      int vi = v.index();
      // Stale entries are skipped, for example in a two-node component A-B both nodes start as
      // leaves; A is removed onto B, B's degree becomes 0, and B stays as the root.
      if (removed[vi] || degree[vi] != 1) {
        continue;
      }
      Edge attach = null;
      // Only one usable edge to a remaining node is left, which is the edge the leaf is attached
      // by.
      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (isTreeEdgeCandidate(e, nodeTypes) && !removed[e.opposite(v).index()]) {
          attach = e;
          break;
        }
      }
      // Without an attachment, or with the edge pointing from v towards the parent, v is not
      // removed; the parent's degree is not lowered either, so this branch blocks further peeling
      // through v.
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
      // Losing the leaf can turn the parent into a new leaf, which peels trees from the outside
      // in.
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
    // Walking backwards means a parent removed later has its child list started before its own
    // children are reached, so nodes removed later come first in their parent's list.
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
      // Roots are the nodes that stayed and had something removed onto them; removed nodes only
      // appear inside another root's tree.
      if (removed[i] || children.get(i) == null) {
        continue;
      }
      NodeList treeNodes = new NodeList();
      EdgeList treeEdges = new EdgeList();
      treeNodes.add(nodes[i]);
      ArrayDeque<Node> queue = new ArrayDeque<Node>();
      queue.add(nodes[i]);
      while (!queue.isEmpty()) {
        // Breadth-first from the root, so the node list starts with the root and the edges come in
        // the same order as their child nodes.
        List<Node> below = children.get(queue.poll().index());
        if (below != null) {
          for (Node child : below) {
            treeNodes.add(child);
            treeEdges.add(parentEdge[child.index()]);
            queue.add(child);
          }
        }
      }
      // Example: a node C on a cycle with two leaves attached forms the tree {C, L1, L2}, because
      // C's degree drops to 2 and it stays.
      if (treeNodes.size() >= minNodes) {
        result.add(new Substructure(TREE, treeNodes, treeEdges));
      }
    }
    return result;
  }

  /**
   * Returns the chains of the graph: maximal paths of nodes that have at most two neighbors, each connected to the
   * next by one edge. The end nodes of the paths may be connected to further nodes, which do not belong to the
   * chain. A connected component that is a cycle is no chain.
   * @param minimumSize the minimal number of nodes of a returned chain
   * @param nodeTypes if not <code>null</code>, only nodes of equal type are connected in a chain
   * @param edgeDirectedness if not <code>null</code>, a chain is split where two of its directed edges point in
   *                         opposite directions along the chain
   * @return the chains, as {@link Substructure}s
   */
  public static List<Substructure> getChains(Graph graph, int minimumSize, IDataProvider nodeTypes,
                                             IDataProvider edgeDirectedness) {
    final int n = graph.nodeCount();
    final int[] degree = candidateDegrees(graph, nodeTypes);
    final boolean[] visited = new boolean[n];
    final List<Substructure> result = new ArrayList<Substructure>();
    final int minNodes = Math.max(2, minimumSize);
    for (Node start = graph.firstNode(); start != null; start = start.gNext) {
      final int si = start.index();
      // Chains start only from nodes with one or two usable edges; nodes of higher degree break
      // chains and are never part of one.
      if (visited[si] || degree[si] < 1 || degree[si] > 2) {
        continue;
      }
      // walk to one end of the path through start
      Node first = start;
      // This walk finds one end of the path: it stops at a dead end, or in front of a neighbor of
      // higher degree (remembered in beyondFirst), or when it comes back to start.
      Edge towardsFirst = null;
      Edge beyondFirst = null;
      while (true) {
        // The edge just walked is excluded by identity, so a second parallel edge leads straight
        // back and closes a cycle.
        final Edge next = otherCandidateEdge(first, towardsFirst, nodeTypes);
        if (next == null) {
          break;
        }
        final Node w = next.opposite(first);
        if (w == start || degree[w.index()] > 2) {
          beyondFirst = next;
          break;
        }
        towardsFirst = next;
        first = w;
      }
      // Coming back to start means the whole component is a cycle; no nodes are marked, so every
      // node of that cycle repeats this walk and each walk is rejected the same way.
      if (beyondFirst != null && beyondFirst.opposite(first) == start) {
        // a cycle: no chain
        continue;
      }
      // collect the path from that end
      final List<Node> pathNodes = new ArrayList<Node>();
      final List<Edge> pathEdges = new ArrayList<Edge>();
      Node current = first;
      // Starting with beyondFirst excluded makes the collection walk away from the high-degree
      // neighbor, along the path.
      Edge incoming = beyondFirst;
      while (true) {
        pathNodes.add(current);
        visited[current.index()] = true;
        final Edge next = otherCandidateEdge(current, incoming, nodeTypes);
        if (next == null) {
          break;
        }
        final Node w = next.opposite(current);
        // The high-degree neighbor at the far end is not added, so chains contain only nodes of
        // degree 1 or 2.
        if (visited[w.index()] || degree[w.index()] > 2) {
          break;
        }
        pathEdges.add(next);
        incoming = next;
        current = w;
      }
      addChainParts(pathNodes, pathEdges, edgeDirectedness, minNodes, result);
    }
    return result;
  }

  /**
   * Splits the path where directed edges point in opposite directions and adds the parts that are large enough.
   */
  private static void addChainParts(List<Node> pathNodes, List<Edge> pathEdges, IDataProvider edgeDirectedness,
                                    int minNodes, List<Substructure> result) {
    int partStart = 0;
    int direction = 0;
    // The extra pass with i equal to the edge count flushes the last part.
    for (int i = 0; i <= pathEdges.size(); i++) {
      boolean split = i == pathEdges.size();
      if (!split && edgeDirectedness != null) {
        // The node at index i is where edge i starts along the path, so d tells whether the edge
        // follows or opposes the walk.
        final int d = alongDirection(pathEdges.get(i), pathNodes.get(i), edgeDirectedness);
        if (d != 0 && direction != 0 && d != direction) {
          split = true;
        } else if (d != 0) {
          direction = d;
        }
      }
      if (split) {
        // A part runs from node partStart to node i inclusive, so consecutive parts share the node
        // where they split.
        if (i + 1 - partStart >= minNodes) {
          final NodeList nodes = new NodeList();
          final EdgeList edges = new EdgeList();
          for (int k = partStart; k <= i; k++) {
            nodes.add(pathNodes.get(k));
          }
          for (int k = partStart; k < i; k++) {
            edges.add(pathEdges.get(k));
          }
          result.add(new Substructure(CHAIN, nodes, edges));
        }
        partStart = i;
        // The edge that caused the split starts the new part and sets its direction, for example
        // path edges +1, +1, -1 split into nodes 0..2 and 2..3.
        direction = i < pathEdges.size() && edgeDirectedness != null
            ? alongDirection(pathEdges.get(i), pathNodes.get(i), edgeDirectedness) : 0;
      }
    }
  }

  /**
   * Returns 1 if the edge is directed away from the given node, -1 if it is directed towards it and 0 if it is
   * undirected.
   */
  private static int alongDirection(Edge e, Node from, IDataProvider edgeDirectedness) {
    final double d = edgeDirectedness.getDouble(e);
    if (d == 0) {
      return 0;
    }
    // For example a negative value with e.target() == from means the edge points from target to
    // source, away from from, so the result is 1.
    final boolean away = d > 0 ? e.source() == from : e.target() == from;
    return away ? 1 : -1;
  }

  /**
   * Returns the cycles of the graph: connected components in which every node has exactly two neighbors, each
   * connected by one edge.
   * @param minimumSize the minimal number of nodes of a returned cycle
   * @param nodeTypes if not <code>null</code>, only nodes of equal type are connected in a cycle
   * @param edgeDirectedness if not <code>null</code>, the directed edges of a cycle must all point the same way
   *                         around it
   * @return the cycles, as {@link Substructure}s
   */
  public static List<Substructure> getCycles(Graph graph, int minimumSize, IDataProvider nodeTypes,
                                             IDataProvider edgeDirectedness) {
    final int n = graph.nodeCount();
    final int[] degree = candidateDegrees(graph, nodeTypes);
    final boolean[] visited = new boolean[n];
    final List<Substructure> result = new ArrayList<Substructure>();
    // A cycle needs at least three nodes, which excludes two nodes joined by parallel edges.
    final int minNodes = Math.max(3, minimumSize);
    for (Node start = graph.firstNode(); start != null; start = start.gNext) {
      if (visited[start.index()] || degree[start.index()] != 2) {
        continue;
      }
      final NodeList nodes = new NodeList();
      final EdgeList edges = new EdgeList();
      boolean closed = false;
      boolean consistent = true;
      int direction = 0;
      Node current = start;
      Edge incoming = null;
      while (true) {
        nodes.add(current);
        // Nodes are marked even when the walk fails to close, so they are never used as a start
        // again.
        visited[current.index()] = true;
        final Edge next = otherCandidateEdge(current, incoming, nodeTypes);
        if (next == null) {
          break;
        }
        if (edgeDirectedness != null) {
          final int d = alongDirection(next, current, edgeDirectedness);
          // The first directed edge fixes the direction; one edge against it marks the whole cycle
          // inconsistent, while undirected edges fit either way.
          if (d != 0 && direction != 0 && d != direction) {
            consistent = false;
          } else if (d != 0) {
            direction = d;
          }
        }
        edges.add(next);
        final Node w = next.opposite(current);
        if (w == start) {
          closed = true;
          break;
        }
        // A neighbor that is already visited or does not have exactly two usable edges ends the
        // walk without closing the cycle.
        if (visited[w.index()] || degree[w.index()] != 2) {
          break;
        }
        incoming = next;
        current = w;
      }
      if (closed && consistent && nodes.size() >= minNodes) {
        result.add(new Substructure(CYCLE, nodes, edges));
      }
    }
    return result;
  }

  /**
   * Returns the stars of the graph: a center node together with its neighbors that have no other neighbor.
   * @param minimumSize the minimal number of nodes (center included) of a returned star
   * @param nodeTypes if not <code>null</code>, only nodes of equal type are connected in a star
   * @param edgeDirectedness if not <code>null</code>, the directed edges of a star must all point away from the
   *                         center or all towards it; the larger of the two groups is taken
   * @return the stars, as {@link Substructure}s
   */
  public static List<Substructure> getStars(Graph graph, int minimumSize, IDataProvider nodeTypes,
                                            IDataProvider edgeDirectedness) {
    final int[] degree = candidateDegrees(graph, nodeTypes);
    final List<Substructure> result = new ArrayList<Substructure>();
    final int minNodes = Math.max(3, minimumSize);
    for (Node center = graph.firstNode(); center != null; center = center.gNext) {
      // A center needs at least minNodes - 1 usable edges before its leaves are examined at all.
      if (degree[center.index()] < minNodes - 1) {
        continue;
      }
      final NodeList outLeaves = new NodeList();
      final EdgeList outEdges = new EdgeList();
      final NodeList inLeaves = new NodeList();
      final EdgeList inEdges = new EdgeList();
      for (IEdgeCursor ec = center.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();
        if (!isTreeEdgeCandidate(e, nodeTypes)) {
          continue;
        }
        final Node leaf = e.opposite(center);
        // A leaf has exactly one usable edge, so it can belong to only one star.
        if (degree[leaf.index()] != 1) {
          continue;
        }
        final int d = edgeDirectedness != null ? alongDirection(e, center, edgeDirectedness) : 0;
        // An undirected edge (d = 0) joins both groups, for example two outward edges, one inward
        // edge and one undirected edge give 3 out against 2 in.
        if (d >= 0) {
          outLeaves.add(leaf);
          outEdges.add(e);
        }
        if (d <= 0) {
          inLeaves.add(leaf);
          inEdges.add(e);
        }
      }
      // On ties the outward group is chosen.
      final boolean out = outLeaves.size() >= inLeaves.size();
      final NodeList leaves = out ? outLeaves : inLeaves;
      if (leaves.size() + 1 >= minNodes) {
        final NodeList nodes = new NodeList();
        nodes.add(center);
        nodes.addAll(leaves);
        result.add(new Substructure(STAR, nodes, out ? outEdges : inEdges));
      }
    }
    return result;
  }

  /**
   * Returns disjoint cliques of the graph, i.e. sets of nodes that are all adjacent to each other. Each clique is
   * grown greedily from a node of large degree that is in no clique yet.
   * @param minimumSize the minimal number of nodes of a returned clique
   * @param nodeTypes if not <code>null</code>, only nodes of equal type are connected in a clique
   * @return the cliques, as {@link Substructure}s
   */
  public static List<Substructure> getCliques(Graph graph, int minimumSize, IDataProvider nodeTypes) {
    final int n = graph.nodeCount();
    final int[] degree = candidateDegrees(graph, nodeTypes);
    final Node[] order = new Node[n];
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      order[v.index()] = v;
    }
    // Arrays.sort on objects is stable, so nodes of equal degree keep their index order as seeds.
    java.util.Arrays.sort(order, new java.util.Comparator<Node>() {
      @Override
      public int compare(Node a, Node b) {
        return degree[b.index()] - degree[a.index()];
      }
    });
    final boolean[] used = new boolean[n];
    final List<Substructure> result = new ArrayList<Substructure>();
    final int minNodes = Math.max(3, minimumSize);
    for (Node seed : order) {
      // Nodes already in a clique are skipped, which keeps cliques disjoint.
      if (used[seed.index()] || degree[seed.index()] < minNodes - 1) {
        continue;
      }
      final List<Node> clique = new ArrayList<Node>();
      clique.add(seed);
      for (IEdgeCursor ec = seed.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();
        final Node w = e.opposite(seed);
        // Candidates come in the seed's edge order; the contains check ignores parallel edges to a
        // node already taken.
        if (!isTreeEdgeCandidate(e, nodeTypes) || used[w.index()] || clique.contains(w)) {
          continue;
        }
        boolean adjacentToAll = true;
        for (Node member : clique) {
          // The seed is skipped because the edge just read already proves its adjacency to w.
          if (member != seed && !areAdjacent(member, w, nodeTypes)) {
            adjacentToAll = false;
            break;
          }
        }
        if (adjacentToAll) {
          clique.add(w);
        }
      }
      // A greedy set that is too small marks none of its nodes as used, so they can still join
      // cliques grown from later seeds.
      if (clique.size() >= minNodes) {
        final NodeList nodes = new NodeList();
        final EdgeList edges = new EdgeList();
        final java.util.HashSet<Node> members = new java.util.HashSet<Node>(clique);
        for (Node member : clique) {
          used[member.index()] = true;
          nodes.add(member);
          // Only out-edges are read, so each edge between members is added once, from its source;
          // parallel edges between members are all included.
          for (IEdgeCursor ec = member.getOutEdgeCursor(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            if (members.contains(e.target()) && isTreeEdgeCandidate(e, nodeTypes)) {
              edges.add(e);
            }
          }
        }
        result.add(new Substructure(CLIQUE, nodes, edges));
      }
    }
    return result;
  }

  private static boolean areAdjacent(Node a, Node b, IDataProvider nodeTypes) {
    for (IEdgeCursor ec = a.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      if (e.opposite(a) == b && isTreeEdgeCandidate(e, nodeTypes)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns, per node index, the number of edges of the node that may belong to a substructure.
   */
  private static int[] candidateDegrees(Graph graph, IDataProvider nodeTypes) {
    final int[] degree = new int[graph.nodeCount()];
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      if (isTreeEdgeCandidate(e, nodeTypes)) {
        degree[e.source().index()]++;
        degree[e.target().index()]++;
      }
    }
    return degree;
  }

  /**
   * Returns an edge of the node that may belong to a substructure other than the given one, or <code>null</code>.
   */
  private static Edge otherCandidateEdge(Node v, Edge except, IDataProvider nodeTypes) {
    for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      if (e != except && isTreeEdgeCandidate(e, nodeTypes)) {
        return e;
      }
    }
    return null;
  }

  private static boolean isTreeEdgeCandidate(Edge e, IDataProvider nodeTypes) {
    if (e.isSelfLoop()) {
      return false;
    }
    if (nodeTypes != null) {
      Object sourceType = nodeTypes.get(e.source());
      Object targetType = nodeTypes.get(e.target());
      // Two null types count as equal, and a null type never matches a non-null one.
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
    // A value of 0 is undirected and fits either orientation.
    if (d == 0) {
      return true;
    }
    return d > 0 ? e.source() == from : e.target() == from;
  }
}
