/*
 * Adds a cost to path-search steps that would run an edge right next to other edges. initialize
 * allocates work arrays sized for 15 intervals, and initializeCurrentEdge decides whether the
 * penalty is active for the edge. calculateHeuristicCosts records per-cell interval lists on each
 * entrance as the search advances. b then fills three per-interval penalty arrays plus one border
 * penalty and resets costIndex. calculateCosts reads those arrays one index per call and combines
 * them by routing type, finalizeEdges clears the entrance data, and cleanUp drops the arrays, so
 * initialize must run again before further use.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.IEdgeCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Path search extension that penalizes routes where
 * an edge is routed directly next to another edge.
 */
class EdgeToEdgeDistanceExtension extends PathSearchExtension {
  /**
   * Penalty per offending interval, taken from the current edge's penalty settings in
   * initializeCurrentEdge.
   */
  private double edgeToEdgePenalty;
  /**
   * Single slot holding the penalty of the current cell's border interval; written in b only when
   * the routing type is not BENDING.
   */
  private double[] borderPenalties;
  private double[] previousCellPenalties;
  private double[] currentCellPenalties;
  private boolean[] straightIntervalFlags;
  /**
   * Index of the next interval whose penalties calculateCosts reads; b resets it to 0.
   */
  private int costIndex;
  private double[] straightPenalties;
  private ArrayList candidateIntervals;
  /**
   * Maps positions in candidateIntervals back to interval indices so computeStraightPenalties can
   * store results at the right place.
   */
  private int[] candidateIndices;
  /**
   * Has one slot more than the interval arrays, because the enter interval is placed after all
   * candidate intervals.
   */
  private double[] accumulatedCosts;
  private double[] previousCosts;
  /**
   * When false, b passes no shared interval lists to computeCellPenalties, and
   * calculateHeuristicCosts records nothing on the entrances.
   */
  private boolean checkEdgeCells = true;
  /**
   * Set per edge; when false, b and calculateHeuristicCosts skip all penalty work.
   */
  private boolean penaltyActive;
  private OrthogonalInterval[] borderIntervals;
  private ArrayList uTurnIntervals;
  /**
   * List of reusable interval arrays, indexed by array length; see getIntervalArray.
   */
  private ArrayList intervalCache;

  public boolean getCheckEdgeCells() {
    return checkEdgeCells;
  }

  public void setCheckEdgeCells(boolean value) {
    this.checkEdgeCells = value;
  }

