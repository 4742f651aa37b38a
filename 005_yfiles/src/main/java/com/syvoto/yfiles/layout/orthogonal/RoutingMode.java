package com.syvoto.yfiles.layout.orthogonal;

/**
 * Tells in which form a route found in the dual routing graph is returned.
 */
enum RoutingMode {
  /**
   * The route as the edges of the input graph that it crosses.
   */
  REAL,
  /**
   * The route as the edges of the dual routing graph.
   */
  DUAL
}
