/*
 * Tracks the segments that edges occupy inside one partition cell and answers whether orthogonal
 * query intervals are blocked there. Edges register through EdgeCellRegistration, which puts each
 * segment's location range into one of two sorted entry lists and widens the per-side extremes,
 * marking neighbouring trackers dirty when an extreme reaches past this cell. Before a query,
 * dirty sides are resolved against the neighbours' extremes to narrow cellBounds, and any stale
 * cached interval list is dropped. The entries are then spread across the cell range by
 * layoutSegments, and the places where they cannot keep the margin apart are merged into sorted
 * intervals that isIntervalBlocked scans.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of the segment coordinates for grid cell segments.
 */
class CellIntervalTracker {

  /**
   * The cell this tracker belongs to; its neighbours are reached through its partition, and their
   * trackers through getOwner().
   */
  private final PartitionCell partitionCell;
  private final Grid grid;

  /**
   * Holds EdgeCellInfo objects in registration order; null until the first registration.
   */
  private YList edgeCellInfos;
  /**
   * Entries for non-vertical segments, kept sorted by insertSorted; feeds horizontalIntervals and
   * the TOP/BOTTOM extremes.
   */
  private YList verticalEntries;
  /**
   * Entries for vertical segments, kept sorted by insertSorted; feeds verticalIntervals and the
   * LEFT/RIGHT extremes.
   */
  private YList horizontalEntries;
  /**
   * Minimum distance kept around segments; with a grid it is rounded up to whole grid steps.
   */
  private double margin;
  /**
   * Cached merged intervals along x built from horizontalEntries; null means it must be rebuilt
   * before the next x query.
   */
  private List<Object> verticalIntervals;
  private List<Object> horizontalIntervals;

  /**
   * Side indices used for extremes, cellBounds, dirty and neighborsBySide; opposite sides differ
   * by 2.
   */
  private static final int LEFT = 0;
  private static final int TOP = 1;
  private static final int RIGHT = 2;
  private static final int BOTTOM = 3;
  /**
   * Per side, how far segments plus margin reach: LEFT/TOP hold the largest reach and RIGHT/BOTTOM
   * the smallest, starting at the sentinels so that no neighbour is narrowed.
   */
  private double[] extremes;
  /**
   * Effective cell bounds used to clip queries; they start at the partition cell bounds and can be
   * pulled inward by neighbours' extremes.
   */
  private double[] cellBounds;
  /**
   * Set by a neighbour's markDirty when that neighbour's extreme on this side moved; cleared in
   * applyDirtyBound once the bound changes.
   */
  private boolean[] dirty;
  private ArrayList[] neighborsBySide;

  CellIntervalTracker(PartitionCell partitionCell, double spacing, Grid grid) {
    this.partitionCell = partitionCell;
    this.grid = grid;
    // Example: grid spacing 10 and spacing 15 give ceil(1.5) = 2 steps, so the margin is 20.
    this.margin = grid == null ? spacing : grid.getSpacing() * Math.ceil(spacing / grid.getSpacing());
    this.extremes = new double[] {
            -Double.MAX_VALUE,
            -Double.MAX_VALUE,
            Double.MAX_VALUE,
            Double.MAX_VALUE
    };
    this.cellBounds = new double[] {
            partitionCell.getMinX(),
            partitionCell.getMinY(),
            partitionCell.getMaxX(),
            partitionCell.getMaxY()
    };
    this.dirty = new boolean[4];
  }

  final YList getVerticalEntries() {
    if (verticalEntries == null) {
      verticalEntries = new YList();
    }
    return verticalEntries;
  }

  final YList getHorizontalEntries() {
    if (horizontalEntries == null) {
      horizontalEntries = new YList();
    }
    return horizontalEntries;
  }

  /**
   * Example: LEFT (0) maps to RIGHT (2), and BOTTOM (3) maps to TOP (1).
   */
  private static int oppositeSide(int side) {
    return (side + 2) % 4;
  }

