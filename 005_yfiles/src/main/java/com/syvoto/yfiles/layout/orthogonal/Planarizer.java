package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * Makes the graph of a {@link PlanarInformation} planar: it hides the edges that would cross,
 * embeds the remaining edges and computes the faces.
 */
interface Planarizer {
  /**
   * Planarizes the graph of the given planar information and updates the planar information.
   */
  void initialize(PlanarInformation planarInfo);

  /**
   * Returns the edges that were hidden to make the graph planar.
   */
  EdgeList getHiddenEdges();
}
