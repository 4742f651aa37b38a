package com.syvoto.yfiles.layout.orthogonal;

/**
 * An element of the face map of an {@link OrthogonalNetwork}, visited by an
 * {@link ElementTraversal}.
 */
interface PlanarElement {
  /**
   * Tells whether the element is left out of the processing.
   */
  boolean isExcluded();

  /**
   * Tells whether the element was made by the layout rather than standing for a node of the input.
   */
  boolean isArtificial();
}
