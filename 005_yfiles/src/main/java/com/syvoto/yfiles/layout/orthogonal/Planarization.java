package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Planarizes a graph along a given node order. The nodes are put on a line in that order, and every
 * edge that does not join two neighbours on the line is drawn on one of two sides of it: the first
 * side (the in edges, drawn above the line) or the second side (the out edges, drawn below it).
 * Two edges on the same side must nest or be disjoint. An edge that fits on neither side is hidden
 * in the graph; the callers restore the hidden edges themselves.
 * <p>
 * Edges with high crossing costs are placed first, so the hidden edges are preferably cheap ones.
 * The crossing costs are read as int values from the edge map given to the constructor.
 */
class Planarization {
  private final Graph graph;
  private final IEdgeMap crossingCosts;

  private EdgeList hiddenEdges = new EdgeList();
  private final List firstSide = new ArrayList();
  private final List secondSide = new ArrayList();

  // the routes of edges that were replaced by paths of new edges, and the edges split since
  private final Map<Edge, EdgeList> paths = new HashMap<>();
  private final Set<Edge> splitEdges = new HashSet<>();

  public Planarization(Graph graph, IEdgeMap crossingCosts) {
    this.graph = graph;
    this.crossingCosts = crossingCosts;
  }

  /**
   * Planarizes the graph along the given node order. <code>orderNumber</code> holds the position of
   * each node (by node index) on the line; only the relative order of the numbers matters.
   * Edges hidden by this call are left hidden.
   * @param nodeOrder the nodes in their order on the line.
   * @param orderNumber the order number of every node, indexed by node index.
   */
  public void planarize(NodeList nodeOrder, final int[] orderNumber) {
    // A new list, not a cleared one, so a list returned by an earlier getHiddenEdges keeps its
    // edges. The two side lists are cleared in place, so lists returned earlier by getInEdges or
    // getOutEdges change.
    hiddenEdges = new EdgeList();
    firstSide.clear();
    secondSide.clear();

    // the edges joining two neighbours on the line are taken by the caller as left/right edges
    Edge[] leftEdge = new Edge[orderNumber.length];
    // Both arrays are indexed by node index, so orderNumber must be longer than the highest node
    // index.
    Edge[] rightEdge = new Edge[orderNumber.length];
    Node prev = null;
    for (INodeCursor nc = nodeOrder.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (prev != null) {
        // Where several edges join two neighbours, each loop keeps the last one its cursor yields.
        // An edge is left out below only if both loops kept it.
        for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
          if (ec.edge().opposite(node) == prev) {
            leftEdge[node.index()] = ec.edge();
          }
        }
        for (IEdgeCursor ec = prev.getEdgeCursor(); ec.ok(); ec.next()) {
          if (ec.edge().opposite(prev) == node) {
            rightEdge[prev.index()] = ec.edge();
          }
        }
      }
      prev = node;
    }

