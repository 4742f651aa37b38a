/*
 * Re-places the slots of one axis in a single sweep, sorted by their current coordinates: each
 * slot settles at the bound that earlier slots pushed to it, then pushes its own requirements onto
 * later slots; sortedSlots is shared with F.
 */
package y.G.G.B;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Assigns the slots of an axis new coordinates from the minimum distances between them: in the
 * order of their current coordinates, each slot is moved to the smallest coordinate that keeps
 * all required distances to the slots before it (a longest path computation). Slots without
 * requirements keep their coordinate.
 */
public class E {
  /**
   * Compacts the slots of the map.
   */
  public void ā(K slots) {
    List order = sortedSlots(slots);
    int[] lower = new int[order.size()];
    boolean[] constrained = new boolean[order.size()];
    for (int i = 0; i < order.size(); i++) {
      D_2 slot = (D_2) order.get(i);
      // A slot that no earlier slot constrains keeps its place; a constrained one takes exactly
      // its bound, even to the left: A at 0, B at 5 and only A→B 2 put B at 2.
      int coordinate = constrained[i] ? lower[i] : slot.getCoordinate();
      slot.setCoordinate(coordinate);
      for (Iterator et = slots.Ą(slot).entrySet().iterator(); et.hasNext();) {
        Map.Entry entry = (Map.Entry) et.next();
        int j = order.indexOf(entry.getKey());
        // Requirements that point back to earlier slots are ignored.
        if (j > i) {
          int required = coordinate + ((Integer) entry.getValue()).intValue();
          lower[j] = constrained[j] ? Math.max(lower[j], required) : required;
          constrained[j] = true;
        }
      }
    }
  }

  /**
   * Returns the slots of the map ordered by their current coordinates.
   */
  static List sortedSlots(K slots) {
    List order = new ArrayList(slots.getSlots());
    // Collections.sort is stable, so slots with equal coordinates keep the order of K.getSlots.
    Collections.sort(order, new Comparator() {
      public int compare(Object o1, Object o2) {
        return Integer.compare(((D_2) o1).getCoordinate(), ((D_2) o2).getCoordinate());
      }
    });
    return order;
  }
}
