package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.router.Scope;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A second routing run of an {@link EdgeRouter}, with the settings of that router: the affected
 * edges that the first run left on the path they had before (no path was found for them) while
 * that path crosses other nodes are routed once more, in the time that is left.
 * {@link #d(IEdgeMap)} remembers the paths of the affected edges before the first run,
 * {@link #od()} runs after it.
 */
class n extends EdgeRouter {
  /**
   * Key under which the edges of the second run are marked while it runs.
   */
  private static final Object EDGES_KEY = "EdgeRouter.EdgesRoutedAgain";
  private static final double EPSILON = 1e-6;

  private final LayoutGraph graph;
  private final EdgeRouter router;
  private final Map<Edge, YPoint[]> paths = new HashMap<>();

  n(LayoutGraph graph, EdgeRouter router) {
    // The cast selects the constructor that takes a core layout; this router wraps no core layout
    // and only routes edges.
    super((ILayoutAlgorithm) null);
    this.graph = graph;
    this.router = router;
    // Only the edges that od marks under EDGES_KEY are routed by the second run, never the whole
    // graph.
    setScope(Scope.ROUTE_AFFECTED_EDGES);
    setAffectedEdgesDpKey(EDGES_KEY);
    setNodeLabelConsiderationEnabled(router.isNodeLabelConsiderationEnabled());
    setIgnoringInnerNodeLabelsEnabled(router.isIgnoringInnerNodeLabelsEnabled());
    setEdgeLabelConsiderationEnabled(router.isEdgeLabelConsiderationEnabled());
    setEdgeComparator(router.getEdgeComparator());
    setGrid(router.getGrid());
    setReroutingEnabled(router.isReroutingEnabled());
    setMinimumNodeToEdgeDistance(router.getMinimumNodeToEdgeDistance());
  }

  /**
   * The edges without a descriptor of their own get the default descriptor of the router.
   */
  @Override
  public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    // Without this override, edges that have no descriptor of their own would get this instance's
    // default instead of the settings of the router it copies.
    return router.getDefaultEdgeLayoutDescriptor();
  }

  /**
   * Remembers the paths of the affected edges before the first run.
   */
  void d(IEdgeMap affectedEdges) {
    // Clearing here keeps paths from an earlier call from being compared after the next run.
    paths.clear();
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      if (affectedEdges.getBool(edge)) {
        paths.put(edge, graph.getPath(edge).toArray());
      }
    }
  }

  /**
   * Routes the affected edges that still have the path they had before the first run and cross
   * other nodes once more, unless this run is itself the second run of another one or no time is
   * left.
   */
  void od() {
    // A second run never starts a third one, and a maximum duration of zero or less leaves it no
    // time at all.
    if (router instanceof n || getMaximumDuration() <= 0 || paths.isEmpty()) {
      return;
    }
    IEdgeMap edges = Maps.createHashedEdgeMap();
    boolean any = false;
    for (Iterator<Map.Entry<Edge, YPoint[]>> it = paths.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<Edge, YPoint[]> entry = it.next();
      Edge edge = entry.getKey();
      // The edge must still belong to the graph and keep its old path, within EPSILON per
      // coordinate, before the node crossing test runs.
      if (edge.getGraph() == graph && samePath(entry.getValue(), graph.getPath(edge).toArray())
          && crossesNodes(edge)) {
        edges.setBool(edge, true);
        any = true;
      }
    }
    // The paths are cleared before routing, so a later od without a new call to d routes nothing.
    paths.clear();
    if (!any) {
      return;
    }
    // The marks are registered only for this run; the finally block removes them even if the
    // layout throws.
    graph.addDataProvider(EDGES_KEY, edges);
    try {
      applyLayout(graph);
    } finally {
      graph.removeDataProvider(EDGES_KEY);
    }
  }

  /**
   * Whether the path of the edge crosses a node other than its end nodes and the nodes that
   * contain them.
   */
  private boolean crossesNodes(Edge edge) {
    YPoint sourceCenter = graph.getCenter(edge.source());
    YPoint targetCenter = graph.getCenter(edge.target());
    YPoint[] points = graph.getPath(edge).toArray();
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node node = cursor.node();
      if (node == edge.source() || node == edge.target()) {
        continue;
      }
      YRectangle box = graph.getBoundingBox(node);
      // A node whose box holds an end node's center, such as a group around the source, is not
      // counted as crossed.
      if (box.contains(sourceCenter) || box.contains(targetCenter)) {
        continue;
      }
      for (int i = 0; i + 1 < points.length; i++) {
        if (new LineSegment(points[i], points[i + 1]).intersects(box)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean samePath(YPoint[] before, YPoint[] after) {
    if (before.length != after.length) {
      return false;
    }
    for (int i = 0; i < before.length; i++) {
      // Each coordinate may differ by up to 1e-6: for example, x values of 10.0000005 and 10.0
      // count as the same point.
      if (Math.abs(before[i].x - after[i].x) > EPSILON || Math.abs(before[i].y - after[i].y) > EPSILON) {
        return false;
      }
    }
    return true;
  }
}
