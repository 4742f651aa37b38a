package com.syvoto.yfiles.layout.orthogonal;

import java.util.Map;

/**
 * A step of the coordinate pipeline ({@link rc}) that centers every slot of both axes between the
 * smallest and the largest coordinate its distances allow within the current extent of the axis.
 */
class cg implements Compactor {
  @Override
  public void compact(QuasiOrthogonalShape shape, EdgeSlotMap horizontalSlots, EdgeSlotMap verticalSlots) {
    center(horizontalSlots);
    center(verticalSlots);
  }

  private static void center(EdgeSlotMap map) {
    Map<EdgeSlot, Integer> low = rc.lowerBounds(map);
    // The largest lower bound is taken as the current extent of the axis.
    int max = 0;
    for (int value : low.values()) {
      max = Math.max(max, value);
    }
    Map<EdgeSlot, Integer> high = rc.upperBounds(map, max);
    for (Map.Entry<EdgeSlot, Integer> entry : low.entrySet()) {
      int from = entry.getValue();
      // The max guards against an upper bound below the lower bound, which would otherwise give a
      // range running backwards.
      int to = Math.max(from, high.get(entry.getKey()));
      // Integer division rounds down; example: from 2 to 7 gives 4.
      entry.getKey().setCoordinate((from + to) / 2);
    }
    // the rounding may have brought slots too close; the lower bounds of the centered slots hold
    for (Map.Entry<EdgeSlot, Integer> entry : rc.lowerBounds(map).entrySet()) {
      entry.getKey().setCoordinate(Math.max(entry.getKey().getCoordinate(), entry.getValue()));
    }
    repair(map);
  }

  /**
   * Pushes slots forward until every distance holds again.
   */
  static void repair(EdgeSlotMap map) {
    boolean changed = true;
    int slotCount = rc.slots(map).size();
    // Without a cycle the pushes settle well within these rounds; with a cycle of distances the
    // round limit stops the loop.
    for (int round = 0; changed && round <= slotCount; round++) {
      changed = false;
      for (EdgeSlot slot : rc.slots(map)) {
        for (Map.Entry<EdgeSlot, Integer> entry : map.getDistancesFrom(slot).entrySet()) {
          int needed = slot.getCoordinate() + entry.getValue();
          if (entry.getKey().getCoordinate() < needed) {
            entry.getKey().setCoordinate(needed);
            changed = true;
          }
        }
      }
    }
  }
}
