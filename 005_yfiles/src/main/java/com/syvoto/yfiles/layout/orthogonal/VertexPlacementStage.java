package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Places the slots of an axis as compactly as their minimum distances allow, regardless of their
 * current order: every slot gets the length of the longest chain of required distances that ends
 * at it (slots without requirements before them get 0).
 */
class VertexPlacementStage {
  /**
   * Places the slots of the map.
   *
   * @throws IllegalStateException if the required distances form a cycle
   */
  public void apply(EdgeSlotMap slots) {
    // Kahn's ordering: a slot is taken only once every slot with a distance into it has been
    // taken.
    List<EdgeSlot> all = new ArrayList<>();
    Map<EdgeSlot, Integer> indegree = new HashMap<>();
    for (ICursor c = slots.edgeSlots(); c.ok(); c.next()) {
      EdgeSlot slot = (EdgeSlot) c.current();
      all.add(slot);
      indegree.putIfAbsent(slot, 0);
      for (EdgeSlot next : slots.getDistancesFrom(slot).keySet()) {
        // Keys of a distance map are unique, so each source adds one to a target's count at most
        // once.
        indegree.merge(next, 1, Integer::sum);
      }
    }
    List<EdgeSlot> ready = new ArrayList<>();
    for (EdgeSlot slot : all) {
      // Resetting all coordinates before any push matters, because pushes only raise coordinates
      // via max.
      slot.setCoordinate(0);
      if (indegree.get(slot) == 0) {
        ready.add(slot);
      }
    }
    int placed = 0;
    while (!ready.isEmpty()) {
      // Stack order does not change the result; each slot's coordinate is final once all its
      // predecessors are taken.
      EdgeSlot slot = ready.remove(ready.size() - 1);
      placed++;
      for (Map.Entry<EdgeSlot, Integer> entry : slots.getDistancesFrom(slot).entrySet()) {
        EdgeSlot next = entry.getKey();
        // Example: A→B 3, B→C 2, A→C 4 gives B=3 and C=max(4, 3+2)=5.
        next.setCoordinate(Math.max(next.getCoordinate(), slot.getCoordinate() + entry.getValue()));
        if (indegree.merge(next, -1, Integer::sum) == 0) {
          ready.add(next);
        }
      }
    }
    // Slots on a cycle, and slots reached only through one, never reach indegree 0.
    if (placed < all.size()) {
      throw new IllegalStateException("The minimum distances of the slots form a cycle.");
    }
  }
}