  private static boolean isMinSide(int side) {
    return side <= TOP;
  }

  private static boolean isHorizontalSide(int side) {
    return side == TOP || side == BOTTOM;
  }

  /**
   * Computed once and cached: cells found in the bounds grown by margin are sorted by the side
   * they lie beyond, and a diagonal cell lands in two lists.
   */
  private ArrayList[] getNeighborsBySide() {
    if (neighborsBySide == null) {
      neighborsBySide = new ArrayList[4];

      YRectangle bounds = new YRectangle(partitionCell.getMinX() - margin,
              partitionCell.getMinY() - margin,
              partitionCell.getWidth() + 2 * margin,
              partitionCell.getHeight() + 2 * margin);

      for (Iterator it = partitionCell.getPartition().getCells(bounds).iterator(); it.hasNext(); ) {
        PartitionCell cell = (PartitionCell) it.next();
        if (partitionCell != cell) {
          if (partitionCell.getMinX() >= cell.getMaxX()) {
            addNeighbor(cell, LEFT);
          }
          if (partitionCell.getMaxX() <= cell.getMinX()) {
            addNeighbor(cell, RIGHT);
          }
          if (partitionCell.getMinY() >= cell.getMaxY()) {
            addNeighbor(cell, TOP);
          }
          if (partitionCell.getMaxY() <= cell.getMinY()) {
            addNeighbor(cell, BOTTOM);
          }
        }
      }
    }

    return neighborsBySide;
  }

  /**
   * Side lists are created on demand, so a side with no neighbour stays null and callers must
   * check for that.
   */
  private void addNeighbor(PartitionCell cell, int side) {
    ArrayList list = neighborsBySide[side];
    if (list == null) {
      neighborsBySide[side] = list = new ArrayList(3);
    }
    list.add(cell);
  }

  private double getSideCoordinate(PartitionCell cell, int side) {
    switch (side) {
      case LEFT:
        return cell.getMinX();
      case TOP:
        return cell.getMinY();
      case RIGHT:
        return cell.getMaxX();
      default: // BOTTOM
        return cell.getMaxY();
    }
  }

  public YList getEdgeCellInfos() {
    return edgeCellInfos;
  }

  /**
   * Index 0 decides the orientation for every query, so the array must be non-empty and uniform; a
   * non-vertical query is tested against the x intervals built from vertical segments.
   */
  public boolean[] computeBlockedFlags(OrthogonalInterval[] queries, boolean[] gridSegment) {
    boolean[] blocked = new boolean[queries.length];

    boolean query_x = !queries[0].isVertical();
    // Resolves dirty sides first, because a changed bound drops the cache and forces the rebuild
    // below over the new range.
    clearIntervals(query_x);

    if (query_x && verticalIntervals == null) {
      updateIntervals(new Interval(cellBounds[LEFT], cellBounds[RIGHT]), true);
    }
    if (!query_x && horizontalIntervals == null) {
      updateIntervals(new Interval(cellBounds[TOP], cellBounds[BOTTOM]), false);
    }

    for (int i = 0; i < queries.length; i++) {
      List list = query_x ? verticalIntervals : horizontalIntervals;
      // A flagged query is taken as already on the grid and is not snapped again.
      boolean gridSegmentQuery = gridSegment != null && gridSegment[i];
      blocked[i] = isIntervalBlocked(queries[i], list, gridSegmentQuery);
    }

    return blocked;
  }

