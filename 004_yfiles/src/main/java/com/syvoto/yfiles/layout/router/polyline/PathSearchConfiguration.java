package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Passes general information for path search.
 */
public class PathSearchConfiguration
{
  private final EdgeRouter edgeRouter;
  private final LayoutGraph graph;
  private final GroupingSupport grouping;
  private IEdgeMap edgeStates;
  private long startTime;
  private PolylineRouteContext routeContext;

  /**
   * Creates a new instance of <code>PathSearchConfiguration</code>.
   * @param graph the {@link com.syvoto.yfiles.layout.LayoutGraph layout graph}
   * @param grouping the grouping support
   * @param edgeRouter an instance of {@link com.syvoto.yfiles.layout.router.polyline.EdgeRouter EdgeRouter}
   */
  public PathSearchConfiguration(final LayoutGraph graph, final GroupingSupport grouping, final EdgeRouter edgeRouter)
  {
    this.graph = graph;
    this.grouping = grouping;
    this.edgeRouter = edgeRouter;
  }

  /**
   * Gets the graph to route the edges in.
   * @return the graph to route edges in. 
   */
  public LayoutGraph getGraph()
  {
    return graph;
  }

  /**
   * Gets the grouping support used to indicate the structure of groups.
   * @return the grouping support.
   */
  public GroupingSupport getGrouping()
  {
    return grouping;
  }

  /**
   * Gets the router instance used for path search.
   * @return the router instance.
   */
  public EdgeRouter getEdgeRouter()
  {
    return edgeRouter;
  }

  /**
   * Gets the state that the router keeps for the current routing run.
   * @return the state of the current run, or <code>null</code> outside of a run.
   */
  x b()
  {
    return edgeRouter.getEdgeLayoutContext();
  }

  /**
   * Gets the state that the router keeps for the current routing run (same as {@link #b()}).
   * @return the state of the current run, or <code>null</code> outside of a run.
   */
  PolylineRouterState getRoutingState()
  {
    return b();
  }

  /**
   * Gets the port candidate state of the edge in the current routing run.
   * @return the state of the edge, or <code>null</code> outside of a run.
   */
  EdgeState b(final Edge edge)
  {
    final x state = b();
    return state != null ? state.getEdgeState(edge) : null;
  }

  /**
   * Gets the routing data of the edges (port candidates, port constraints, edge layout descriptors) as the graph
   * provides them; it is gathered when it is asked for the first time.
   * @return the routing data of the edges of the graph.
   */
  PolylineRouteContext getRouteContext()
  {
    if (routeContext == null) {
      routeContext = new PolylineRouteContext(graph, edgeRouter.getDefaultEdgeLayoutDescriptor(),
          Maps.createHashedEdgeMap(), edgeRouter.isPolylineRoutingEnabled());
    }
    return routeContext;
  }

  void setStartTime(final long startTime)
  {
    this.startTime = startTime;
  }

  /**
   * Gets the remaining time for this edge routing run. 
   */
  public long getRemainingTime()
  {
    // Time is measured from the value given to setStartTime; if that was never called, startTime
    // is 0 and the remaining time is almost always 0.
    long duration = System.currentTimeMillis() - startTime;
    // Clamped at 0, so overrunning the limit gives 0 and never a negative value.
    return Math.max(0, edgeRouter.getMaximumDuration() - duration);
  }

  EdgePortCandidates getState(final Edge edge)
  {
    return (EdgePortCandidates) getOrCreateEdgeStates().get(edge);
  }

  private IEdgeMap getOrCreateEdgeStates()
  {
    // Built lazily on first use from the edges in the graph at that moment; edges added later get
    // null from getState.
    if (edgeStates == null) {
      edgeStates = Maps.createHashedEdgeMap();
      for (final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge edge = ec.edge();
        edgeStates.set(edge, new EdgePortCandidates(edge));
      }
    }

    return edgeStates;
  }
}
