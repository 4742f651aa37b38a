package com.syvoto.yfiles.graph.labelmodels;

/**
 * The end of the edge from which the segment of an edge segment label parameter is counted.
 */
public enum PlaceAlongEdge {
  /**
   * Segments are counted from the source end.
   */
  AT_SOURCE,

  /**
   * Segments are counted from the target end.
   */
  AT_TARGET,

  /**
   * The label sits on the middle segment of the edge.
   */
  AT_CENTER
}
