package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings a {@link RouterStrategy} routes the affected edges of a partial layout with.
 */
class RoutingConfig {
  private final LayoutGraph graph;
  /**
   * Unlike the label and frame flags, the strategy can still be changed after construction through
   * setRoutingStrategy.
   */
  private byte routingStrategy;
  private final boolean nodeLabelConsiderationEnabled;
  private final boolean edgeLabelConsiderationEnabled;
  private final boolean frameConsidered;
  /**
   * Starts as an empty list, so getEdgeInfos returns a list until setEdgeInfos stores another
   * value, null included.
   */
  private List edgeInfos = new ArrayList();
  private byte routingStyle;
  /**
   * Defaults to Long.MAX_VALUE, so routing is not cut short by time unless setMaximumDuration is
   * called.
   */
  private long maximumDuration = Long.MAX_VALUE;
  /**
   * Defaults to zero, which getGridSpacing documents as no grid.
   */
  private double gridSpacing;

  /**
   * Creates the settings for the given graph.
   * @param graph the graph whose edges are routed
   * @param routingStrategy the value of the {@link EdgeRoutingStrategy} to route with
   * @param nodeLabelConsiderationEnabled whether node labels are kept clear of the routes
   * @param edgeLabelConsiderationEnabled whether edge labels are placed with the routes
   * @param frameConsidered whether the routes are kept inside a frame around the affected area
   */
  RoutingConfig(LayoutGraph graph, byte routingStrategy, boolean nodeLabelConsiderationEnabled,
                boolean edgeLabelConsiderationEnabled, boolean frameConsidered) {
    this.graph = graph;
    this.routingStrategy = routingStrategy;
    this.nodeLabelConsiderationEnabled = nodeLabelConsiderationEnabled;
    this.edgeLabelConsiderationEnabled = edgeLabelConsiderationEnabled;
    this.frameConsidered = frameConsidered;
  }

  LayoutGraph getGraph() {
    return graph;
  }

  /**
   * Returns the value of the {@link EdgeRoutingStrategy} to route with.
   */
  byte getRoutingStrategy() {
    return routingStrategy;
  }

  void setRoutingStrategy(byte routingStrategy) {
    this.routingStrategy = routingStrategy;
  }

  boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  boolean isFrameConsidered() {
    return frameConsidered;
  }

  /**
   * Returns the {@link EdgeInfo}s of the edges to route.
   */
  List getEdgeInfos() {
    return edgeInfos;
  }

  void setEdgeInfos(List edgeInfos) {
    // Stores the given list itself, not a copy; later changes the caller makes to it show through
    // getEdgeInfos.
    this.edgeInfos = edgeInfos;
  }

  /**
   * Sets the routing style of the routes; it is the ordinal of the monotonic path restriction the
   * routes keep to.
   */
  void setRoutingStyle(byte routingStyle) {
    this.routingStyle = routingStyle;
  }

  /**
   * Returns the ordinal of the monotonic path restriction, as set by
   * {@link #setRoutingStyle(byte)}.
   */
  byte getMonotonicPathRestriction() {
    // Reads the same field that setRoutingStyle writes; there is no separate restriction value.
    return routingStyle;
  }

  /**
   * Returns the time, in milliseconds, after which routing is aborted.
   */
  long getMaximumDuration() {
    return maximumDuration;
  }

  void setMaximumDuration(long maximumDuration) {
    this.maximumDuration = maximumDuration;
  }

  /**
   * Returns the grid spacing of the routes; zero or less for no grid.
   */
  double getGridSpacing() {
    return gridSpacing;
  }

  void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }
}
