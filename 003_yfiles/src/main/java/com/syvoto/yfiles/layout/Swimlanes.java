package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders swimlanes (rows or columns of nodes) so that the edges between lanes become short.
 */
public final class Swimlanes {

  private Swimlanes() {
  }

  /**
   * Stands for one lane: its position among the lanes and whether the position may change.
   */
  public static final class SwimlaneRepresentative {
    private int swimlanePos;
    private final boolean free;

    /**
     * Creates the representative of a lane at the given position; a lane that is not free keeps
     * its position.
     */
    public SwimlaneRepresentative(int swimlanePos, boolean free) {
      this.swimlanePos = swimlanePos;
      this.free = free;
    }

    public int getSwimlanePos() {
      return swimlanePos;
    }

    public void setSwimlanePos(int swimlanePos) {
      this.swimlanePos = swimlanePos;
    }

    public boolean isFree() {
      return free;
    }
  }

  /**
   * Gives the lanes of the nodes new positions: lanes that are not free keep theirs, the free lanes
   * are placed on the remaining positions ordered by the mean position of the lanes they are
   * connected to. The positions are improved in the given number of rounds.
   *
   * @param laneProvider the {@link SwimlaneRepresentative} of each node (nodes without one are ignored)
   */
  public static void arrangeSwimlanes(Graph graph, IDataProvider laneProvider, int rounds, SwimlanesMode mode) {
    // Many nodes share one representative. The linked set keeps each lane once, in first-seen
    // order, which fixes the order of the free lanes.
    Set<SwimlaneRepresentative> lanes = new LinkedHashSet<SwimlaneRepresentative>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Object lane = laneProvider.get(nc.node());
      if (lane instanceof SwimlaneRepresentative) {
        lanes.add((SwimlaneRepresentative) lane);
      }
    }
    // In GIVEN_ORDER mode, or with fewer than two lanes, no position changes.
    if (mode == SwimlanesMode.GIVEN_ORDER || lanes.size() < 2) {
      return;
    }
    List<SwimlaneRepresentative> fixedLanes = new ArrayList<SwimlaneRepresentative>();
    List<SwimlaneRepresentative> freeLanes = new ArrayList<SwimlaneRepresentative>();
    for (SwimlaneRepresentative lane : lanes) {
      (lane.isFree() ? freeLanes : fixedLanes).add(lane);
    }
    // Positions of fixed lanes are never handed to free lanes.
    Set<Integer> taken = new LinkedHashSet<Integer>();
    for (SwimlaneRepresentative lane : fixedLanes) {
      taken.add(lane.getSwimlanePos());
    }
    // At least one round runs, even for zero or negative rounds.
    for (int round = 0; round < Math.max(1, rounds); round++) {
      final Map<SwimlaneRepresentative, Double> desired = new HashMap<SwimlaneRepresentative, Double>();
      Map<SwimlaneRepresentative, Integer> counts = new HashMap<SwimlaneRepresentative, Integer>();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Object a = laneProvider.get(e.source());
        Object b = laneProvider.get(e.target());
        // Edges inside one lane are ignored. Each end's lane records the other lane's position
        // from before this round, because positions change only after sorting.
        if (a instanceof SwimlaneRepresentative && b instanceof SwimlaneRepresentative && a != b) {
          add(desired, counts, (SwimlaneRepresentative) a, ((SwimlaneRepresentative) b).getSwimlanePos());
          add(desired, counts, (SwimlaneRepresentative) b, ((SwimlaneRepresentative) a).getSwimlanePos());
        }
      }
      for (SwimlaneRepresentative lane : freeLanes) {
        Integer count = counts.get(lane);
        // The desired place is the mean position of connected lanes: neighbors at 0 and 3 give
        // 1.5. A free lane without cross-lane edges wants its current position.
        desired.put(lane, count == null ? lane.getSwimlanePos() : desired.get(lane) / count);
      }
      List<SwimlaneRepresentative> order = new ArrayList<SwimlaneRepresentative>(freeLanes);
      order.sort(new Comparator<SwimlaneRepresentative>() {
        public int compare(SwimlaneRepresentative x, SwimlaneRepresentative y) {
          int c = Double.compare(desired.get(x), desired.get(y));
          // Ties keep the current relative order of the lanes.
          return c != 0 ? c : Integer.compare(x.getSwimlanePos(), y.getSwimlanePos());
        }
      });
      // Free lanes are packed onto the lowest positions not taken, starting at 0. With a fixed
      // lane at 1, three free lanes get 0, 2 and 3.
      int pos = 0;
      for (SwimlaneRepresentative lane : order) {
        while (taken.contains(pos)) {
          pos++;
        }
        lane.setSwimlanePos(pos++);
      }
    }
  }

  /**
   * This adds one neighbor position to the lane's sum and one to its count; their quotient is the
   * mean used later.
   */
  private static void add(Map<SwimlaneRepresentative, Double> sums, Map<SwimlaneRepresentative, Integer> counts,
                          SwimlaneRepresentative lane, int otherPos) {
    Double sum = sums.get(lane);
    sums.put(lane, (sum == null ? 0 : sum) + otherPos);
    Integer count = counts.get(lane);
    counts.put(lane, (count == null ? 0 : count) + 1);
  }
}
