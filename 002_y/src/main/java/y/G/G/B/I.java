/*
 * Counts the requirements that point at each slot, then places the slots in a topological order of
 * those requirements, so each slot is final before it raises the slots after it.
 */
package y.G.G.B;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Places the slots of an axis as compactly as their minimum distances allow, regardless of their
 * current order: every slot gets the length of the longest chain of required distances that ends
 * at it (slots without requirements before them get 0).
 */
public class I {
  /**
   * Places the slots of the map.
   *
   * @throws IllegalStateException if the required distances form a cycle
   */
  public void ā(K slots) {
    List all = new ArrayList(slots.getSlots());
    Map indegree = new HashMap();
    for (Iterator it = all.iterator(); it.hasNext();) {
      D_2 slot = (D_2) it.next();
      if (!indegree.containsKey(slot)) {
        indegree.put(slot, Integer.valueOf(0));
      }
      for (Iterator nt = slots.Ą(slot).keySet().iterator(); nt.hasNext();) {
        Object next = nt.next();
        Integer old = (Integer) indegree.get(next);
        indegree.put(next, Integer.valueOf(old != null ? old.intValue() + 1 : 1));
      }
    }
    List ready = new ArrayList();
    for (Iterator it = all.iterator(); it.hasNext();) {
      D_2 slot = (D_2) it.next();
      // All resets finish before any slot is popped, so no raise is undone.
      slot.setCoordinate(0);
      if (((Integer) indegree.get(slot)).intValue() == 0) {
        ready.add(slot);
      }
    }
    int placed = 0;
    while (!ready.isEmpty()) {
      // The ready list works as a stack; the order does not change the result, since a slot is
      // popped only after all of its predecessors are final.
      D_2 slot = (D_2) ready.remove(ready.size() - 1);
      placed++;
      for (Iterator et = slots.Ą(slot).entrySet().iterator(); et.hasNext();) {
        Map.Entry entry = (Map.Entry) et.next();
        D_2 next = (D_2) entry.getKey();
        // For example, A at 0 and B at 1 with A→C 2 and B→C 3 give C max(2, 4) = 4.
        next.setCoordinate(Math.max(next.getCoordinate(), slot.getCoordinate() + ((Integer) entry.getValue()).intValue()));
        int left = ((Integer) indegree.get(next)).intValue() - 1;
        indegree.put(next, Integer.valueOf(left));
        if (left == 0) {
          ready.add(next);
        }
      }
    }
    // Slots on a cycle never reach in-degree 0; the coordinates already set stay changed when this
    // throws.
    if (placed < all.size()) {
      throw new IllegalStateException("The minimum distances of the slots form a cycle.");
    }
  }
}
