package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.HashMap;
import java.util.Map;

/**
 * The slots of one axis of an orthogonal drawing, for the segments (by edge) and the nodes, and
 * the minimum distances between pairs of slots found by a compaction.
 */
class EdgeSlotMap {
  private final YList slots = new YList();
  private final Map<Edge, EdgeSlot> edgeSlots = new HashMap<>();
  /**
   * Several edges and nodes may map to the same slot.
   */
  private final Map<Node, EdgeSlot> nodeSlots = new HashMap<>();
  private final Map<EdgeSlot, Map<EdgeSlot, Integer>> distances = new HashMap<>();

  public void setEdgeSlot(Edge edge, EdgeSlot slot) {
    edgeSlots.put(edge, slot);
    // Each slot is listed once, in the order it was first registered; that order breaks ties when
    // slots are sorted by coordinate.
    if (!slots.contains(slot)) {
      slots.add(slot);
    }
  }

  public EdgeSlot getEdgeSlot(Edge edge) {
    return edgeSlots.get(edge);
  }

  public void setNodeSlot(Node node, EdgeSlot slot) {
    nodeSlots.put(node, slot);
    if (!slots.contains(slot)) {
      slots.add(slot);
    }
  }

  public EdgeSlot getNodeSlot(Node node) {
    return nodeSlots.get(node);
  }

  /**
   * Returns a cursor over all slots.
   */
  public ICursor edgeSlots() {
    return slots.cursor();
  }

  /**
   * Requires <code>second</code> to lie at least <code>distance</code> after <code>first</code>;
   * of several requirements for the same pair the largest holds.
   */
  public void addMinDistance(EdgeSlot first, EdgeSlot second, int distance) {
    // The row of a slot is created only when its first requirement is added.
    Map<EdgeSlot, Integer> row = distances.computeIfAbsent(first, k -> new HashMap<>());
    Integer old = row.get(second);
    // A smaller or equal later requirement leaves the stored one in place.
    if (old == null || old < distance) {
      row.put(second, distance);
    }
  }

  /**
   * Returns the distance by which <code>second</code> must lie after <code>first</code>, or -1
   * if there is no such requirement.
   */
  public int getMinDistance(EdgeSlot first, EdgeSlot second) {
    Map<EdgeSlot, Integer> row = distances.get(first);
    Integer distance = row != null ? row.get(second) : null;
    return distance != null ? distance : -1;
  }

  /**
   * Returns the slots that must lie after the given slot, with the distances they must keep.
   */
  public Map<EdgeSlot, Integer> getDistancesFrom(EdgeSlot first) {
    Map<EdgeSlot, Integer> row = distances.get(first);
    // A slot without requirements gets a new empty map, and writes to it are lost; a slot with
    // requirements gets the stored row itself, so writes to it change the requirements.
    return row != null ? row : new HashMap<>();
  }

  public void clearDistances() {
    // Only the requirements go; the slots and their edge and node assignments stay.
    distances.clear();
  }
}
