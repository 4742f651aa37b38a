package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

import java.util.List;

/**
 * Gives the slots of both axes of an orthogonal drawing their first coordinates before a compaction, and measures
 * the result of a compaction.
 * <p>
 * The first assignment keeps the order of the slots on each axis but moves them onto consecutive coordinates
 * 0, 1, 2, ...; slots that share a coordinate keep sharing it. The sweeps of the compaction then spread them by the
 * distances they need.
 * </p>
 */
class SlotAssigner {
  private final EdgeSlotMap horizontalSlots;
  private final EdgeSlotMap verticalSlots;

  /**
   * Creates an assigner for the two slot maps of a drawing.
   *
   * @param horizontalSlots the slots of the first axis
   * @param verticalSlots the slots of the second axis
   */
  SlotAssigner(EdgeSlotMap horizontalSlots, EdgeSlotMap verticalSlots) {
    this.horizontalSlots = horizontalSlots;
    this.verticalSlots = verticalSlots;
  }

  /**
   * Assigns the slots of both maps consecutive coordinates in the order of their current coordinates.
   *
   * @param shape the shape the slots belong to
   */
  public void apply(QuasiOrthogonalShape shape) {
    assignRanks(horizontalSlots);
    assignRanks(verticalSlots);
  }

  private static void assignRanks(EdgeSlotMap slots) {
    // Slots are ranked in the order sortedSlots returns. Only neighbours in that order with equal
    // coordinates share a rank.
    List<EdgeSlot> order = FallbackStage.sortedSlots(slots);
    int rank = -1;
    int previous = 0;
    for (int i = 0; i < order.size(); i++) {
      EdgeSlot slot = order.get(i);
      // The check i == 0 makes the first slot rank 0 whatever its coordinate; previous starts at 0
      // only to be initialised. Example: coordinates 3, 3, 7, 10 become 0, 0, 1, 2.
      if (i == 0 || slot.getCoordinate() != previous) {
        rank++;
        previous = slot.getCoordinate();
      }
      slot.setCoordinate(rank);
    }
  }

  /**
   * Computes the cost of the current coordinates: the total length of all segments, each counted as often as the
   * weight of its slot says. A segment reaches from the slot it starts at to the slot it ends at on the other axis;
   * node slots have no length.
   *
   * @param shape the shape the slots belong to
   * @param horizontalSlots the slots of the first axis
   * @param verticalSlots the slots of the second axis
   * @return the weighted total segment length
   */
  public static int cost(QuasiOrthogonalShape shape, EdgeSlotMap horizontalSlots, EdgeSlotMap verticalSlots) {
    return length(horizontalSlots) + length(verticalSlots);
  }

  private static int length(EdgeSlotMap slots) {
    int sum = 0;
    for (ICursor c = slots.edgeSlots(); c.ok(); c.next()) {
      EdgeSlot slot = (EdgeSlot) c.current();
      // The absolute value makes the direction of a segment irrelevant. Example: start at 2, end
      // at 5 and weight 3 add 9.
      sum += Math.abs(slot.getEnd().getCoordinate() - slot.getStart().getCoordinate()) * slot.getWeight();
    }
    return sum;
  }
}
