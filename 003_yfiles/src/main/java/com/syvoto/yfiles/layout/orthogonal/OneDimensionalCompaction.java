package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.Comparator;

/**
 * Compaction that compacts in <em>one</em> dimension using a sweep line algorithm. The sweeps alternate between the two
 * slot maps and are repeated as long as the cost of the slot assignment decreases and the time limit has not been
 * exceeded.
 */
class OneDimensionalCompaction implements Compactor {
  /**
   * Mode constant for forward sweeps.
   */
  public static final int SWEEP_FORWARD = 0;

  /**
   * Mode constant for backward sweeps.
   */
  public static final int SWEEP_BACKWARD = 1;

  /**
   * Mode constant for compaction in both directions.
   */
  public static final int SWEEP_BOTH = 2;

  private int mode;
  private long timeLimit;
  private long startTime;
  private AbortHandler abortHandler;

  /**
   * Creates a new instance with mode {@link #SWEEP_BOTH} and no time limit.
   */
  public OneDimensionalCompaction() {
    mode = SWEEP_BOTH;
    timeLimit = Long.MAX_VALUE;
  }

  /**
   * Gets the mode set for the sweeps.
   *
   * @return the mode for the sweeps
   */
  public int getMode() {
    return mode;
  }

  /**
   * Sets the mode for the sweeps. The value can be <b>SWEEP_FORWARD</b>, <b>SWEEP_BACKWARD</b> or <b>SWEEP_BOTH</b>.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Gets the time limit in milliseconds.
   *
   * @return the time limit, <code>Long.MAX_VALUE</code> if there is none
   */
  public long getTimeLimit() {
    return timeLimit;
  }

  /**
   * Sets the time limit in milliseconds. The limit is only checked for graphs with at least 20 edges.
   */
  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  /**
   * Compacts a quasi-orthogonal shape by sweeping alternately over the two slot maps until the cost no longer
   * decreases.
   *
   * @param shape the shape that is compacted
   * @param inSlots the first slot map
   * @param outSlots the second slot map
   */
  @Override
  public void compact(QuasiOrthogonalShape shape, EdgeSlotMap inSlots, EdgeSlotMap outSlots) {
    startTime = System.currentTimeMillis();
    abortHandler = AbortHandler.getFromGraph(shape.getGraph());
    // first assign the slots
        SlotAssigner slotAssigner = new SlotAssigner(inSlots, outSlots);
    slotAssigner.apply(shape);

    // Starting from Integer.MAX_VALUE makes the first sweep always count as an improvement, so at
    // least two sweeps run unless the abort handler or time limit stops the loop first.
    int oldCost = Integer.MAX_VALUE;
    int newCost = 0;
    // The first pass sweeps the second slot map; after that the passes alternate, and the loop
    // stops after the first pass whose cost is not strictly lower than the cost of the pass before
    // it.
    int sweepMode = SWEEP_BACKWARD;
    boolean costChange = true;
    // The loop also stops early when the abort handler reports a cancel request, which is checked
    // before every pass.
    while (costChange && isWithinTimeLimit(shape.getGraph())) {
      costChange = false;
      switch (sweepMode) {
        case SWEEP_FORWARD:
          sweep(shape, inSlots, Direction2.HORIZONTAL);
          newCost = SlotAssigner.cost(shape, inSlots, outSlots);
          if (newCost < oldCost) {
            costChange = true;
          }
          oldCost = newCost;
          sweepMode = SWEEP_BACKWARD;
          break;
        case SWEEP_BACKWARD:
          sweep(shape, outSlots, Direction2.VERTICAL);
          newCost = SlotAssigner.cost(shape, inSlots, outSlots);
          if (newCost < oldCost) {
            costChange = true;
          }
          oldCost = newCost;
          sweepMode = SWEEP_FORWARD;
          break;
        default:
          break;
      }
    }
  }

  private boolean isWithinTimeLimit(Graph graph) {
    if (abortHandler.check()) {
      return false;
    }

    // do not ask the timer for small graphs
    boolean isTimeLimitRequired = graph.edgeCount() >= 20;
    if (!isTimeLimitRequired || (timeLimit == Long.MAX_VALUE)) {
      return true;
    } else {
      long currentTime = System.currentTimeMillis();
      // A limit of zero or less stops the loop before the first pass once the graph has at least
      // 20 edges.
      return timeLimit > currentTime - startTime;
    }
  }

