package com.syvoto.yfiles.layout.orthogonal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A coordinate on one axis of an orthogonal drawing, given by the slots of the axis that lie at
 * it. Constraints between two coordinates are distances between all their slots.
 */
class Coordinate {
  private final List<EdgeSlot> slots = new ArrayList<>();

  /**
   * Creates a coordinate without slots.
   */
  Coordinate() {
  }

  /**
   * Creates the coordinate of the given slot.
   */
  Coordinate(EdgeSlot slot) {
    slots.add(slot);
  }

  /**
   * Returns the slots at this coordinate.
   */
  public List<EdgeSlot> getSlots() {
    // This returns the live list, so changes made by a caller change the coordinate.
    return slots;
  }

  /**
   * Adds the given slots that are not yet at this coordinate.
   */
  public void addSlots(Collection<EdgeSlot> other) {
    for (EdgeSlot slot : other) {
      // Duplicates are kept out so that addConstraint does not add the same distance twice;
      // contains makes this a linear check per slot.
      if (!slots.contains(slot)) {
        slots.add(slot);
      }
    }
  }

  /**
   * Requires every slot of <code>second</code> to lie at least <code>distance</code> after every
   * slot of <code>first</code> on the given axis.
   */
  public static void addConstraint(EdgeSlotMap axis, Coordinate first, Coordinate second, int distance) {
    for (EdgeSlot from : first.slots) {
      for (EdgeSlot to : second.slots) {
        // A slot shared by both coordinates gets no constraint to itself.
        if (from != to) {
          axis.addMinDistance(from, to, distance);
        }
      }
    }
  }
}