  /**
   * Here orientation comes from isVertical itself: a vertical query is compared with
   * verticalEntries plus the extra intervals of the same orientation.
   */
  public boolean[] computeBlockedFlagsFromList(OrthogonalInterval[] queries, List<Object> extraIntervals) {
    boolean query_x = queries[0].isVertical();

    // first, add the extra edges temporarily to the interval list
    YList intervals = query_x ? verticalEntries : horizontalEntries;
    // The entries are copied so that extra intervals never go into the tracker's own lists; the
    // merged result is not cached.
    YList temporaryIntervals = intervals == null ? new YList() : new YList(intervals);
    for (Iterator it = extraIntervals.iterator(); it.hasNext(); ) {
      OrthogonalInterval oi = (OrthogonalInterval) it.next();
      if (oi.isVertical() == query_x) {
        insertSorted(new IntervalEntry(oi, grid), temporaryIntervals);
      }
    }

    // compute the merged interval list including the extra intervals
    clearIntervals(!query_x);
    List merged = mergeIntervals(query_x ? new Interval(cellBounds[TOP], cellBounds[BOTTOM]) :
            new Interval(cellBounds[LEFT], cellBounds[RIGHT]),
            temporaryIntervals, !query_x);

    // finally, compute all query flags
    boolean[] blocked = new boolean[queries.length];
    for (int i = 0; i < queries.length; i++) {
      blocked[i] = isIntervalBlocked(queries[i], merged, false);
    }

    return blocked;
  }

  /**
   * Checks if the given interval can be routed in the partition cell.
   *
   * @param oi           The interval to check.
   * @param segments The existing segments.
   * @return <code>true</code> if the segment can be routed, <code>false</code> otherwise.
   */
  private boolean isIntervalBlocked(OrthogonalInterval oi, List<Object> segments,
                                    boolean gridLayouted) {
    boolean query_x = !oi.isVertical();
    Interval range = oi.getRange();
    if (grid != null && !gridLayouted) {
      range = grid.snapToGrid(range, query_x);
    }
    if (range == null) {
      return false;
    }
    double from = range.getMin();
    double to = range.getMax();

    // clip query
    from = Math.max(from, query_x ? cellBounds[LEFT] : cellBounds[TOP]);
    to = Math.min(to, query_x ? cellBounds[RIGHT] : cellBounds[BOTTOM]);
    if (from > to) {
      return false;
    }

    // scan all intervals for blockers
    for (Interval segment : (List<Interval>) (List) segments) {
      if (segment.getMax() > from) {
        // the first interval reaching beyond the start decides:
        // it blocks only if it strictly contains the query
        return !(segment.getMin() < from && segment.getMax() > to);
      }
    }
    return true;
  }

  /**
   * Only the two bounds on the requested axis are resolved; the cached list for that axis is
   * discarded when one of them changed.
   */
  private void clearIntervals(boolean dependency_x) {
    if (dependency_x) {
      if (applyDirtyBound(LEFT) || applyDirtyBound(RIGHT)) {
        verticalIntervals = null;
      }
    } else {
      if (applyDirtyBound(TOP) || applyDirtyBound(BOTTOM)) {
        horizontalIntervals = null;
      }
    }
  }

  /**
   * The new bound starts from the partition cell side and is pushed inward by each neighbour's
   * extreme on the same side. Example: minX 100 and a left neighbour whose LEFT extreme is 112
   * give 112.
   */
  private boolean applyDirtyBound(int side) {
    if (!dirty[side]) {
      return false;
    }

    double bound = getSideCoordinate(partitionCell, side);
    ArrayList neighbours = getNeighborsBySide()[side];
    if (neighbours != null) {
      for (int i = 0; i < neighbours.size(); i++) {
        PartitionCell neighbor = (PartitionCell) neighbours.get(i);
        CellIntervalTracker neighborTracker = neighbor.getOwner();
        double neighborBound = neighborTracker.extremes[side];
        if (isMinSide(side)) {
          //noinspection ConstantConditions
          bound = Math.max(bound, neighborBound);
        } else {
          bound = Math.min(bound, neighborBound);
        }
      }
    }

    if (cellBounds[side] != bound) {
      cellBounds[side] = bound;
      dirty[side] = false;
      return true;
    }

    return false;
  }

  /**
   * The cell registration is also recorded per edge, so the graph's edge map lists every tracker
   * the edge touches.
   */
  public void addEdgeCellInfo(EdgeCellInfo info) {
    EdgeCellRegistration creg = new EdgeCellRegistration(this, info);
    creg.register();
    registerEdge(creg, info.getEdge());
  }

