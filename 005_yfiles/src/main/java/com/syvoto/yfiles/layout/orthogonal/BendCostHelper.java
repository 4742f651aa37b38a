package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Gives the steps of the orthogonal layout access to the graph whose edges carry the bend and
 * crossing costs ({@link OrthogonalLayout#EDGE_BEND_COST_DPKEY},
 * {@link OrthogonalLayout#EDGE_CROSSING_COST_DPKEY}) and to the planar information that maps the
 * edges of the planarized graph back to the original edges. It is attached to the planar
 * information with {@link PlanarInformation#setBendAndCrossingCostHelper(Object)}.
 */
class BendCostHelper {
  private final LayoutGraph graph;
  private final PlanarInformation planarInformation;

  /**
   * Only references are kept; later changes to the graph or the planar information show through
   * this helper.
   */
  BendCostHelper(LayoutGraph graph, PlanarInformation planarInformation) {
    this.graph = graph;
    this.planarInformation = planarInformation;
  }
}
