package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.router.Scope;

/**
 * Prepares the graph for a run of the {@link EdgeRouter}. The router reads the edges to route from
 * the provider registered under its {@link EdgeRouter#getAffectedEdgesDpKey() affected edges key};
 * with the scope {@link Scope#ROUTE_EDGES_AT_AFFECTED_NODES} that provider is replaced for the
 * run by one that marks the edges at the nodes of the
 * {@link EdgeRouter#getAffectedNodesDpKey() affected nodes provider}. {@link #c()} puts the
 * previous provider back.
 */
class sb {
  private final LayoutGraph graph;
  private final EdgeRouter router;
  private Object edgesKey;
  private IDataProvider previousEdges;
  private IEdgeMap edgesAtNodes;

  sb(LayoutGraph graph, EdgeRouter router) {
    this.graph = graph;
    this.router = router;
  }

  /**
   * Remembers the affected edges provider that is registered before the run.
   */
  void b() {
    edgesKey = router.getAffectedEdgesDpKey();
    // Without an affected edges key, d and c do nothing.
    previousEdges = edgesKey != null ? graph.getDataProvider(edgesKey) : null;
  }

  /**
   * With the scope {@link Scope#ROUTE_EDGES_AT_AFFECTED_NODES}, registers the edges at the
   * affected nodes as the affected edges.
   */
  void d() {
    if (router.getScope() != Scope.ROUTE_EDGES_AT_AFFECTED_NODES || edgesKey == null) {
      return;
    }
    Object nodesKey = router.getAffectedNodesDpKey();
    IDataProvider affectedNodes = nodesKey != null ? graph.getDataProvider(nodesKey) : null;
    edgesAtNodes = graph.createEdgeMap();
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      // Without an affected nodes provider, every edge is marked false and so none is routed.
      edgesAtNodes.setBool(edge, affectedNodes != null
          && (affectedNodes.getBool(edge.source()) || affectedNodes.getBool(edge.target())));
    }
    // This replaces the provider under the same key; the previous one is kept in previousEdges for
    // c. b must run first, otherwise edgesKey is null.
    graph.addDataProvider(edgesKey, edgesAtNodes);
  }

  /**
   * Puts the affected edges provider of before the run back.
   */
  void c() {
    // This is null when d registered nothing, so c is safe to call after every run. Resetting it
    // at the end makes a second call do nothing.
    if (edgesAtNodes == null) {
      return;
    }
    graph.removeDataProvider(edgesKey);
    if (previousEdges != null) {
      // If no provider existed before, the key stays unregistered.
      graph.addDataProvider(edgesKey, previousEdges);
    }
    graph.disposeEdgeMap(edgesAtNodes);
    edgesAtNodes = null;
  }
}
