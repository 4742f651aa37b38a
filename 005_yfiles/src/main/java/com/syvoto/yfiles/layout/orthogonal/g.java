package com.syvoto.yfiles.layout.orthogonal;

import java.util.Collection;
import java.util.List;

/**
 * A coordinate on one axis, under the names the face compaction of {@link bc} uses. It is a
 * {@link Coordinate}.
 */
class g extends Coordinate {
  /**
   * Creates a coordinate without slots.
   */
  g() {
  }

  /**
   * Creates the coordinate of the given slot.
   */
  g(fb slot) {
    // Every EdgeSlot is an fb, but not every fb is an EdgeSlot; any other fb fails this cast.
    super((EdgeSlot) slot);
  }

  /**
   * Returns the slots at this coordinate.
   */
  List<EdgeSlot> d() {
    return getSlots();
  }

  /**
   * Adds the given slots that are not yet at this coordinate.
   */
  void b(Collection<EdgeSlot> other) {
    // Slots already present are skipped, so adding the same slot twice leaves the list unchanged.
    addSlots(other);
  }

  /**
   * Requires every slot of <code>second</code> to lie at least <code>distance</code> after every
   * slot of <code>first</code> on the given axis.
   */
  static void b(ac axis, g first, g second, int distance) {
    // The constraint is added between all pairs of slots: a coordinate with m slots and one with n
    // give m×n distances.
    addConstraint(axis, first, second, distance);
  }
}
