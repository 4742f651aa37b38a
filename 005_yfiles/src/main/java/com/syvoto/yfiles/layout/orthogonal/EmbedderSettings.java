package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the orthogonal layout that computes a planar embedding of the graph held by a
 * {@link PlanarInformation}.
 */
interface EmbedderSettings {
  /**
   * Sets the planar information whose graph is embedded.
   */
  void setPlanarInformation(PlanarInformation planarInformation);

  /**
   * Computes the embedding.
   */
  void embed();

  /**
   * Releases the data the step has put on the graph.
   */
  void dispose();
}
