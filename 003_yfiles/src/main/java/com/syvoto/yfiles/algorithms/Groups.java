/*
 * Provides independent static clustering algorithms over a Graph. Most of them write a group
 * number per node into a caller-supplied map and return the number of groups.
 * hierarchicalClustering instead builds a Dendrogram tree, and getModularity scores an existing
 * grouping. edgeBetweennessClustering reuses getModularity to choose among the partitions it
 * produces while it removes edges one at a time. Node-indexed arrays assume that index() runs from
 * 0 to nodeCount - 1.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Algorithms that divide the nodes of a graph into groups (clusters).
 */
public final class Groups {

  private Groups() {
  }

  /**
   * Gives the distance between two nodes for {@link #hierarchicalClustering}.
   */
  public interface INodeDistanceProvider {
    /**
     * Returns the distance between the two nodes.
     */
    double getDistance(Node n1, Node n2);
  }

  /**
   * The result of a hierarchical clustering: a tree whose leaves stand for the nodes of the
   * clustered graph and whose inner nodes stand for the merges of clusters. Edges lead from a
   * merge to its two parts.
   */
  public static final class Dendrogram extends Graph {
    /**
     * Set only for leaves, each to the graph node it stands for.
     */
    private final INodeMap originalNodes = createNodeMap();
    private final INodeMap levels = createNodeMap();
    private final INodeMap dissimilarities = createNodeMap();
    /**
     * Updated after every merge, so it ends up as the last merge, or as the single leaf of a
     * one-node graph.
     */
    private Node root;

    Dendrogram() {
    }

    /**
     * Returns a cursor over all nodes of the dendrogram.
     */
    public INodeCursor nodes() {
      return getNodeCursor();
    }

    /**
     * Returns the root, the merge of all clusters.
     */
    public Node getRoot() {
      return root;
    }

    /**
     * Returns the node of the clustered graph a leaf stands for, or <code>null</code> for a merge.
     */
    public Node getOriginalNode(Node node) {
      return (Node) originalNodes.get(node);
    }

    /**
     * Returns the level of the node: 0 for the root, one more for each merge above it.
     */
    public int getLevel(Node node) {
      return levels.getInt(node);
    }

    /**
     * Returns the distance of the two clusters merged at the node (0 for a leaf).
     */
    public double getDissimilarityValue(Node node) {
      return dissimilarities.getDouble(node);
    }

    /**
     * Returns the two parts merged at the node (empty for a leaf).
     */
    public NodeList getChildren(Node node) {
      // A merge has exactly two outgoing edges, one to each part, so its successors are its
      // children.
      return new NodeList(node.getSuccessorCursor());
    }