  private static void registerEdge(EdgeCellRegistration reg, Edge edge) {
    // Requires the graph to provide an IEdgeMap under REGISTERED_EDGE_INFO_DPKEY; each edge's list
    // is created on first use.
    IEdgeMap edgesToCellInfo =
            (IEdgeMap) edge.getGraph().getDataProvider(EdgeRouter.REGISTERED_EDGE_INFO_DPKEY);
    ArrayList list = (ArrayList) edgesToCellInfo.get(edge);
    if (list == null) {
      list = new ArrayList(5);
      edgesToCellInfo.set(edge, list);
    }
    list.add(reg);
  }

  /**
   * Orders entries by range max and then by range min; an equal range goes after the ones already
   * present, so ties keep insertion order. Returns the cell so that registrations can remove it
   * later.
   */
  final ListCell insertSorted(IntervalEntry entry, YList intervals) {
    Interval toInsert = entry.range;
    double insertFrom = toInsert.getMin();
    double insertTo = toInsert.getMax();

    ListCell lc = intervals.firstCell();
    Interval next = lc != null ? ((IntervalEntry) lc.getInfo()).range : null;
    while (next != null && (next.getMax() < insertTo || next.getMax() == insertTo && next.getMin() <= insertFrom)) {
      lc = lc.succ();
      next = lc != null ? ((IntervalEntry) lc.getInfo()).range : null;
    }
    if (lc != null) {
      return intervals.insertBefore(entry, lc);
    } else {
      return intervals.addLast(entry);
    }
  }

  /**
   * TOP/BOTTOM read verticalEntries and LEFT/RIGHT read horizontalEntries; a min side gives the
   * smallest range min and a max side the largest range max. With no entries the sentinel comes
   * back unchanged.
   */
  final double getExtreme(int side) {
    boolean horizontal = isHorizontalSide(side);
    boolean min = isMinSide(side);
    double extreme = min ? Double.MAX_VALUE : -Double.MAX_VALUE;

    YList list = horizontal ? verticalEntries : horizontalEntries;

    if (list != null) {
      for (Iterator it = list.iterator(); it.hasNext(); ) {
        IntervalEntry entry = (IntervalEntry) it.next();
        if (min) {
          //noinspection ConstantConditions
          extreme = Math.min(extreme, entry.range.getMin());
        } else {
          extreme = Math.max(extreme, entry.range.getMax());
        }
      }
    }

    return extreme;
  }

  /**
   * In non-strict mode an extreme can only grow outward (larger for LEFT/TOP, smaller for
   * RIGHT/BOTTOM); strict mode accepts any change, which lets unregister shrink it.
   */
  final void updateExtreme(int side, double value, boolean strict) {
    double oldValue = extremes[side];
    boolean update = strict ? value != oldValue : isMinSide(side) ? value > oldValue : value < oldValue;
    if (update) {
      extremes[side] = value;

      // possibly update neighbors
      double currentBound = getSideCoordinate(partitionCell, oppositeSide(side));
      int sign = isMinSide(side) ? 1 : -1;
      // Neighbours are notified only if the old or new reach crosses the opposite edge of this
      // cell. Example for LEFT: maxX 200 and a new extreme of 210 mark the right neighbours dirty.
      if (sign * currentBound < sign * oldValue || sign * currentBound < sign * value) {
        markDirty(side);
      }
    }
  }

  /**
   * A change on one side concerns the neighbours lying beyond the opposite edge, and their flag
   * for the same side is set.
   */
  private void markDirty(int side) {
    ArrayList neighbours = getNeighborsBySide()[oppositeSide(side)];
    if (neighbours != null) {
      for (int i = 0; i < neighbours.size(); i++) {
        PartitionCell neighbor = (PartitionCell) neighbours.get(i);
        neighbor.getOwner().dirty[side] = true;
      }
    }
  }