  /**
   * Performs one sweep over the slots of the given map. The minimum distances between neighbouring slots are recorded
   * in the map, then the stage selected by the mode is applied to it.
   *
   * @param shape <code>QuasiOrthogonalShape</code> the slots belong to
   * @param inSlots <code>EdgeSlotMap</code> whose slots are swept and which receives the distances
   * @param selectAxis the sweep direction (not used by this implementation)
   */
  public void sweep(QuasiOrthogonalShape shape, EdgeSlotMap inSlots, Direction2 selectAxis) {
    EdgeSlot currentEventEdge;
    SweepList sweepList;

    // clear all old distances
    inSlots.clearDistances();

    YList events;
    ICursor objects = inSlots.edgeSlots();

    // build a sorted list of the start and end events of all slots
    events = buildEventList(objects);

    ICursor eventsCursor = events.cursor();

    // start sweeping
    sweepList = new SweepList(inSlots);
    Event curEvent;

    // process the events in order
    while (eventsCursor.ok()) {
      curEvent = (Event) eventsCursor.current();
      switch (curEvent.getType()) {
        case (EventType.START): {
          // insert the slot into the sweep list and add distances to its neighbours
          currentEventEdge = curEvent.getNode();
          // The returned cell is where the outward walk to both neighbours begins; slots with an
          // equal coordinate are inserted ahead of the existing ones.
          ListCell nextEdge = sweepList.insertSorted(currentEventEdge);

          int edgeEventX = currentEventEdge.getStart().getCoordinate();

          // add distances to the preceding slots
          ListCell entityBefore = nextEdge.pred();
          EdgeSlot entity = null;
          while (entityBefore != null) {
            entity = (EdgeSlot) entityBefore.getInfo();
            // skip slots at the same coordinate and parallel pairs
            while ((entity != null) && ((entity.getCoordinate() == currentEventEdge.getCoordinate()) ||
                isParallelPair(currentEventEdge, entity))) {
              entityBefore = entityBefore.pred();
              if (entityBefore != null) {
                entity = (EdgeSlot) entityBefore.getInfo();
              } else {
                entity = null;
              }
            }
            if (entity == null) {
              // no more slots to consider on this side
              break;
            }

            // add a distance unless an edge connects both slots directly
            if (!hasConnectingEdge(shape, entity, currentEventEdge)) {
              int offset = 1;
              // Slots sharing a start or end segment need just one unit of separation; otherwise
              // the trailing space of the lower slot and the leading space of the upper slot are
              // added, e.g. spaces 2 and 3 give an offset of 6.
              if (!sharesNode(entity, currentEventEdge)) {
                offset += entity.getTrailingSpace() + currentEventEdge.getLeadingSpace();
              }
              inSlots.addMinDistance(entity, currentEventEdge, offset);
            }

            // The walk outward stops at the first slot whose span strictly contains the new slot's
            // start, since that slot shields every slot further out; a slot that only touches the
            // position at its start or end does not stop the walk.
            if ((entity.getStart().getCoordinate()) < edgeEventX && edgeEventX < entity.getEnd().getCoordinate()) {
              // stop at a slot that spans the current position
              entityBefore = null;
            } else {
              entityBefore = entityBefore.pred();
            }
          }

          // the same for the succeeding slots
          ListCell entityAfter = nextEdge.succ();
          while (entityAfter != null) {
            entity = (EdgeSlot) entityAfter.getInfo();

            while ((entity != null) && ((entity.getCoordinate() == currentEventEdge.getCoordinate()) ||
                isParallelPair(currentEventEdge, entity))) {
              entityAfter = entityAfter.succ();
              if (entityAfter != null) {
                entity = (EdgeSlot) entityAfter.getInfo();
              } else {
                entity = null;
              }
            }
            if (entity == null) {
              // no more slots to consider on this side
              break;
            }
            if (!hasConnectingEdge(shape, currentEventEdge, entity)) {
              int offset = 1;
              if (!sharesNode(currentEventEdge, entity)) {
                offset += currentEventEdge.getTrailingSpace() + entity.getLeadingSpace();
              }
              inSlots.addMinDistance(currentEventEdge, entity, offset);
            }

            if ((entity.getStart().getCoordinate()) < edgeEventX && edgeEventX < entity.getEnd().getCoordinate()) {
              // stop at a slot that spans the current position
              entityAfter = null;
            } else {
              entityAfter = entityAfter.succ();
            }
          }
        }
        break;

        case (EventType.END): {
          // remove the slot from the sweep list
          sweepList.remove(curEvent.getNode());
        }
        break;
        default:
          break;
      }
      eventsCursor.next();
    }

    // SWEEP_BOTH and SWEEP_BACKWARD both run the enabled fallback stage on the computed distances;
    // only SWEEP_FORWARD uses the edge order stage, and any other mode leaves the distances
    // unused.
    switch (mode) {
      case SWEEP_BOTH:
        FallbackStage itb = new FallbackStage();
        itb.setEnabled(true);
        itb.apply(inSlots);
        break;

      case SWEEP_BACKWARD:
        FallbackStage ittb = new FallbackStage();
        ittb.setEnabled(true);
        ittb.apply(inSlots);
        break;

      case SWEEP_FORWARD:
        EdgeOrderStage slotAssigner = new EdgeOrderStage();
        slotAssigner.apply(inSlots);
        break;

      default:
        break;
    }
  }

