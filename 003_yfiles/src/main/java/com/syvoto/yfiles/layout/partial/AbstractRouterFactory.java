package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * A {@link RouterStrategy} that picks the router when it is configured, e.g. by the style of the
 * current edge paths, and then passes all calls on to it.
 */
abstract class AbstractRouterFactory implements RouterStrategy {
  private static final double TOLERANCE = 0.1d;
  private RouterStrategy currentRouter;

  /**
   * Creates the router for the given graph and configuration.
   */
  protected abstract RouterStrategy createRouter(LayoutGraph graph, RoutingConfig config);

  /**
   * Returns the router chosen by the last {@link #configure(RoutingConfig)}; <code>null</code>
   * before.
   */
  RouterStrategy getCurrentRouter() {
    return currentRouter;
  }

  @Override
  public void configure(RoutingConfig config) {
    // Each configure creates a new router, replacing the previous one.
    currentRouter = createRouter(config.getGraph(), config);
    currentRouter.configure(config);
  }

  @Override
  public void route(RoutingConfig config, IDataProvider edgeFilter) {
    // configure must come first, because until then currentRouter is null.
    currentRouter.route(config, edgeFilter);
  }

  @Override
  public ILayoutAlgorithm getAlgorithm() {
    // Before configure this returns null instead of failing.
    return currentRouter == null ? null : currentRouter.getAlgorithm();
  }

  /**
   * Tells whether every segment of the edges for which the filter holds is horizontal or vertical.
   */
  static boolean isOrthogonal(LayoutGraph graph, IDataProvider edgeFilter) {
    return allSegments(graph, edgeFilter, false);
  }

  /**
   * Tells whether every segment of the edges for which the filter holds is horizontal, vertical
   * or diagonal at 45 degrees.
   */
  static boolean isOctilinear(LayoutGraph graph, IDataProvider edgeFilter) {
    return allSegments(graph, edgeFilter, true);
  }

  private static boolean allSegments(LayoutGraph graph, IDataProvider edgeFilter, boolean diagonals) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // A null filter selects every edge.
      if (edgeFilter != null && !edgeFilter.getBool(edge)) {
        continue;
      }
      YList points = graph.getPathList(edge);
      YPoint previous = null;
      // A path with fewer than two points has no segment and passes the test.
      for (int i = 0; i < points.size(); i++) {
        YPoint point = (YPoint) points.get(i);
        if (previous != null && !fits(previous, point, diagonals)) {
          return false;
        }
        previous = point;
      }
    }
    return true;
  }

  private static boolean fits(YPoint a, YPoint b, boolean diagonals) {
    double dx = Math.abs(a.getX() - b.getX());
    double dy = Math.abs(a.getY() - b.getY());
    // A tolerance of 0.1 counts (0, 0) to (50, 0.05) as horizontal. With diagonals, (0, 0) to (30,
    // 30.05) counts as 45 degrees. A segment of zero length always passes.
    if (dx < TOLERANCE || dy < TOLERANCE) {
      return true;
    }
    return diagonals && Math.abs(dx - dy) < TOLERANCE;
  }
}