  private void updateIntervals(Interval queryRange, boolean query_x) {
    List computedIntervals = mergeIntervals(queryRange, query_x ? horizontalEntries : verticalEntries, query_x);
    if (query_x) {
      verticalIntervals = computedIntervals;
    } else {
      horizontalIntervals = computedIntervals;
    }
  }

  /**
   * Returns an empty list when there are no entries, and a single margin-widened interval when no
   * grid position fits in the range. Otherwise, each entry whose assigned room end - start is
   * below 2 * margin adds [end - margin, start + margin], fused with any overlapping intervals so
   * that the result stays sorted and free of overlaps.
   */
  private List<Object> mergeIntervals(Interval queryRange, List<Object> intervals, boolean query_x) {
    if (intervals == null || intervals.isEmpty()) {
      return Collections.emptyList();
    }

    YList merged = new YList();

    Interval clipped = grid != null ? grid.snapToGrid(queryRange, query_x) : queryRange;
    if (clipped == null) {
      // no grid position inside
      merged.add(new Interval(queryRange.getMin() - margin, queryRange.getMax() + margin));
      return merged;
    }

    // initially assign grid-snapped positions limiting overlap to the range
    layoutSegments(intervals, clipped, query_x);

    for (Iterator it = intervals.iterator(); it.hasNext(); ) {
      IntervalEntry ie = (IntervalEntry) it.next();
      // Example: margin 10, start 30, end 45 give 15 < 20, which adds [35, 40].
      if (ie.end - ie.start < 2 * margin) {
        double from = ie.end - margin;
        double to = ie.start + margin;
        ListCell anchor = null;

        for (ListCell ulc = merged.firstCell(); ulc != null; ) {
          Interval union = (Interval) ulc.getInfo();
          // Lists are sorted, so the first interval at or beyond to marks the insertion point;
          // intervals that only touch are not fused.
          if (union.getMin() >= to) {
            anchor = ulc;
            break;
          }
          if (union.getMax() <= from) {
            // free location below, continue...
            ulc = ulc.succ();
          } else {
            // colliding, merge...
            from = Math.min(from, union.getMin());
            to = Math.max(to, union.getMax());

            // remove and continue with explicit successor
            ListCell next = ulc.succ();
            merged.removeCell(ulc);
            ulc = next;
          }
        }

        // found a position satisfying min dist
        Interval dist = new Interval(from, to);
        if (anchor != null) {
          merged.insertBefore(dist, anchor);
        } else {
          merged.addLast(dist);
        }
      }
    }

    return merged;
  }

  /**
   * Two greedy sweeps assign positions: start packs entries upward from the range min with margin
   * steps, and end packs them downward from the range max. Example without a grid: margin 10,
   * range [0, 100], entries [5, 50] and [8, 60] give starts 5 and 15 and ends 60 and 50.
   */
  private void layoutSegments(List<Object> intervals, Interval queryRange, boolean query_x) {
    // lower entries from left to center
    YList centerEntries = new YList(intervals);
    double from = queryRange.getMin();
    for (; ; ) {
      if (centerEntries.isEmpty()) {
        // The left sweep used up the copy, so a fresh copy is made for the right sweep.
        centerEntries = new YList(intervals);
        break;
      }
      IntervalEntry ie = removeLowestEntry(centerEntries, from);
      from = Math.max(from, ie.range.getMin());
      ie.start = from;
      from = from + margin;
      from = ceilToGrid(from, query_x);
    }

    // lower entries from right to center
    double to = queryRange.getMax();
    while (!centerEntries.isEmpty()) {
      IntervalEntry ie = removeHighestEntry(centerEntries, to);
      to = Math.min(to, ie.range.getMax());
      ie.end = to;
      to = to - margin;
      to = floorToGrid(to, query_x);
    }
  }

