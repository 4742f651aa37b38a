package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * A step of the orthogonal layout that makes the graph of a {@link PlanarInformation} planar: it hides the
 * edges that would cross, embeds the rest and computes the faces.
 */
interface PlanarLayoutStage {
  /**
   * Planarizes the graph of the given planar information.
   */
  void planarize(PlanarInformation planarInfo);

  /**
   * Returns the edges that were hidden to make the graph planar.
   */
  EdgeList getPlanarizedEdges();
}
