package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

/**
 * Routes edges as straight lines: all bends of a routed edge are removed, its ports stay where
 * they are. The core layout, if there is one, runs first. The scope decides which edges are
 * routed: all edges, the edges marked by the data provider registered under the affected edges
 * key, or the edges at the nodes marked by the data provider registered under the affected nodes
 * key. Without such a data provider no edge counts as marked.
 */
public class StraightLineEdgeRouter extends AbstractLayoutStage {
  private Scope scope = Scope.ROUTE_ALL_EDGES;
  private Object affectedEdgesDpKey;
  private Object affectedNodesDpKey;

  /**
   * Creates a router that runs after the given core layout (may be null).
   */
  public StraightLineEdgeRouter(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  public Scope getScope() {
    return scope;
  }

  public void setScope(Scope scope) {
    this.scope = scope;
  }

  public Object getAffectedEdgesDpKey() {
    return affectedEdgesDpKey;
  }

  public void setAffectedEdgesDpKey(Object key) {
    this.affectedEdgesDpKey = key;
  }

  public Object getAffectedNodesDpKey() {
    return affectedNodesDpKey;
  }

  public void setAffectedNodesDpKey(Object key) {
    this.affectedNodesDpKey = key;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    // The core layout runs before any path is reset, so edges it routed are straightened
    // afterwards.
    applyLayoutCore(graph);
    IDataProvider edges = affectedEdgesDpKey != null ? graph.getDataProvider(affectedEdgesDpKey) : null;
    IDataProvider nodes = affectedNodesDpKey != null ? graph.getDataProvider(affectedNodesDpKey) : null;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      boolean route;
      if (scope == Scope.ROUTE_AFFECTED_EDGES) {
        // Without a provider no edge is routed in this scope, rather than all of them.
        route = edges != null && edges.getBool(e);
      } else if (scope == Scope.ROUTE_EDGES_AT_AFFECTED_NODES) {
        // An edge counts as marked if either end node is marked.
        route = nodes != null && (nodes.getBool(e.source()) || nodes.getBool(e.target()));
      } else {
        // ROUTE_ALL_EDGES and a null scope both end up here and route every edge.
        route = true;
      }
      if (route) {
        LayoutGraphUtilities.resetPath(graph, e, false);
      }
    }
  }
}
