package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.router.Scope;
import com.syvoto.yfiles.layout.router.StraightLineEdgeRouter;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;

/**
 * The settings of the layout that clears an area of a diagram, as read by its edge routing (see
 * {@link EdgeRoutingHelper}).
 */
public class ClearAreaLayout {
  /**
   * Marks the edges that are routed again after the area was cleared.
   */
  public static final EdgeDpKey<Boolean> ROUTE_EDGE_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, ClearAreaLayout.class, "RouteEdgeDpKey");

  /**
   * false by default, so the ports of routed edges may move unless this is set.
   */
  private boolean fixPorts;
  private AbortHandler abortHandler;
  /**
   * By default the strategy is chosen from the routing of the other edges.
   */
  private EdgeRoutingStrategy edgeRoutingStrategy = EdgeRoutingStrategy.AUTOMATIC;
  private boolean nodeLabelConsiderationEnabled;
  private boolean edgeLabelConsiderationEnabled;
  /**
   * By default edges are kept out of the area, but node and edge labels are not considered.
   */
  private boolean edgeConsiderationEnabled = true;
  /**
   * 0 by default, which means no grid.
   */
  private double gridSpacing;
  private Node topMostNode;
  /**
   * Long.MAX_VALUE by default, so routing is not aborted by time unless a duration is set.
   */
  private long routingDuration = Long.MAX_VALUE;

  /**
   * Tells whether the ports of the routed edges keep their positions.
   */
  public boolean isFixPorts() {
    return fixPorts;
  }

  public void setFixPorts(boolean fixPorts) {
    this.fixPorts = fixPorts;
  }

  public AbortHandler getAbortHandler() {
    return abortHandler;
  }

  public void setAbortHandler(AbortHandler abortHandler) {
    this.abortHandler = abortHandler;
  }

  public EdgeRoutingStrategy getEdgeRoutingStrategy() {
    return edgeRoutingStrategy;
  }

  public void setEdgeRoutingStrategy(EdgeRoutingStrategy strategy) {
    this.edgeRoutingStrategy = strategy;
  }

  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  public void setNodeLabelConsiderationEnabled(boolean enabled) {
    this.nodeLabelConsiderationEnabled = enabled;
  }

  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  public void setEdgeLabelConsiderationEnabled(boolean enabled) {
    this.edgeLabelConsiderationEnabled = enabled;
  }

  /**
   * Tells whether the edges are kept out of the cleared area as well.
   */
  public boolean isEdgeConsiderationEnabled() {
    return edgeConsiderationEnabled;
  }

  public void setEdgeConsiderationEnabled(boolean enabled) {
    this.edgeConsiderationEnabled = enabled;
  }

  /**
   * Returns the grid the edges are routed on; 0 for none.
   */
  public double getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  /**
   * Returns the group node that contains the cleared area, or <code>null</code> for the top level.
   */
  public Node getTopMostNode() {
    return topMostNode;
  }

  public void setTopMostNode(Node node) {
    this.topMostNode = node;
  }

  /**
   * Returns the time in milliseconds after which the routing is aborted.
   */
  public long getRoutingDuration() {
    return routingDuration;
  }

  public void setRoutingDuration(long duration) {
    this.routingDuration = duration;
  }

  /**
   * Makes the router route exactly the edges marked by {@link #ROUTE_EDGE_DPKEY}.
   */
  public void configureEdgeRouter(ILayoutAlgorithm router) {
    // Router types other than these two are left unchanged and route according to their own
    // settings.
    if (router instanceof EdgeRouter) {
      ((EdgeRouter) router).setAffectedEdgesDpKey(ROUTE_EDGE_DPKEY);
      ((EdgeRouter) router).setScope(Scope.ROUTE_AFFECTED_EDGES);
    } else if (router instanceof StraightLineEdgeRouter) {
      ((StraightLineEdgeRouter) router).setAffectedEdgesDpKey(ROUTE_EDGE_DPKEY);
      ((StraightLineEdgeRouter) router).setScope(Scope.ROUTE_AFFECTED_EDGES);
    }
  }
}
