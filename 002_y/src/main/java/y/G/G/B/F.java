/*
 * Runs the same sweep as E, using Integer.MIN_VALUE in place of E's flags, and also holds each
 * slot at or after the slot placed just before it.
 */
package y.G.G.B;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Assigns the slots of an axis new coordinates that keep their current order: in the order of
 * their coordinates, each slot is moved to the smallest coordinate that is not before the slot
 * in front of it and keeps all required distances to the slots before it.
 */
public class F {
  /**
   * Compacts the slots of the map, keeping their order.
   */
  public void ā(K slots) {
    List order = E.sortedSlots(slots);
    int[] lower = new int[order.size()];
    for (int i = 0; i < order.size(); i++) {
      // Integer.MIN_VALUE means that no earlier slot constrains this one; the first Math.max that
      // reaches it replaces the mark with the real bound.
      lower[i] = Integer.MIN_VALUE;
    }
    int previous = Integer.MIN_VALUE;
    for (int i = 0; i < order.size(); i++) {
      D_2 slot = (D_2) order.get(i);
      int coordinate = lower[i] == Integer.MIN_VALUE ? slot.getCoordinate() : lower[i];
      if (previous != Integer.MIN_VALUE) {
        // A at 0, B at 5, C at 7 and only A→C 3 give B 5 and C max(3, 5) = 5, so C stays behind B
        // and A→C still holds.
        coordinate = Math.max(coordinate, previous);
      }
      slot.setCoordinate(coordinate);
      previous = coordinate;
      for (Iterator et = slots.Ą(slot).entrySet().iterator(); et.hasNext();) {
        Map.Entry entry = (Map.Entry) et.next();
        int j = order.indexOf(entry.getKey());
        if (j > i) {
          lower[j] = Math.max(lower[j], coordinate + ((Integer) entry.getValue()).intValue());
        }
      }
    }
  }
}
