package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Assigns the slots of an axis new coordinates from the minimum distances between them: in the
 * order of their current coordinates, each slot is moved to the smallest coordinate that keeps
 * all required distances to the slots before it (a longest path computation). Slots without
 * requirements keep their coordinate.
 */
class FallbackStage {
  private boolean enabled = true;

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Compacts the slots of the map; does nothing while the stage is disabled.
   */
  public void apply(EdgeSlotMap slots) {
    if (!enabled) {
      return;
    }
    List<EdgeSlot> order = sortedSlots(slots);
    int[] lower = new int[order.size()];
    // Tells a real bound from the default 0 in lower; without it every slot would be placed at 0.
    boolean[] constrained = new boolean[order.size()];
    for (int i = 0; i < order.size(); i++) {
      EdgeSlot slot = order.get(i);
      // Example: slot A at 0, slot B at 30 and a distance of 10 from A to B put B at 10, before
      // its old place.
      int coordinate = constrained[i] ? lower[i] : slot.getCoordinate();
      slot.setCoordinate(coordinate);
      for (Map.Entry<EdgeSlot, Integer> entry : slots.getDistancesFrom(slot).entrySet()) {
        int j = order.indexOf(entry.getKey());
        // Only slots later in the order take a bound; requirements toward slots already placed are
        // ignored.
        if (j > i) {
          int required = coordinate + entry.getValue();
          // The first requirement replaces the default; later ones keep the largest.
          lower[j] = constrained[j] ? Math.max(lower[j], required) : required;
          constrained[j] = true;
        }
      }
    }
  }

  /**
   * Returns the slots of the map ordered by their current coordinates.
   */
  static List<EdgeSlot> sortedSlots(EdgeSlotMap slots) {
    List<EdgeSlot> order = new ArrayList<>();
    for (ICursor c = slots.edgeSlots(); c.ok(); c.next()) {
      // The map's list must hold only slots.
      order.add((EdgeSlot) c.current());
    }
    // The sort is stable, so slots with equal coordinates keep the order in which they were
    // registered in the map.
    order.sort(Comparator.comparingInt(EdgeSlot::getCoordinate));
    return order;
  }
}
