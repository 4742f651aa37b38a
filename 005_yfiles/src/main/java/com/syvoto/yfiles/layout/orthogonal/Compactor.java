package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the orthogonal layout that shortens the edges of a {@link QuasiOrthogonalShape}.
 */
interface Compactor {
  /**
   * Compacts the shape; the slot maps hold the horizontal and the vertical edge slots.
   */
  void compact(QuasiOrthogonalShape shape, EdgeSlotMap horizontalSlots, EdgeSlotMap verticalSlots);
}
