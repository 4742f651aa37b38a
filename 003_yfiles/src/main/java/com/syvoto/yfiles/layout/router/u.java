package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.router.polyline.EdgeLayoutDescriptor;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;
import com.syvoto.yfiles.layout.router.polyline.EdgeRoutingStyle;
import com.syvoto.yfiles.layout.router.polyline.Grid;
import com.syvoto.yfiles.layout.router.polyline.PenaltySettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Orthogonal edge router with integer distances and an optional routing grid. The core layout, if there is one,
 * runs first. The edges in the {@link #getScope() scope} are then routed orthogonally around the nodes by a
 * polyline {@link EdgeRouter} with polyline segments switched off, configured from the settings of this router.
 * <p>
 * Further options that have no own setter are kept as named properties, see {@link #setProperty(String, Object)}.
 * </p>
 */
class u extends AbstractLayoutStage {
  /**
   * Defaults: all edges in scope, balanced style, distance 4 between edges and 10 to nodes, grid
   * off with spacing 10 at (0,0).
   */
  private Scope scope = Scope.ROUTE_ALL_EDGES;
  private Object affectedEdgesDpKey = LayoutKeys.AFFECTED_EDGES_DPKEY;
  private Object affectedNodesDpKey = LayoutKeys.AFFECTED_NODES_DPKEY;
  private RoutingStyle routingStyle = RoutingStyle.BALANCED;
  private int minimumDistance = 4;
  private int minimumDistanceToNode = 10;
  private boolean distanceCouplingEnabled = true;
  private boolean localCrossingMinimizationEnabled = true;
  private boolean reroutingEnabled;
  private double crossingCost = 1;
  private boolean gridRoutingEnabled;
  private YPoint gridOrigin = new YPoint(0, 0);
  private int gridSpacing = 10;
  private final Map<String, Object> properties = new HashMap<String, Object>();

  /**
   * Creates a router without a core layout.
   */
  u() {
    super((ILayoutAlgorithm) null);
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

  public RoutingStyle getRoutingStyle() {
    return routingStyle;
  }

  /**
   * Sets the routing style: {@link RoutingStyle#SHORTPATH} prefers short paths over few bends,
   * {@link RoutingStyle#BALANCED} weighs both.
   */
  public void setRoutingStyle(RoutingStyle style) {
    this.routingStyle = style;
  }

  /**
   * Returns the minimum distance between two edge segments.
   */
  public int getMinimumDistance() {
    return minimumDistance;
  }

  public void setMinimumDistance(int distance) {
    // Zero is allowed; only negative values are rejected.
    if (distance < 0) {
      throw new IllegalArgumentException("Negative minimum distance: " + distance);
    }
    this.minimumDistance = distance;
  }

  /**
   * Returns the minimum distance between edge segments and nodes.
   */
  public int getMinimumDistanceToNode() {
    return minimumDistanceToNode;
  }

  public void setMinimumDistanceToNode(int distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative minimum distance to node: " + distance);
    }
    this.minimumDistanceToNode = distance;
  }

  /**
   * Returns whether the distance to nodes is coupled to the edge distance, i.e. edges keep at least the larger of
   * both distances to nodes.
   */
  public boolean isDistanceCouplingEnabled() {
    return distanceCouplingEnabled;
  }

  public void setDistanceCouplingEnabled(boolean enabled) {
    this.distanceCouplingEnabled = enabled;
  }

  /**
   * Returns whether crossings between edges at the same node are to be avoided as well. The setting is kept for
   * the stages that read it; the delegate router weighs crossings with its own penalties.
   */
  public boolean isLocalCrossingMinimizationEnabled() {
    return localCrossingMinimizationEnabled;
  }

  public void setLocalCrossingMinimizationEnabled(boolean enabled) {
    this.localCrossingMinimizationEnabled = enabled;
  }

  public boolean isReroutingEnabled() {
    return reroutingEnabled;
  }

  public void setReroutingEnabled(boolean enabled) {
    this.reroutingEnabled = enabled;
  }

  /**
   * Returns the cost of an edge crossing relative to the length of an edge. The value is kept for the stages that
   * distribute segments with it; the delegate router weighs crossings with its own penalties.
   */
  public double getCrossingCost() {
    return crossingCost;
  }

  public void setCrossingCost(double cost) {
    this.crossingCost = cost;
  }

  public boolean isGridRoutingEnabled() {
    return gridRoutingEnabled;
  }

  public void setGridRoutingEnabled(boolean enabled) {
    this.gridRoutingEnabled = enabled;
  }

  public YPoint getGridOrigin() {
    return gridOrigin;
  }

  public void setGridOrigin(double x, double y) {
    // A new point is stored; getGridOrigin returns that same instance.
    this.gridOrigin = new YPoint(x, y);
  }

  public int getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(int spacing) {
    // The spacing must be at least 1 because it becomes the spacing of the polyline Grid.
    if (spacing < 1) {
      throw new IllegalArgumentException("Grid spacing must be positive: " + spacing);
    }
    this.gridSpacing = spacing;
  }

  /**
   * Sets a named option; a <code>null</code> value removes it.
   * @param key the name of the option
   * @param value the value of the option
   */
  public void setProperty(String key, Object value) {
    // A null value removes the key, so getProperty cannot tell an unset option from a removed one.
    if (value == null) {
      properties.remove(key);
    } else {
      properties.put(key, value);
    }
  }

  /**
   * Returns the value of a named option or <code>null</code> if it is not set.
   */
  public Object getProperty(String key) {
    return properties.get(key);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    // The core layout runs first, so routing sees the node positions it produces.
    applyLayoutCore(graph);
    // A new router is built on every run, so settings changed between runs apply.
    createRouter().applyLayout(graph);
  }

  /**
   * Creates the router that routes the edges in scope, configured from the settings of this router.
   */
  EdgeRouter createRouter() {
    EdgeRouter router = new EdgeRouter();
    // With polyline routing off, the delegate keeps the routed segments orthogonal.
    router.setPolylineRoutingEnabled(false);
    router.setScope(scope);
    router.setAffectedEdgesDpKey(affectedEdgesDpKey);
    router.setAffectedNodesDpKey(affectedNodesDpKey);
    router.setReroutingEnabled(reroutingEnabled);
    // With coupling, the larger distance wins. Example: edge distance 4 and node distance 10 give
    // 10; edge distance 12 and node distance 10 give 12.
    router.setMinimumNodeToEdgeDistance(
        distanceCouplingEnabled ? Math.max(minimumDistanceToNode, minimumDistance) : minimumDistanceToNode);
    // Origin and spacing are ignored unless grid routing is on.
    if (gridRoutingEnabled) {
      router.setGrid(new Grid(gridOrigin.getX(), gridOrigin.getY(), gridSpacing));
    }

    EdgeLayoutDescriptor descriptor = router.getDefaultEdgeLayoutDescriptor();
    descriptor.setRoutingStyle(EdgeRoutingStyle.ORTHOGONAL);
    descriptor.setMinimumEdgeToEdgeDistance(minimumDistance);
    // Changes go to a copy, which is then set on the descriptor.
    PenaltySettings penalties = descriptor.getPenaltySettings().createCopy();
    if (routingStyle == RoutingStyle.SHORTPATH) {
      // short paths: a bend costs no more than one unit of length
      penalties.setBendPenalty(Math.min(penalties.getBendPenalty(), penalties.getEdgeLengthPenalty()));
    }
    descriptor.setPenaltySettings(penalties);
    return router;
  }
}
