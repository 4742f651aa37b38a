package com.syvoto.yfiles.layout.orthogonal;

/**
 * An embedding step that takes the upward information of the graph into account.
 */
interface UpwardEmbedder {
  /**
   * Sets the upward information of the graph to embed.
   */
  void setUpwardInformation(UpwardInformation upwardInfo);
}
