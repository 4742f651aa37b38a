package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the orthogonal layout that gives the edges of a planarized graph their shape: the
 * directions of their segments and the angles between the edges at each node. It works on the
 * {@link QuasiOrthogonalShape} it is given and may flag the edges it routed in the edge map
 * registered under {@link RoutingKeys#ROUTED_EDGES_DPKEY}.
 */
interface ShapeRouter {
  /**
   * Sets the shape whose edges are routed.
   */
  void setShape(QuasiOrthogonalShape shape);

  /**
   * Computes the shape of all edges.
   */
  void route();
}
