package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * The backbone generator of a {@link BusRouter}: it takes the grid and the distances from the settings of the
 * router.
 */
class n extends k {
  private final BusRouter router;

  /**
   * Creates the generator.
   * @param router the router whose grid and distances are used
   * @param minLength the minimum length of the backbone segments
   * @param maxSegments the maximum number of segments per orientation
   */
  n(BusRouter router, double minLength, int maxSegments) {
    this.router = router;
    // Two different overloads: the double goes to the minimum length, the int to the maximum
    // number of segments.
    b(minLength);
    b(maxSegments);
  }

  @Override
  YPoint e() {
    // Values are read from the router on each call, so later changes to its settings take effect.
    return router.getOrthogonalRouter().getGridOrigin();
  }

  @Override
  boolean f() {
    return router.isGridRoutingEnabled();
  }

  @Override
  double d() {
    return router.getGridSpacing();
  }

  @Override
  double c() {
    return router.getMinimumDistanceToNode();
  }

  @Override
  double h() {
    return router.getMinimumDistanceToEdge();
  }
}