    /**
     * Returns the nodes of the clustered graph in the cluster of the node, as one list per leaf.
     */
    public List<NodeList> getClusterNodes(Node node) {
      List<NodeList> result = new ArrayList<NodeList>();
      NodeList stack = new NodeList(node);
      // Depth-first walk that expands merges and turns each leaf into a one-node list, so a leaf
      // passed in yields a single list; the lists come out in stack order, not in the original
      // node order.
      while (!stack.isEmpty()) {
        Node v = stack.popNode();
        if (v.outDegree() == 0) {
          result.add(new NodeList(getOriginalNode(v)));
        } else {
          for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            stack.push(e.target());
          }
        }
      }
      return result;
    }
  }

  /**
   * Clusters the nodes bottom up: starting with one cluster per node, the two closest clusters are
   * merged until one cluster remains. The distance of two clusters follows from the distances of
   * their nodes by the given linkage.
   * @return the dendrogram of the merges, or <code>null</code> for an empty graph
   */
  public static Dendrogram hierarchicalClustering(Graph graph, INodeDistanceProvider distances, Linkage linkage) {
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    if (n == 0) {
      return null;
    }
    Dendrogram dendrogram = new Dendrogram();
    // the current clusters: their dendrogram node, their size and the distances between them
    List<Node> clusterNodes = new ArrayList<Node>();
    List<Integer> sizes = new ArrayList<Integer>();
    // Symmetric distance matrix indexed by the original node positions; the diagonal is never
    // read, and the row of a merged cluster is reused for the new cluster.
    double[][] d = new double[n][n];
    for (int i = 0; i < n; i++) {
      Node leaf = dendrogram.createNode();
      dendrogram.originalNodes.set(leaf, nodes[i]);
      clusterNodes.add(leaf);
      sizes.add(Integer.valueOf(1));
      for (int j = 0; j < i; j++) {
        // Each unordered pair is asked for only once, and the value is mirrored into both cells.
        d[i][j] = d[j][i] = distances.getDistance(nodes[i], nodes[j]);
      }
    }
    boolean[] merged = new boolean[n];
    // Each round merges two clusters, so n - 1 rounds leave one cluster.
    for (int round = 1; round < n; round++) {
      int bi = -1;
      int bj = -1;
      double best = Double.POSITIVE_INFINITY;
      for (int i = 0; i < n; i++) {
        if (merged[i]) {
          continue;
        }
        for (int j = i + 1; j < n; j++) {
          // bi < 0 accepts the first live pair even when its distance is infinite or NaN, so every
          // round merges something; the strict < keeps the earliest pair on ties.
          if (!merged[j] && (bi < 0 || d[i][j] < best)) {
            best = d[i][j];
            bi = i;
            bj = j;
          }
        }
      }
      Node merge = dendrogram.createNode();
      dendrogram.dissimilarities.setDouble(merge, best);
      dendrogram.createEdge(merge, clusterNodes.get(bi));
      dendrogram.createEdge(merge, clusterNodes.get(bj));
      int si = sizes.get(bi);
      int sj = sizes.get(bj);
      // the merged cluster takes the place of bi
      for (int k = 0; k < n; k++) {
        // For example, with sizes si = 2 and sj = 1 and distances 4 and 7 to cluster k: single
        // linkage gives 4, complete linkage gives 7, and the default size-weighted average gives
        // (8 + 7) / 3 = 5.
        if (merged[k] || k == bi || k == bj) {
          continue;
        }
        double v;
        if (linkage == Linkage.SINGLE) {
          v = Math.min(d[bi][k], d[bj][k]);
        } else if (linkage == Linkage.COMPLETE) {
          v = Math.max(d[bi][k], d[bj][k]);
        } else {
          v = (d[bi][k] * si + d[bj][k] * sj) / (si + sj);
        }
        d[bi][k] = d[k][bi] = v;
      }
      // Retiring bj and reusing slot bi keeps the matrix at n x n; retired rows are skipped by the
      // merged flags.
      merged[bj] = true;
      clusterNodes.set(bi, merge);
      sizes.set(bi, Integer.valueOf(si + sj));
      dendrogram.root = merge;
    }
    // Only a one-node graph reaches this, since it has no merge rounds.
    if (dendrogram.root == null) {
      dendrogram.root = clusterNodes.get(0);
    }
    // levels from the root
    NodeList stack = new NodeList(dendrogram.root);
    while (!stack.isEmpty()) {
      Node v = stack.popNode();
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        // Top-down traversal of the tree, so a parent's level is always set before its children
        // read it.
        dendrogram.levels.setInt(e.target(), dendrogram.levels.getInt(v) + 1);
        stack.push(e.target());
      }
    }
    return dendrogram;
  }

  /**
   * Returns the modularity of the grouping given by the (integer) cluster ids: the fraction of the edge
   * weight inside the groups minus the fraction expected for random edges with the same degrees.
   * @param weights the weight of each edge (<code>getDouble</code>), 1 for <code>null</code>
   */
  public static double getModularity(Graph graph, IDataProvider clusterIds, IDataProvider weights) {
    // Each cluster id maps to {weight of the edges inside, summed weighted degree}; nodes without
    // edges add nothing.
    java.util.Map<Integer, double[]> clusters = new java.util.HashMap<Integer, double[]>();
    double total = 0;
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      double w = weights != null ? weights.getDouble(e) : 1.0;
      total += w;
      int cs = clusterIds.getInt(e.source());
      int ct = clusterIds.getInt(e.target());
      // per cluster: {weight of the edges inside, summed weighted degree}
      clusters.computeIfAbsent(cs, key -> new double[2])[1] += w;
      clusters.computeIfAbsent(ct, key -> new double[2])[1] += w;
      if (cs == ct) {
        clusters.get(cs)[0] += w;
      }
    }
    // With no edges, or a total weight of zero or less, the score is 0 rather than a division by
    // zero.
    if (total <= 0) {
      return 0;
    }
    double q = 0;
    for (double[] c : clusters.values()) {
      double fraction = c[1] / (2 * total);
      // Worked example: two triangles joined by one edge, all weights 1, give total = 7 and, per
      // triangle, 3/7 - (7/14)² ≈ 0.179, so q ≈ 0.357.
      q += c[0] / total - fraction * fraction;
    }
    return q;
  }

  /**
   * Groups the nodes by the Louvain method, which greedily increases the modularity, and stores
   * the group index of each node in <code>clusterIds</code>.
   * @param weights the weight of each edge (<code>getDouble</code>), 1 for <code>null</code>
   * @return the number of groups
   */
  public static int louvainModularity(Graph graph, INodeMap clusterIds, IDataProvider weights) {
    return new LouvainModularity().cluster(graph, clusterIds, weights, null);
  }

  /**
   * Groups the nodes by biconnected components: each node gets the index of one biconnected
   * component it belongs to; nodes without edges (or only self-loops) get a group of their own.
   * @return the number of groups
   */
  public static int biconnectedComponentGrouping(Graph graph, INodeMap groupIds) {
    // Both maps are backed by arrays of the current node and edge counts, so they hold one slot
    // per index.
    IEdgeMap compNum = Maps.createIndexEdgeMap(new int[graph.edgeCount()]);
    INodeMap cut = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);
    int count = GraphConnectivity.biconnectedComponents(graph, compNum, cut);
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      int group = -1;
      // The loop reads edges until it finds a non-negative component number, so a node in several
      // components, such as a cut vertex, takes the first one its edge cursor yields.
      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok() && group < 0; ec.next()) {
        group = compNum.getInt(ec.edge());
      }
      if (group < 0) {
        // Extra groups are numbered after the component count, for example 3 components and 2
        // isolated nodes give ids 3 and 4 and a return value of 5.
        group = count++;
      }
      groupIds.setInt(v, group);
    }
    return count;
  }

  /**
   * Stores the local clustering coefficient of each node (the fraction of the pairs of its
   * neighbors that are adjacent) in <code>coefficients</code> and returns their average.
   * @param directed whether ordered pairs of neighbors and directed adjacencies are counted
   */
  public static double getClusteringCoefficient(Graph graph, INodeMap coefficients, boolean directed) {
    double sum = 0;
    int n = 0;
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      // A set drops parallel edges and self-loops, so k counts distinct neighbors, including both
      // in- and out-neighbors.
      Set<Node> neighbors = new HashSet<Node>();
      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
        Node w = ec.edge().opposite(v);
        if (w != v) {
          neighbors.add(w);
        }
      }
      int k = neighbors.size();
      double c = 0;
      if (k > 1) {
        int links = 0;
        for (Node a : neighbors) {
          if (directed) {
            Set<Node> seen = new HashSet<Node>();
            for (Edge e = a.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              // A directed link is counted once per ordered neighbor pair that has an out-edge;
              // the seen set keeps parallel edges from counting twice.
              if (e.target() != a && neighbors.contains(e.target()) && seen.add(e.target())) {
                links++;
              }
            }
          } else {
            Set<Node> seen = new HashSet<Node>();
            for (IEdgeCursor ec = a.getEdgeCursor(); ec.ok(); ec.next()) {
              Node b = ec.edge().opposite(a);
              // An undirected link between a and b is found from both of its ends, so it adds 2.
              if (b != a && neighbors.contains(b) && seen.add(b)) {
                links++;
              }
            }
          }
        }
        // ordered pairs: undirected links were counted from both of their ends
        c = links / (double) (k * (k - 1));
      }
      // Nodes with fewer than two neighbors get 0 and still count in the average, for example 3
      // neighbors with one link among them give 2 / 6 ≈ 0.33.
      coefficients.setDouble(v, c);
      sum += c;
      n++;
    }
    return n > 0 ? sum / n : 0;
  }

  /**
   * Groups the nodes by k-means clustering of their positions: starting from the given centers
   * (entries that are <code>null</code> are replaced by the positions of evenly spread nodes),
   * each node joins the nearest center and each center moves to the mean of its nodes, until
   * nothing changes or <code>maxIterations</code> rounds are done. The final centers are stored in
   * <code>centers</code>.
   * @param positions the position ({@link YPoint}) of each node
   * @param centers the <code>k</code> initial centers
   * @return the number of groups
   */
  public static int kMeansClustering(Graph graph, INodeMap clusterIds, IDataProvider positions,
                                     DistanceMetric metric, int k, int maxIterations, YPoint[] centers) {
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    if (n == 0 || k <= 0) {
      return 0;
    }
    // More centers than nodes would leave some centers permanently empty, so k is capped at n.
    k = Math.min(k, n);
    YPoint[] c = new YPoint[k];
    for (int i = 0; i < k; i++) {
      // Missing centers take the position of node i·n/k, computed in long to avoid overflow, for
      // example n = 10 and k = 3 give nodes 0, 3 and 6.
      c[i] = centers != null && i < centers.length && centers[i] != null ? centers[i]
          : (YPoint) positions.get(nodes[(int) ((long) i * n / k)]);
    }
    int[] assignment = new int[n];
    // Starting at -1 makes the first round always report a change.
    java.util.Arrays.fill(assignment, -1);
    // At least one round runs even when maxIterations is 0 or negative, so every node gets a
    // cluster.
    for (int round = 0; round < Math.max(1, maxIterations); round++) {
      boolean changed = false;
      for (int i = 0; i < n; i++) {
        YPoint p = (YPoint) positions.get(nodes[i]);
        int best = 0;
        double bestDist = Double.POSITIVE_INFINITY;
        for (int j = 0; j < k; j++) {
          double dist = distance(p, c[j], metric);
          // The strict < sends a node on a tie to the lower-numbered center.
          if (dist < bestDist) {
            bestDist = dist;
            best = j;
          }
        }
        if (assignment[i] != best) {
          assignment[i] = best;
          changed = true;
        }
      }
      double[] sx = new double[k];
      double[] sy = new double[k];
      int[] count = new int[k];
      for (int i = 0; i < n; i++) {
        YPoint p = (YPoint) positions.get(nodes[i]);
        sx[assignment[i]] += p.x;
        sy[assignment[i]] += p.y;
        count[assignment[i]]++;
      }
      for (int j = 0; j < k; j++) {
        // A center that lost all its nodes keeps its previous position.
        if (count[j] > 0) {
          c[j] = new YPoint(sx[j] / count[j], sy[j] / count[j]);
        }
      }
      // The loop stops only after the centers are recomputed, so the stored centers match the
      // final assignment.
      if (!changed) {
        break;
      }
    }
    // number the non-empty clusters consecutively
    int[] index = new int[k];
    // Ids follow the order in which clusters first appear among the nodes, for example assignments
    // [2, 2, 0] become ids 0, 0, 1.
    java.util.Arrays.fill(index, -1);
    int groups = 0;
    for (int i = 0; i < n; i++) {
      if (index[assignment[i]] < 0) {
        index[assignment[i]] = groups++;
      }
      clusterIds.setInt(nodes[i], index[assignment[i]]);
    }
    if (centers != null) {
      for (int j = 0; j < k && j < centers.length; j++) {
        if (index[j] >= 0 && index[j] < centers.length) {
          // Centers are stored at their renumbered slots; slots beyond the number of groups keep
          // whatever they held.
          centers[index[j]] = c[j];
        }
      }
    }
    return groups;
  }

  private static double distance(YPoint a, YPoint b, DistanceMetric metric) {
    double dx = Math.abs(a.x - b.x);
    double dy = Math.abs(a.y - b.y);
    switch (metric) {
      case MANHATTAN:
        return dx + dy;
      case CHEBYCHEV:
        return Math.max(dx, dy);
      case EUCLIDEAN_SQUARED:
        return dx * dx + dy * dy;
      // The default case covers plain Euclidean distance and any other metric value.
      default:
        return Math.sqrt(dx * dx + dy * dy);
    }
  }

  /**
   * Groups the nodes by removing edges of the highest betweenness one after the other (edge
   * directions ignored unless <code>directed</code>); of the resulting partitions into connected
   * components with at least <code>minGroupCount</code> and at most <code>maxGroupCount</code>
   * groups, the one with the highest modularity is stored in <code>clusterIds</code>.
   * @param edgeCosts the cost of each edge (<code>getDouble</code>), 1 for <code>null</code>
   * @return the number of groups
   */
  public static int edgeBetweennessClustering(Graph graph, INodeMap clusterIds, boolean directed,
                                              int minGroupCount, int maxGroupCount, IDataProvider edgeCosts) {
    // The hider removes edges from the graph temporarily, and the finally block restores them even
    // when an exception is thrown.
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    List<Edge> removed = new ArrayList<Edge>();
    int[] best = null;
    int bestCount = 0;
    double bestModularity = Double.NEGATIVE_INFINITY;
    try {
      while (true) {
        INodeMap current = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
        int count = GraphConnectivity.connectedComponents(graph, current);
        // Removing edges never merges components, so once the count exceeds the maximum, later
        // rounds cannot come back into range.
        if (count > maxGroupCount) {
          break;
        }
        if (count >= minGroupCount) {
          // the modularity is measured with all edges
          hider.unhideAll();
          // All edges are restored for the measurement and the removed ones hidden again
          // afterwards, so every candidate partition is scored against the same full graph.
          double modularity = getModularity(graph, current, edgeCosts);
          for (Edge e : removed) {
            hider.hide(e);
          }
          // The strict > keeps the earlier partition on ties, which is the one with fewer groups.
          if (best == null || modularity > bestModularity) {
            bestModularity = modularity;
            bestCount = count;
            best = new int[graph.nodeCount()];
            // The partition is copied by node index, because current is tied to this round.
            for (Node v = graph.firstNode(); v != null; v = v.gNext) {
              best[v.index()] = current.getInt(v);
            }
          }
        }
        if (graph.edgeCount() == 0) {
          break;
        }
        INodeMap nodeValues = Maps.createIndexNodeMap(new double[graph.nodeCount()]);
        IEdgeMap edgeValues = Maps.createHashedEdgeMap();
        // Betweenness is recomputed every round, since removing an edge changes the shortest
        // paths.
        Centrality.nodeEdgeBetweenness(graph, nodeValues, edgeValues, directed, edgeCosts);
        Edge top = null;
        for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
          // The edge with the highest betweenness is chosen; on ties the first edge in graph order
          // wins.
          if (top == null || edgeValues.getDouble(e) > edgeValues.getDouble(top)) {
            top = e;
          }
        }
        removed.add(top);
        hider.hide(top);
      }
    } finally {
      hider.unhideAll();
    }
    if (best == null) {
      // If no partition had an acceptable group count, the connected components of the restored
      // full graph are used instead.
      return GraphConnectivity.connectedComponents(graph, clusterIds);
    }
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      clusterIds.setInt(v, best[v.index()]);
    }
    return bestCount;
  }
}