  private static boolean isParallelPair(EdgeSlot a, EdgeSlot b) {
    EdgeSlot lower = a.getStart().getCoordinate() < b.getStart().getCoordinate() ? a : b;
    EdgeSlot higher = lower == a ? b : a;

    // the end of the lower and the start of the higher slot lie on the same coordinate
    if (lower.getEnd().getCoordinate() == higher.getStart().getCoordinate()) {
      // ... but are different slots ...
      if (lower.getEnd() == higher.getStart()) {
        return false;
      }
      // ... both with weight 2 ...
      if (lower.getEnd().getWeight() != 2 || higher.getStart().getWeight() != 2) {
        return false;
      }
      // ... and belong to the same pair of nodes.
      Node ll = lower.getSourceNode();
      Node hl = higher.getTargetNode();
      if (lower.getEnd().getSourceNode() == ll && higher.getStart().getSourceNode() == hl
          && lower.getEnd().getStart() == higher.getStart().getStart()) {
        return true;
      }
      if (lower.getEnd().getTargetNode() == ll && higher.getStart().getTargetNode() == hl) {
        return lower.getEnd().getEnd() == higher.getStart().getEnd();
      }
    }
    return false;
  }

  private static boolean sharesNode(EdgeSlot a, EdgeSlot b) {
    return a.getStart() == b.getStart() ||
        a.getEnd() == b.getEnd();
  }

  /**
   * Builds the list of start and end events of the given slots, sorted with {@link EventComparator}.
   */
  protected YList buildEventList(ICursor objects) {
    YList events = new YList();
    // collect the events first and sort them afterwards
    while (objects.ok()) {
      EdgeSlot curEdge = (EdgeSlot) objects.current();

      Event slotStart = new Event(curEdge.getStart().getCoordinate(), EventType.START, curEdge);
      Event slotEnd = new Event(curEdge.getEnd().getCoordinate(), EventType.END, curEdge);

      // insert both events
      events.add(slotStart);
      events.add(slotEnd);
      objects.next();
    }
    events.sort(new EventComparator(this));
    return events;
  }

  /**
   * Checks whether the graph contains an edge that directly connects the two slots at the end they share.
   */
  protected static final boolean hasConnectingEdge(QuasiOrthogonalShape shape, EdgeSlot a, EdgeSlot b) {
    // Only slots joined end to start through a shared segment are checked; if the graph has an
    // edge between their outer nodes, no distance is added for them.
    if (a.getEnd() == b.getStart()) {
      return (a.getSourceNode()).getEdgeTo(b.getTargetNode()) != null;
    }
    if (b.getEnd() == a.getStart()) {
      return (b.getSourceNode()).getEdgeTo(a.getTargetNode()) != null;
    }
    return false;
  }

  static class SweepList {
    EdgeSlotMap owner;
    YList events;

    SweepList(EdgeSlotMap owner) {
      events = new YList();
      this.owner = owner;
    }

    /**
     * Inserts the slot sorted by its coordinate and returns the new cell.
     */
    public ListCell insertSorted(EdgeSlot value) {
      ListCell curCell = events.firstCell();
      // search the right position
      while ((curCell != null) && (((EdgeSlot) events.getInfo(curCell)).getCoordinate() < value.getCoordinate())) {
        curCell = events.succCell(curCell);
      }
      return events.insertBefore(value, curCell);
    }

    /**
     * Removes the slot from the sweep list.
     */
    public void remove(EdgeSlot value) {
      events.remove(value);
    }
  }

  /**
   * Orders events by position, start events before end events, then by the coordinate of their slots.
   */
  public static class EventComparator implements Comparator<Object> {
    private final OneDimensionalCompaction compaction;

    @Override
    public int compare(Object left, Object right) {
      Event a = (Event) left;
      Event b = (Event) right;

      if (a.getPosition() < b.getPosition()) {
        return -1;
      }
      if (a.getPosition() > b.getPosition()) {
        return 1;
      }
      // At equal positions start events sort before end events, so two slots that merely touch at
      // one coordinate are both in the sweep list at once and still receive a distance between
      // them.
      if (a.getType() == EventType.END && b.getType() == EventType.START) {
        return 1;
      }
      if (a.getType() == EventType.START && b.getType() == EventType.END) {
        return -1;
      }

      // Ties in position and type are broken by slot coordinate, giving a stable order when
      // several slots start or end together.
      if (a.getNode().getCoordinate() < b.getNode().getCoordinate()) {
        return -1;
      }
      if (a.getNode().getCoordinate() > b.getNode().getCoordinate()) {
        return 1;
      }
      return 0;
    }

    EventComparator(OneDimensionalCompaction compaction) {
      this.compaction = compaction;
    }
  }

  static class Event {

    private double position;
    private int type;
    private EdgeSlot node;

    public Event(double x, int type, EdgeSlot node) {
      this.node = node;
      position = x;
      this.type = type;
    }

    public double getPosition() {
      return position;
    }

    public int getType() {
      return type;
    }

    public EdgeSlot getNode() {
      return node;
    }

    @Override
    public String toString() {
      if (type == EventType.START) {
        return "S: " + position + " " + node;
      } else if (type == EventType.END) {
        return "E: " + position + " " + node;
      }
      // Event types other than START and END yield null here.
      return null;
    }
  }

  static class EventType {
    public static final int START = 0;
    public static final int END = 1;
  }
}
