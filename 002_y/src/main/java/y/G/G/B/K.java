package y.G.G.B;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.V;

/**
 * The slots of one axis of an orthogonal drawing, for the segments (by edge) and the nodes, and the
 * minimum distances between pairs of slots found by a compaction.
 */
public class K {
  /**
   * A slot shared by several nodes or edges appears once, in the order it was first added; the
   * contains check is a linear search.
   */
  private final List slots = new ArrayList();
  private final Map edgeSlots = new HashMap();
  private final Map nodeSlots = new HashMap();
  private final Map distances = new HashMap();

  /** Sets the slot of the segment of the edge. */
  public void ā(J edge, D_2 slot) {
    edgeSlots.put(edge, slot);
    addSlot(slot);
  }

  /** Returns the slot of the segment of the edge, or null. */
  public D_2 ă(J edge) {
    return (D_2) edgeSlots.get(edge);
  }

  /** Sets the slot of the node. */
  public void ā(V node, D_2 slot) {
    nodeSlots.put(node, slot);
    addSlot(slot);
  }

  private void addSlot(D_2 slot) {
    if (!slots.contains(slot)) {
      slots.add(slot);
    }
  }

  /** Returns all slots, in the order they were first set. */
  public List getSlots() {
    return slots;
  }

  /**
   * Returns the slots that must lie after the given slot, mapped to the distances (Integer) they
   * must keep.
   */
  public Map Ą(D_2 first) {
    Map row = (Map) distances.get(first);
    // A slot without requirements gets a fresh empty map, so callers can iterate without a null
    // check, but any change to that map is not kept.
    return row != null ? row : new HashMap();
  }

  /** Returns the slot of the node, or null. */
  public D_2 ā(V node) {
    return (D_2) nodeSlots.get(node);
  }

  /**
   * Requires <code>second</code> to lie at least <code>distance</code> after <code>first</code>;
   * of several requirements for the same pair the largest holds.
   */
  public void ā(D_2 first, D_2 second, int distance) {
    // Neither slot is added to the slot list here; only the edge and node setters do that.
    Map row = (Map) distances.get(first);
    if (row == null) {
      row = new HashMap();
      distances.put(first, row);
    }
    Integer old = (Integer) row.get(second);
    // Requiring 2, then 3, then 1 for the same pair leaves 3.
    if (old == null || old.intValue() < distance) {
      row.put(second, Integer.valueOf(distance));
    }
  }

  /**
   * Returns the distance by which <code>second</code> must lie after <code>first</code>, or -1 if
   * there is no such requirement.
   */
  public int Ă(D_2 first, D_2 second) {
    Map row = (Map) distances.get(first);
    Integer distance = row != null ? (Integer) row.get(second) : null;
    return distance != null ? distance.intValue() : -1;
  }
}
