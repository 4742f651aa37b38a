package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.layout.ILayoutAlgorithm;

/**
 * The middle stage of the routing pipeline of a {@link BusRouter}: an {@link AffectedAreaRouterStage} that
 * lets the orthogonal router work only in the area around the edges to route.
 */
class m extends AffectedAreaRouterStage {
  /**
   * Creates the stage.
   * @param coreLayout the stages that contain the orthogonal router
   */
  m(ILayoutAlgorithm coreLayout) {
    // Adds no behavior; the given core layout is passed on unchanged.
    super(coreLayout);
  }
}