    List candidates = new ArrayList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      Node s = edge.source();
      Node t = edge.target();
      // A self-loop always stays a candidate. With lo equal to hi, fits never reports a crossing
      // for it or against it, so it always lands on the first side.
      if (s != t) {
        Node low = orderNumber[s.index()] < orderNumber[t.index()] ? s : t;
        Node high = edge.opposite(low);
        if (leftEdge[high.index()] == edge && rightEdge[low.index()] == edge) {
          continue;
        }
      }
      candidates.add(edge);
    }

    Edge[] edges = (Edge[]) candidates.toArray(new Edge[candidates.size()]);
    // expensive edges first, then short ones, then by index for a stable result
    Arrays.sort(edges, new Comparator() {
      public int compare(Object o1, Object o2) {
        Edge e1 = (Edge) o1;
        Edge e2 = (Edge) o2;
        int c1 = crossingCosts != null ? crossingCosts.getInt(e1) : 1;
        int c2 = crossingCosts != null ? crossingCosts.getInt(e2) : 1;
        if (c1 != c2) {
          // This compares the costs instead of subtracting them, so extreme cost values cannot
          // overflow. A null cost map makes every cost 1, so edges are then ordered by span alone.
          return c1 > c2 ? -1 : 1;
        }
        int l1 = span(e1, orderNumber);
        int l2 = span(e2, orderNumber);
        if (l1 != l2) {
          return l1 < l2 ? -1 : 1;
        }
        return e1.index() - e2.index();
      }
    });

    // Placement is greedy: an edge placed on a side is never moved, so a later edge that crosses
    // it goes to the other side or is hidden.
    for (int i = 0; i < edges.length; i++) {
      Edge edge = edges[i];
      if (fits(edge, firstSide, orderNumber)) {
        firstSide.add(edge);
      } else if (fits(edge, secondSide, orderNumber)) {
        secondSide.add(edge);
      } else {
        hiddenEdges.add(edge);
      }
    }
    // Edges are hidden only after every candidate has been placed.
    for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }
  }

  /**
   * Same as {@link #planarize(NodeList, int[])}.
   */
  public void compute(NodeList nodeOrder, int[] orderNumber) {
    planarize(nodeOrder, orderNumber);
  }

  /**
   * Same as {@link #planarize(NodeList, int[])}.
   */
  public void b(NodeList nodeOrder, int[] orderNumber) {
    planarize(nodeOrder, orderNumber);
  }

  private static int span(Edge edge, int[] orderNumber) {
    return Math.abs(orderNumber[edge.source().index()] - orderNumber[edge.target().index()]);
  }

  /**
   * Whether the edge crosses none of the edges already placed on the given side.
   */
  private static boolean fits(Edge edge, List side, int[] orderNumber) {
    // The inequalities are strict, so edges sharing an end never cross: [1,3] fits with [3,5] and
    // with [1,5]. [1,4] against [2,6] crosses (1 < 2 < 4 < 6), while [2,3] nests inside [1,4] and
    // fits.
    int a = orderNumber[edge.source().index()];
    int b = orderNumber[edge.target().index()];
    int lo = Math.min(a, b);
    int hi = Math.max(a, b);
    for (int i = 0; i < side.size(); i++) {
      Edge other = (Edge) side.get(i);
      int c = orderNumber[other.source().index()];
      int d = orderNumber[other.target().index()];
      int lo2 = Math.min(c, d);
      int hi2 = Math.max(c, d);
      if ((lo < lo2 && lo2 < hi && hi < hi2) || (lo2 < lo && lo < hi2 && hi2 < hi)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the edges hidden by the last planarization.
   */
  public EdgeList getHiddenEdges() {
    return hiddenEdges;
  }

  /**
   * Same as {@link #getHiddenEdges()}.
   */
  public EdgeList getPlanarizedEdges() {
    return hiddenEdges;
  }

  /**
   * Same as {@link #getHiddenEdges()}.
   */
  public EdgeList e() {
    return hiddenEdges;
  }

  /**
   * Returns the edges placed on the first side of the node line.
   */
  public List getInEdges() {
    return firstSide;
  }

  /**
   * Returns the edges placed on the second side of the node line.
   */
  public List getOutEdges() {
    return secondSide;
  }

  /**
   * Same as {@link #getInEdges()}.
   */
  public List getFirstSubgraphEdges() {
    return firstSide;
  }

  /**
   * Same as {@link #getOutEdges()}.
   */
  public List getSecondSubgraphEdges() {
    return secondSide;
  }

  /**
   * Same as {@link #getInEdges()}.
   */
  public List d() {
    return firstSide;
  }

  /**
   * Same as {@link #getOutEdges()}.
   */
  public List c() {
    return secondSide;
  }

  /**
   * Returns the path of edges that replaces the edge, or <code>null</code>.
   */
  public EdgeList getPath(Edge edge) {
    return paths.get(edge);
  }

  /**
   * Stores the path of edges that replaces the edge.
   */
  public void setPath(Edge edge, EdgeList path) {
    paths.put(edge, path);
  }

  /**
   * Marks the edge as split into new edges.
   */
  public void markSplit(Edge edge) {
    splitEdges.add(edge);
  }

  /**
   * Tells whether the edge was marked by {@link #markSplit(Edge)}.
   */
  public boolean isMarked(Edge edge) {
    return splitEdges.contains(edge);
  }

  /**
   * Tells whether an edge of the path of the given edge is marked.
   */
  public boolean hasMarkedPathEdges(Edge edge) {
    // An edge without a stored path has no marked path edges.
    EdgeList path = paths.get(edge);
    if (path == null) {
      return false;
    }
    for (IEdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
      if (splitEdges.contains(ec.edge())) {
        return true;
      }
    }
    return false;
  }
}
