package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the coordinate pipeline ({@link rc}) that moves the slots of each axis together so
 * that the smallest coordinate is 0.
 */
class gb implements Compactor {
  @Override
  public void compact(QuasiOrthogonalShape shape, EdgeSlotMap horizontalSlots, EdgeSlotMap verticalSlots) {
    normalize(horizontalSlots);
    normalize(verticalSlots);
  }

  private static void normalize(EdgeSlotMap map) {
    int min = Integer.MAX_VALUE;
    for (EdgeSlot slot : rc.slots(map)) {
      // An empty map leaves min at MAX_VALUE, and the check below then returns.
      min = Math.min(min, slot.getCoordinate());
    }
    if (min == Integer.MAX_VALUE || min == 0) {
      return;
    }
    for (EdgeSlot slot : rc.slots(map)) {
      // Example: coordinates -3 and 2 become 0 and 5, so the distances between slots are kept.
      slot.setCoordinate(slot.getCoordinate() - min);
    }
  }
}
