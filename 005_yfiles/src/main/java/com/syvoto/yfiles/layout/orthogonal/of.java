package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the orthogonal layout that shortens the edges of a {@link QuasiOrthogonalShape}, as the
 * obfuscated code refers to it (see {@link Compactor}).
 */
interface of {
  /**
   * Compacts the shape; the slot maps hold the horizontal and the vertical slots.
   */
  void b(QuasiOrthogonalShape shape, ac horizontalSlots, ac verticalSlots);
}
