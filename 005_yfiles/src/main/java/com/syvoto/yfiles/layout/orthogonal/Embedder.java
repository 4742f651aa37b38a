package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the orthogonal layout whose running time can be limited.
 */
interface Embedder {
  /**
   * Sets the time, in milliseconds, the step may take.
   */
  void setMaximumDuration(long duration);
}
