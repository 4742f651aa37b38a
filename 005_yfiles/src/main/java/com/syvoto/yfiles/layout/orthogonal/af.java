package com.syvoto.yfiles.layout.orthogonal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A step of the coordinate pipeline ({@link rc}) that shortens the edges: every slot of both axes
 * moves, as far as its distances to the neighbouring slots allow, to the median of the coordinates
 * of the slots it has distances with.
 */
class af implements Compactor {
  @Override
  public void compact(QuasiOrthogonalShape shape, EdgeSlotMap horizontalSlots, EdgeSlotMap verticalSlots) {
    toMedians(horizontalSlots);
    toMedians(verticalSlots);
  }

  private static void toMedians(EdgeSlotMap map) {
    // Slots are moved one after another, so a move already made counts for the slots that come
    // later.
    List<EdgeSlot> slots = rc.slots(map);
    // the distances into each slot
    Map<EdgeSlot, Map<EdgeSlot, Integer>> incoming = new HashMap<>();
    for (EdgeSlot slot : slots) {
      for (Map.Entry<EdgeSlot, Integer> entry : map.getDistancesFrom(slot).entrySet()) {
        incoming.computeIfAbsent(entry.getKey(), k -> new HashMap<>()).put(slot, entry.getValue());
      }
    }
    for (EdgeSlot slot : slots) {
      Map<EdgeSlot, Integer> out = map.getDistancesFrom(slot);
      // A slot with no distance at all is skipped below and keeps its coordinate.
      Map<EdgeSlot, Integer> in = incoming.containsKey(slot) ? incoming.get(slot) : new HashMap<EdgeSlot, Integer>();
      if (out.isEmpty() && in.isEmpty()) {
        continue;
      }
      // The sentinels mean there is no bound on that side.
      int min = Integer.MIN_VALUE;
      int max = Integer.MAX_VALUE;
      List<Integer> neighbours = new ArrayList<>();
      for (Map.Entry<EdgeSlot, Integer> entry : in.entrySet()) {
        min = Math.max(min, entry.getKey().getCoordinate() + entry.getValue());
        neighbours.add(entry.getKey().getCoordinate() + entry.getValue());
      }
      for (Map.Entry<EdgeSlot, Integer> entry : out.entrySet()) {
        max = Math.min(max, entry.getKey().getCoordinate() - entry.getValue());
        neighbours.add(entry.getKey().getCoordinate() - entry.getValue());
      }
      Collections.sort(neighbours);
      // Lower median. Example: neighbours 4, 10 (incoming) and 6 (outgoing) give [4,6,10], pick 6;
      // with two values the smaller one wins.
      int target = neighbours.get((neighbours.size() - 1) / 2);
      if (min != Integer.MIN_VALUE) {
        target = Math.max(target, min);
      }
      if (max != Integer.MAX_VALUE) {
        target = Math.min(target, max);
      }
      // a slot whose distances cannot all hold keeps its place
      if (min == Integer.MIN_VALUE || max == Integer.MAX_VALUE || min <= max) {
        slot.setCoordinate(target);
      }
    }
    // After the moves, this pushes slots forward wherever a distance does not hold.
    cg.repair(map);
  }
}