  /**
   * Returns the first entry whose min is at or below border and whose min beats every entry before
   * it; failing that, returns the entry with the smallest min. Callers pass a non-empty list.
   */
  private IntervalEntry removeLowestEntry(YList centerEntries, double border) {
    double best = Double.MAX_VALUE;
    ListCell bestCell = null;

    for (ListCell candidate = centerEntries.firstCell(); candidate != null; candidate = candidate.succ()) {
      IntervalEntry ie = (IntervalEntry) candidate.getInfo();
      //noinspection ConstantConditions
      if (ie.range.getMin() < best) {
        bestCell = candidate;
        best = ie.range.getMin();
        if (best <= border) {
          return (IntervalEntry) centerEntries.removeCell(bestCell);
        }
      }
    }

    return (IntervalEntry) centerEntries.removeCell(bestCell);
  }


  /**
   * Mirror of removeLowestEntry: it scans from the tail and takes the first entry with a record
   * max at or above border, or else the highest max.
   */
  private IntervalEntry removeHighestEntry(YList centerEntries, double border) {
    double best = -Double.MAX_VALUE;
    ListCell bestCell = null;

    for (ListCell candidate = centerEntries.lastCell(); candidate != null; candidate = candidate.pred()) {
      IntervalEntry ie = (IntervalEntry) candidate.getInfo();
      //noinspection ConstantConditions
      if (ie.range.getMax() > best) {
        bestCell = candidate;
        best = ie.range.getMax();
        if (best >= border) {
          return (IntervalEntry) centerEntries.removeCell(bestCell);
        }
      }
    }

    return (IntervalEntry) centerEntries.removeCell(bestCell);
  }

  /**
   * Example: origin 5, spacing 10 and pos 17 give ceil(1.2) = 2, so the result is 25.
   */
  private double ceilToGrid(double pos, boolean query_x) {
    if (grid != null) {
      double origin = query_x ? grid.getOriginX() : grid.getOriginY();
      return Math.ceil((pos - origin) / grid.getSpacing()) * grid.getSpacing() + origin;
    }
    return pos;
  }

  private double floorToGrid(double pos, boolean query_x) {
    if (grid != null) {
      double origin = query_x ? grid.getOriginX() : grid.getOriginY();
      return Math.floor((pos - origin) / grid.getSpacing()) * grid.getSpacing() + origin;
    }
    return pos;
  }

  /**
   * One occupied range, shared by count registrations; start and end are overwritten by each
   * layoutSegments run.
   */
  static class IntervalEntry {
    final Interval range;

    double start;
    double end;
    int count;
    SegmentGroup segmentGroup;

    IntervalEntry(CellSegmentInfo csi, Grid grid) {
      // The range is snapped only when the grid reports that it can be snapped; otherwise the raw
      // location range is kept.
      range = grid != null && grid.canSnapToGrid(csi.getLocationRange(), csi.isVertical()) ?
              grid.snapToGrid(csi.getLocationRange(), csi.isVertical()) : csi.getLocationRange();
      count = 1;
    }

    IntervalEntry(OrthogonalInterval query, Grid grid) {
      Interval interval = query.getRange();
      range = grid != null && grid.canSnapToGrid(interval, !query.isVertical()) ?
              grid.snapToGrid(interval, !query.isVertical()) : interval;
      count = 1;
    }
  }

  /**
   * Links one EdgeCellInfo to one tracker and keeps the list cells it created, so the registration
   * can be undone.
   */
  static class EdgeCellRegistration {
    EdgeCellRegistration(CellIntervalTracker owner, EdgeCellInfo info) {
      this.owner = owner;
      this.info = info;
    }

    private final EdgeCellInfo info;
    private final CellIntervalTracker owner;

    private ListCell cell;
    /**
     * Holds one ListCell per cell segment info in the same order as getCellSegmentInfos();
     * unregister pairs them by that order.
     */
    private List<Object> entries;