  /**
   * Allocates the work arrays used during the path search.
   */
  protected void initialize(PathSearchConfiguration config) {
    super.initialize(config);
    // The capacity of 15 is only a starting size; b enlarges the arrays when a cell has more
    // intervals.
    straightPenalties = new double[15];
    borderPenalties = new double[1];
    previousCellPenalties = new double[15];
    currentCellPenalties = new double[15];
    straightIntervalFlags = new boolean[15];
    borderIntervals = new OrthogonalInterval[1];
    uTurnIntervals = new ArrayList(15);
    candidateIntervals = new ArrayList(15);
    candidateIndices = new int[15];
    // 15 + 1 leaves room for the enter interval behind up to 15 candidates.
    accumulatedCosts = new double[15 + 1];
    previousCosts = new double[15 + 1];
    intervalCache = new ArrayList(15);
  }

  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    final EdgeLayoutDescriptor globalEdgeInfo = context.getCurrentEdgeLayoutDescriptor();
    edgeToEdgePenalty = globalEdgeInfo.getPenaltySettings().getMinimumEdgeToEdgeDistancePenalty();
    boolean rasterPartitionGridUsed = getConfiguration().getEdgeRouter().getGrid() != null;
    // Needs a positive penalty plus either a positive minimum distance or a grid. For example,
    // penalty 5, distance 0 and no grid leaves the extension inactive.
    penaltyActive = edgeToEdgePenalty > 0 && (globalEdgeInfo.getMinimumEdgeToEdgeDistance() > 0 || rasterPartitionGridUsed);
  }

  protected void cleanUp() {
    // All work arrays become null here, so b fails until initialize allocates them again.
    super.cleanUp();
    this.straightPenalties = null;
    this.borderPenalties = null;
    this.previousCellPenalties = null;
    this.currentCellPenalties = null;
    this.straightIntervalFlags = null;
    this.borderIntervals = null;
    this.uTurnIntervals = null;
    this.candidateIntervals = null;
    this.candidateIndices = null;
    this.accumulatedCosts = null;
    this.previousCosts = null;
    this.intervalCache = null;
  }

  /**
   * Prepares the edge to edge distance penalties for the intervals of the next cell,
   * which are then read by {@link #calculateCosts}.
   */
  void b(CellEntrance nextEntrance,
                             PartitionCell nextCell,
                             OrthogonalInterval[] nextCellIntervals,
                             EdgeCellInfo[] info,
                             double[] estimationTable,
                             double[] routeTable) {
    // Without an enter direction or an active penalty, no penalty arrays are prepared and super.b
    // is not reached.
    if (!penaltyActive || nextEntrance.getEnterDirection() == null) {
      c("min edge dist penalty", 0.0d, false);
      return;
    }
    if (previousCellPenalties.length < nextCellIntervals.length) {
      // Growth adds at least 10 slots. For example, 15-slot arrays and 18 intervals give max(25,
      // 18) = 25. borderPenalties keeps its single slot.
      int newIntervalLength = Math.max(previousCellPenalties.length + 10, nextCellIntervals.length);
      previousCellPenalties = new double[newIntervalLength];
      currentCellPenalties = new double[newIntervalLength];
      straightIntervalFlags = new boolean[newIntervalLength];
      straightPenalties = new double[newIntervalLength];
      candidateIntervals = new ArrayList(newIntervalLength);
      candidateIndices = new int[newIntervalLength];
      accumulatedCosts = new double[newIntervalLength + 1];
      previousCosts = new double[newIntervalLength + 1];
      if (z) {
        Arrays.fill(straightIntervalFlags, false);
      }
    }
    else {
      // Reused flags must be cleared; freshly created boolean arrays already start out all false.
      Arrays.fill(straightIntervalFlags, false);
    }
    List sharedEdgeIntervals = null;
    List previousEdgeIntervals = null;
    if (checkEdgeCells) {
      if (nextEntrance.f != null) {
        // The interval lists are looked up under the entered cell and the next cell in the map
        // that calculateHeuristicCosts filled.
        sharedEdgeIntervals = (List)nextEntrance.f.i.get(nextEntrance.getCell());
        previousEdgeIntervals = (List)nextEntrance.f.i.get(nextCell);
      }
    }
    PartitionCell currentCell = nextEntrance.getCell();
    // The first interval's type stands for the whole entrance when choosing which penalties to
    // prepare.
    RoutingType nextEntranceRoutingType = info[0].getType();
    if (nextEntranceRoutingType == RoutingType.STRAIGHT || nextEntranceRoutingType == RoutingType.STRAIGHT_BENDING) {
      markStraightIntervals(nextEntrance, nextCell, nextCellIntervals, info, straightIntervalFlags);
      computeStraightPenalties(nextEntrance, nextCellIntervals, info, straightIntervalFlags, straightPenalties);
    }
    if (nextEntranceRoutingType != RoutingType.BENDING) {
      // The border penalty is computed before the U_TURN step below, so it uses the list without
      // the enter interval.
      borderIntervals[0] = createCellBorderInterval(currentCell, nextCellIntervals[0].isVertical());
      computeCellPenalties(currentCell, borderIntervals, sharedEdgeIntervals, null, borderPenalties);
    }
    if (nextEntranceRoutingType == RoutingType.U_TURN) {
      uTurnIntervals.clear();
      if (sharedEdgeIntervals != null) {
        uTurnIntervals.addAll(sharedEdgeIntervals);
      }
      // Adding the enter interval makes the list non-empty, so computeCellPenalties takes its
      // list-based branch for U turns.
      uTurnIntervals.add(nextEntrance.getEnterInterval());
      sharedEdgeIntervals = uTurnIntervals;
    }
    computeCellPenalties(currentCell, nextCellIntervals, sharedEdgeIntervals, straightIntervalFlags, previousCellPenalties);
    computeCellPenalties(nextCell, nextCellIntervals, previousEdgeIntervals, straightIntervalFlags, currentCellPenalties);
    // calculateCosts advances this index on every call, so it must start at 0 before super.b runs.
    costIndex = 0;
    super.b(nextEntrance, nextCell, nextCellIntervals, info, estimationTable, routeTable);
  }

  /**
   * Flags the intervals for which the lookups on the data of the current edge,
   * between the entered cell and the next cell, return a non-empty result.
   * Flagged intervals get no straight penalty.
   */
  private void markStraightIntervals(CellEntrance nextEntrance, PartitionCell nextCell, OrthogonalInterval[] nextCellIntervals, EdgeCellInfo[] info, boolean[] results) {
    // Two passes follow: the first only when d() is false, covering STRAIGHT intervals and the
    // true variant of the port candidates; the second covers every interval and the false variant.
    EdgePortCandidates portCandidates = getConfiguration().getState(getContext().getCurrentEdge());
    if (!nextEntrance.d()) {
      if (portCandidates.getSpecifiedCandidates(true).size() > 0) {
        for (int i = 0; i < nextCellIntervals.length; i++) {
          if ((byte)info[i].getType().value() == (byte)RoutingType.STRAIGHT.value()) {
            List blockerCellData = EdgePortCandidates.getFixedCandidates(portCandidates.getCandidates(nextEntrance.getCell(),
              nextCell, nextCellIntervals[i], true));
            // Plain assignment here is fine because b cleared the flags beforehand; the second
            // pass ORs onto them.
            results[i] = blockerCellData.size() > 0;
          }
          if (z) {
            break;
          }
        }
      }
    }
    if (portCandidates.getSpecifiedCandidates(false).size() > 0) {
      for (int i = 0; i < nextCellIntervals.length; i++) {
        List blockerCellData = EdgePortCandidates.getFixedCandidates(portCandidates.getCandidates(nextEntrance.getCell(),
          nextCell, nextCellIntervals[i], false));
        // OR keeps a flag already set by the first pass.
        results[i] |= blockerCellData.size() > 0;
        if (z) {
          break;
        }
      }
    }
  }

  /**
   * Calculates the penalties of the unflagged straight intervals that are shorter than
   * the enter interval. The cell penalties along the preceding straight segment are
   * accumulated relative to the penalty of the enter interval.
   * @param currentEntrance the current start entrance which is to be expanded
   * @param penaltyFlags marks the intervals that are left out
   */
  private void computeStraightPenalties(CellEntrance currentEntrance, OrthogonalInterval[] currentCellIntervals, EdgeCellInfo[] info, boolean[] penaltyFlags, double[] penalties) {
    candidateIntervals.clear();
    // Intervals that are not candidates keep a straight penalty of 0.
    Arrays.fill(penalties, 0.0d);
    // only consider straight intervals that are shorter than the enter interval
    double advanceDirectionPenalized = currentEntrance.getEnterInterval().getSize();
    for (int i = 0; i < currentCellIntervals.length; i++) {
      if ((byte)info[i].getType().value() == (byte)RoutingType.STRAIGHT.value()
          && advanceDirectionPenalized > currentCellIntervals[i].getSize() && !penaltyFlags[i]) {
        candidateIndices[candidateIntervals.size()] = i;
        candidateIntervals.add(currentCellIntervals[i]);
      }
      if (z) {
        break;
      }
    }
    if (candidateIntervals.isEmpty()) {
      return;
    }
    int candidateCount = candidateIntervals.size();
    // Number of slots in the interval array: all candidates plus the enter interval at index
    // candidateCount.
    int advanceIdx = candidateCount + 1;
    Arrays.fill(accumulatedCosts, 0.0d);
    // The cached array may hold old entries, but slots 0 to candidateCount are all overwritten
    // below.
    OrthogonalInterval[] intervals = getIntervalArray(advanceIdx);
    for (int i = 0; i < candidateCount; i++) {
      intervals[i] = (OrthogonalInterval)candidateIntervals.get(i);
      if (z) {
        break;
      }
    }
    intervals[candidateCount] = currentEntrance.getEnterInterval();
    // walk back along the straight segment and sum up the penalties of the passed cells
    CellEntrance lastEntrance = currentEntrance;
    EdgeCellInfo lastInfo = lastEntrance.getPreviousEdgeCellInfo();
    // The first preceding cell is always processed; the walk continues only while the cell just
    // processed was entered straight, so it stops after the first non-STRAIGHT cell.
    while (lastInfo != null) {
      Arrays.fill(previousCosts, 0.0d);
      computeCellPenalties(lastInfo.getCell(), intervals, lastEntrance.e, null, previousCosts);
      double advancePenalty = previousCosts[candidateCount];
      for (int i = 0; i < advanceIdx; i++) {
        // Each cell contributes its candidate penalty minus the enter interval's penalty. For
        // example, 10 against 0 adds 10, while 0 against 10 adds -10, so results may be negative.
        accumulatedCosts[i] -= advancePenalty;
        accumulatedCosts[i] += previousCosts[i];
        if (z) {
          break;
        }
      }
      if ((byte)lastInfo.getType().value() == (byte)RoutingType.STRAIGHT.value()) {
        lastEntrance = lastEntrance.getPreviousEntrance();
        lastInfo = lastEntrance.getPreviousEdgeCellInfo();
      }
      else {
        break;
      }
      if (z) {
        break;
      }
    }
    for (int i = 0; i < candidateCount; i++) {
      penalties[candidateIndices[i]] = accumulatedCosts[i];
      if (z) {
        break;
      }
    }
  }

  /**
   * Computes the edge to edge distance penalty for the next interval from the
   * penalties prepared for the current cells and the routing type.
   */
  protected double calculateCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval nextCellInterval, EdgeCellInfo info, double currentTotalPenalty) {
    // The post-increment ties each call to the next interval in order, so calls must follow the
    // interval order that b prepared.
    int currentIndex = costIndex++;
    double nextTotalPenalty = currentCellPenalties[currentIndex];
    // already above the given penalty, the other penalties are not added
    if (nextTotalPenalty > currentTotalPenalty) {
      b("min edge dist penalty", nextTotalPenalty, false);
      return nextTotalPenalty;
    }
    RoutingType nextEntranceRoutingType = info.getType();
    switch (nextEntranceRoutingType) {
      case U_TURN:
      case BENDING:
        // BENDING adds only the previous-cell penalty; U_TURN adds the border penalty as well.
        nextTotalPenalty += previousCellPenalties[currentIndex];
        if (nextEntranceRoutingType == RoutingType.U_TURN) {
          nextTotalPenalty += borderPenalties[0];
          break;
        }
        break;
      case STRAIGHT_BENDING:
        nextTotalPenalty = nextTotalPenalty + previousCellPenalties[currentIndex] + borderPenalties[0];
        break;
      // STRAIGHT uses the value from computeStraightPenalties, which may be negative.
      case STRAIGHT:
        nextTotalPenalty += straightPenalties[currentIndex];
        break;
    }
    b("min edge dist penalty", nextTotalPenalty, false);
    return nextTotalPenalty;
  }

  /**
   * Intervals that the cell's tracker flags cost 0, and all others cost the full penalty. For
   * example, a penalty of 10 and flags {true, false} give {0, 10}. A non-empty preferred list
   * replaces the flag array as the input; results must be at least as long as intervals.
   */
  protected void computeCellPenalties(PartitionCell cellData, OrthogonalInterval[] intervals, List<Object> preferredIntervals, boolean[] preferredIntervalsFlags, double[] results) {
    CellIntervalTracker cellIntervalTracker = cellData.getOwner();
    boolean[] penaltyCells;
    if (preferredIntervals == null || preferredIntervals.isEmpty()) {
      penaltyCells = cellIntervalTracker.computeBlockedFlags(intervals, preferredIntervalsFlags);
    }
    else {
      penaltyCells = cellIntervalTracker.computeBlockedFlagsFromList(intervals, preferredIntervals);
    }
    for (int i = 0; i < intervals.length; i++) {
      results[i] = penaltyCells[i] ? 0.0d : edgeToEdgePenalty;
      if (z) {
        break;
      }
    }
  }

  protected double calculateHeuristicCosts(CellEntrance nextEntrance) {
    // Always returns 0; the method is used only to record interval data on the entrance for later
    // calls of b.
    if (penaltyActive && checkEdgeCells) {
      if (nextEntrance.getPreviousEdgeCellInfo() != null) {
        byte previousRoutingType = (byte)nextEntrance.getPreviousEdgeCellInfo().getType().value();
        if (previousRoutingType == (byte)RoutingType.STRAIGHT.value() || previousRoutingType == (byte)RoutingType.STRAIGHT_BENDING.value()) {
          // After a straight or straight-bending step the entrance shares its predecessor's map
          // holder, and only its own interval list is rebuilt.
          nextEntrance.f = nextEntrance.getPreviousEntrance().f;
          nextEntrance.e = collectEntranceIntervals(nextEntrance.getPreviousEdgeCellInfo(), nextEntrance.f);
          return 0.0d;
        }
        CellEntrance sharedEdgePortSource = nextEntrance.getPreviousEntrance().f;
        if (sharedEdgePortSource != null) {
          // Any other step copies the holder's map into a new map, so later additions do not
          // change the predecessor's map.
          nextEntrance.i = new HashMap(sharedEdgePortSource.i);
        }
        else {
          nextEntrance.i = new HashMap();
        }
        nextEntrance.f = nextEntrance;
        CellEntrance trace = nextEntrance.getPreviousEntrance();
        // Walks back to the old holder and stores each passed entrance's list under the cell it
        // came from; it also stops at an entrance without previous cell info.
        while (trace != sharedEdgePortSource) {
          EdgeCellInfo cellInfo = trace.getPreviousEdgeCellInfo();
          if (z || cellInfo == null) {
            break;
          }
          nextEntrance.i.put(trace.getPreviousEdgeCellInfo().getCell(), trace.e);
          trace = trace.getPreviousEntrance();
          if (z) {
            break;
          }
        }
        nextEntrance.e = collectEntranceIntervals(nextEntrance.getPreviousEdgeCellInfo(), sharedEdgePortSource);
        // The entrance's own list is stored under the cell it was entered from, so b can find it
        // under that cell.
        nextEntrance.i.put(nextEntrance.getPreviousEdgeCellInfo().getCell(), nextEntrance.e);
      }
    }
    return 0.0d;
  }

  private ArrayList collectEntranceIntervals(EdgeCellInfo edgeCellInfo, CellEntrance sharedEdgePortSource) {
    byte currentRoutingType = (byte)edgeCellInfo.getType().value();
    ArrayList previousIntervals = null;
    if (sharedEdgePortSource != null) {
      previousIntervals = (ArrayList)sharedEdgePortSource.i.get(edgeCellInfo.getCell());
    }
    int previousIntervalCount = previousIntervals != null ? previousIntervals.size() : 0;
    // STRAIGHT adds only the enter interval; other types reserve room for three. BENDING adds
    // enter and exit, and U_TURN or STRAIGHT_BENDING also add the border interval.
    int nextIntervalCnt = currentRoutingType == (byte)RoutingType.STRAIGHT.value() ? 1 : 3;
    ArrayList nextIntervals = new ArrayList(previousIntervalCount + nextIntervalCnt);
    if (previousIntervals != null) {
      for (int i = 0; i < previousIntervals.size(); i++) {
        nextIntervals.add(previousIntervals.get(i));
        if (z) {
          break;
        }
      }
    }
    nextIntervals.add(edgeCellInfo.getEnterInterval());
    if (currentRoutingType != (byte)RoutingType.STRAIGHT.value()) {
      nextIntervals.add(edgeCellInfo.getExitInterval());
      if (currentRoutingType != (byte)RoutingType.BENDING.value()) {
        OrthogonalInterval currentCellBorderInterval = createCellBorderInterval(edgeCellInfo.getCell(), edgeCellInfo.getEnterInterval().isVertical());
        nextIntervals.add(currentCellBorderInterval);
      }
    }
    return nextIntervals;
  }

  /**
   * Removes the additional data stored at the entrances of the finalized paths.
   */
  protected void finalizeEdges(PathSearchContext context) {
    IEdgeCursor edges = context.getEdges();
    while (edges.ok()) {
      Path currentPath = context.getPathSearch().getFinalizedPath(edges.edge());
      if (currentPath != null) {
        ArrayList entrances = currentPath.getEntrances();
        for (int i = 0; i < entrances.size(); i++) {
          CellEntrance entrance = (CellEntrance)entrances.get(i);
          // Clearing these fields on finalized paths releases the maps and lists built in
          // calculateHeuristicCosts.
          entrance.i = null;
          entrance.e = null;
          entrance.f = null;
          if (z) {
            break;
          }
        }
      }
      edges.next();
      if (z) {
        break;
      }
    }
  }

  private OrthogonalInterval createCellBorderInterval(PartitionCell cell, boolean currentEntranceVertical) {
    // Vertical entrance intervals take the NORTH border, all others the WEST border.
    PartitionCell.PartitionCellBorder currentCellBorder = currentEntranceVertical ? PartitionCell.PartitionCellBorder.NORTH : PartitionCell.PartitionCellBorder.WEST;
    return cell.createBorderInterval(currentCellBorder);
  }

  /**
   * Returns a cached array of the given length, creating it on first use.
   */
  private OrthogonalInterval[] getIntervalArray(int intervalCount) {
    // Pads the cache with nulls so that index intervalCount exists. For example, length 3 on an
    // empty cache adds four nulls (indices 0 to 3).
    for (int i = intervalCache.size(); i <= intervalCount; i++) {
      this.intervalCache.add(null);
      if (z) {
        break;
      }
    }
    OrthogonalInterval[] currentArray = (OrthogonalInterval[])this.intervalCache.get(intervalCount);
    if (currentArray == null) {
      currentArray = new OrthogonalInterval[intervalCount];
      this.intervalCache.set(intervalCount, currentArray);
    }
    return currentArray;
  }
}
