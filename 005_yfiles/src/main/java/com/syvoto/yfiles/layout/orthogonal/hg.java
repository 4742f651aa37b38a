package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The orthogonal network of a graph together with its region tree, and the segments that edges
 * were split into at group nodes.
 */
class hg extends OrthogonalNetwork {
  private final yf regions;
  // original edge -> the segments it was split into
  private final Map<Edge, EdgeList> segments = new LinkedHashMap<>();

  public hg(Graph graph, yf regions) {
    super(new PlanarInformation(graph));
    this.regions = regions;
  }

  /**
   * Same as {@link #getGraph()}.
   */
  public Graph g() {
    return getGraph();
  }

  /**
   * Returns the region tree of the nodes.
   */
  public yf f() {
    return regions;
  }

  /**
   * Puts the edge into the edge list of its source, if it is not there yet.
   */
  public void e(Edge edge) {
    EdgeList list = getEdgeList(edge.source());
    // The check prevents duplicates, at the cost of a linear search through the list.
    if (!list.contains(edge)) {
      list.addLast(edge);
    }
  }

  /**
   * Same as {@link #markAsBorderEdge(Edge)}.
   */
  public void k(Edge edge) {
    markAsBorderEdge(edge);
  }

  /**
   * Returns the segments the edge was split into, or <code>null</code>.
   */
  public EdgeList y(Edge edge) {
    return segments.get(edge);
  }

  /**
   * Stores the segments the edge was split into.
   */
  public void c(Edge edge, EdgeList parts) {
    segments.put(edge, parts);
  }

  /**
   * Same as {@link #getOriginalEdge(Edge)}.
   */
  public Edge d(Edge edge) {
    return getOriginalEdge(edge);
  }

  /**
   * Same as {@link #getRoutingEdges(Edge)}.
   */
  public EdgeList eb(Edge edge) {
    return getRoutingEdges(edge);
  }

  /**
   * Same as {@link #isFlagged(Edge)}.
   */
  public boolean g(Edge edge) {
    return isFlagged(edge);
  }

  /**
   * Same as {@link #getBorderEdges(Node)}, but never <code>null</code>.
   */
  public EdgeList l(Node node) {
    EdgeList border = getBorderEdges(node);
    // The fallback is a new list on every call, so adding to it does not change the network.
    return border != null ? border : new EdgeList();
  }

  /**
   * Puts the edges that were split into segments back into the graph and removes the segments.
   */
  public void h() {
    Graph graph = getGraph();
    for (Map.Entry<Edge, EdgeList> entry : segments.entrySet()) {
      for (IEdgeCursor ec = entry.getValue().edges(); ec.ok(); ec.next()) {
        // A segment that has already left the graph is skipped, so removeEdge runs only for edges
        // still in it.
        if (ec.edge().getGraph() == graph) {
          graph.removeEdge(ec.edge());
        }
      }
      Edge original = entry.getKey();
      // An original still in the graph is not unhidden a second time.
      if (original.getGraph() != graph) {
        graph.unhide(original);
      }
    }
    // Clearing makes a second call of h() do nothing.
    segments.clear();
  }
}
