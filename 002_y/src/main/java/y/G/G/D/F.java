/*
 * Groups the axis slots that share one coordinate, and turns a distance constraint between two
 * coordinates into pairwise constraints on an axis. ā(Collection) merges slots into the list
 * without duplicates. The static ā expands one constraint into a call on the axis for every pair
 * of slots from first and second, skipping any pair where both are the same slot.
 */
package y.G.G.D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A coordinate on one axis, given by the slots of the axis that lie at it. Constraints between two
 * coordinates are distances between all their slots.
 */
public class F {
  private final List slots = new ArrayList();

  /** Creates a coordinate without slots. */
  public F() {
  }

  /** Creates the coordinate of the given slot. */
  public F(y.G.G.B.D_2 slot) {
    slots.add(slot);
  }

  /** Returns the slots at this coordinate. */
  public List getSlots() {
    return slots;
  }

  /** Adds the given slots that are not yet at this coordinate. */
  public void ā(Collection other) {
    for (Iterator it = other.iterator(); it.hasNext();) {
      Object slot = it.next();
      // The contains check keeps each slot once, so merging a coordinate's own slots into it
      // changes nothing.
      if (!slots.contains(slot)) {
        slots.add(slot);
      }
    }
  }

  /**
   * Requires every slot of <code>second</code> to lie at least <code>distance</code> after every
   * slot of <code>first</code> on the given axis.
   */
  public static void ā(y.G.G.B.K axis, F first, F second, int distance) {
    for (Iterator from = first.slots.iterator(); from.hasNext();) {
      y.G.G.B.D_2 a = (y.G.G.B.D_2) from.next();
      for (Iterator to = second.slots.iterator(); to.hasNext();) {
        y.G.G.B.D_2 b = (y.G.G.B.D_2) to.next();
        // A slot at both coordinates would otherwise be constrained against itself. With 2 slots
        // in first and 3 in second, one of them shared, 5 calls are made instead of 6.
        if (a != b) {
          axis.ā(a, b, distance);
        }
      }
    }
  }
}
