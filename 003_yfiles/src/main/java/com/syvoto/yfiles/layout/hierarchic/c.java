package com.syvoto.yfiles.layout.hierarchic;

/**
 * Prepares the layers of a hierarchic layout for the sequencing, after a sequencer changed them
 * (for example by inserting layers).
 */
interface c {
  /**
   * Prepares the given layers.
   */
  void d(ILayers layers);
}