    void register() {
      // Registering again first undoes the earlier registration, so counts and extremes are not
      // applied twice.
      if (cell != null) {
        unregister();
      }

      if (owner.edgeCellInfos == null) {
        owner.edgeCellInfos = new YList();
      }

      YList csis = info.getCellSegmentInfos();

      cell = owner.edgeCellInfos.addLast(info);
      entries = new ArrayList(csis.size());

      for (Iterator it = csis.iterator(); it.hasNext(); ) {
        CellSegmentInfo csi = (CellSegmentInfo) it.next();
        //verticalEntries gets added by csi.isVertical().
        //if csi is vertical already add the opposite site
        YList entrySites = csi.isVertical() ? owner.getHorizontalEntries() :
                owner.getVerticalEntries();
        addSegment(csi, entrySites);
        Interval range = csi.getLocationRange();
        if (csi.isVertical()) {
          // A vertical segment pushes the LEFT reach to its max plus margin and the RIGHT reach to
          // its min minus margin.
          owner.updateExtreme(LEFT, range.getMax() + owner.margin, false);
          owner.updateExtreme(RIGHT, range.getMin() - owner.margin, false);
        } else {
          owner.updateExtreme(TOP, range.getMax() + owner.margin, false);
          owner.updateExtreme(BOTTOM, range.getMin() - owner.margin, false);
        }
        if (csi.isVertical()) {
          // The entry list feeding this cache changed, so the merged intervals must be rebuilt.
          owner.verticalIntervals = null;
        } else {
          owner.horizontalIntervals = null;
        }
      }
    }

    /**
     * An entry with the same segmentGroup object in the list is shared by incrementing its count,
     * and its original range is kept; otherwise a new sorted entry is added.
     */
    private void addSegment(CellSegmentInfo csi, YList intervals) {
      SegmentGroup segmentGroup = csi.getSegmentGroup();

      if (segmentGroup != null) {
        for (ListCell lc = intervals.firstCell(); lc != null; lc = lc.succ()) {
          IntervalEntry ie = (IntervalEntry) lc.getInfo();
          if (ie.segmentGroup == segmentGroup) {
            ie.count++;
            entries.add(lc);
            return;
          }
        }
      }

      IntervalEntry ie = new IntervalEntry(csi, owner.grid);
      ListCell lc = owner.insertSorted(ie, intervals);
      entries.add(lc);
    }

    public Edge getEdge() {
      return info.getEdge();
    }

    public EdgeCellInfo getInfo() {
      return info;
    }

    /**
     * An entry is removed only when its count falls to zero; the two extremes of that axis are
     * then recomputed strictly from the remaining entries, so they can shrink and notify
     * neighbours.
     */
    void unregister() {
      if (cell != null) {
        owner.edgeCellInfos.removeCell(cell);
        cell = null;

        YList csis = info.getCellSegmentInfos();
        Iterator intervalPos = entries.iterator();
        for (ICursor csiCursor = csis.cursor(); csiCursor.ok(); csiCursor.next()) {
          CellSegmentInfo csi = (CellSegmentInfo) csiCursor.current();
          ListCell intervalCell = (ListCell) intervalPos.next();
          IntervalEntry ie = (IntervalEntry) intervalCell.getInfo();
          ie.count = ie.count - 1;
          if (ie.count == 0) {
            if (csi.isVertical()) {
              //vertical entries contain horizontal lines
              owner.horizontalEntries.removeCell(intervalCell);
              owner.verticalIntervals = null;

              // With no entries left, Double.MAX_VALUE minus a small margin rounds back to
              // Double.MAX_VALUE, which restores the initial sentinel.
              double minExtreme = owner.getExtreme(LEFT) - owner.margin;
              owner.updateExtreme(RIGHT, minExtreme, true);
              double maxExtreme = owner.getExtreme(RIGHT) + owner.margin;
              owner.updateExtreme(LEFT, maxExtreme, true);
            } else {
              owner.verticalEntries.removeCell(intervalCell);

              owner.horizontalIntervals = null;
              double minExtreme = owner.getExtreme(TOP) - owner.margin;
              owner.updateExtreme(BOTTOM, minExtreme, true);
              double maxExtreme = owner.getExtreme(BOTTOM) + owner.margin;
              owner.updateExtreme(TOP, maxExtreme, true);
            }
          }
        }
        entries = null;
      }
    }
  }
}
