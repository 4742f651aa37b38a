package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.layout.ILayoutAlgorithm;

/**
 * The outer stage of the routing pipeline of a {@link BusRouter}: an {@link IncrementalOrthogonalRouterStage}
 * that routes the edges of large graphs partition by partition.
 */
class q extends IncrementalOrthogonalRouterStage {
  /**
   * Creates the stage.
   * @param coreAlgorithm the stages that contain the orthogonal router
   */
  q(ILayoutAlgorithm coreAlgorithm) {
    // Adds no behavior; the given core algorithm is passed on unchanged.
    super(coreAlgorithm);
  }
}
