package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.SkipList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Finds free regions in a graph's layout and creates bus lanes in them.
 */
class BusLaneBuilder {
  
  private static final byte SIDE_ANY = 0;
  private static final byte SIDE_RIGHT = 1;
  private static final byte SIDE_BOTTOM = 2;
  private static final byte SIDE_LEFT = 3;
  private static final byte SIDE_TOP = 4;

  private final double ratio;
  
  private int maxCount;
  private boolean includeAllSides;
  private double minSegmentLength;

  private final BusRouter router;

  private Rectangle2D graphBounds;
  private Rectangle2D expandedBounds;

  BusLaneBuilder(BusRouter router) {
    this.router = router;
    this.ratio = 0.4;//maximum horizontal or vertical movement for bus content is 40%
    this.includeAllSides = false;
  }

  int getMaxCount() {
    return maxCount;
  }

  void setMaxCount(int maxCount) {
    this.maxCount = maxCount;
  }

  double getMinSegmentLength() {
    return minSegmentLength;
  }

  void setMinSegmentLength(double minSegmentLength) {
    this.minSegmentLength = minSegmentLength;
  }

  boolean getIncludeAllSides() {
    return includeAllSides;
  }

  void setIncludeAllSides(boolean includeAllSides) {
    this.includeAllSides = includeAllSides;
  }

  List<Object> createBusLines(LayoutGraph graph, INodeCursor nodeCursor) {
    computeExpandedBounds(graph, nodeCursor);

    // Index 0 is horizontal and index 1 vertical, consistently for regions and segments.
    final boolean[] horizontals = new boolean[] {true, false};
    final List[] regions = {new YList(), new YList()};

    collectFreeRegions(graph, horizontals[0], regions[0]);
    collectFreeRegions(graph, horizontals[1], regions[1]);

    final List[] segments = {new YList(), new YList()};
    addRegionSegments(regions[0], segments[0], horizontals[0], router.isGridRoutingEnabled());
    addRegionSegments(regions[1], segments[1], horizontals[1], router.isGridRoutingEnabled());

    // Both directions get grid-independent segments appended. A direction that already had
    // grid-aligned segments keeps them.
    if (hasEmptyList(segments) && router.isGridRoutingEnabled()) {
      //if no segments could be found, try to add grid independent segments
      addRegionSegments(regions[0], segments[0], horizontals[0], false);
      addRegionSegments(regions[1], segments[1], horizontals[1], false);
    }

    // This 20-unit horizontal lane at the center is marked constructed and uses the expanded
    // bounds as its region.
    if (hasEmptyList(segments)) {
      //there are no free regions: a short lane through the center of the expanded bounds is created
      Segment busSegment = new Segment(
              expandedBounds.getCenterX() - 10, expandedBounds.getCenterY(),
              expandedBounds.getCenterX() + 10, expandedBounds.getCenterY()
      );
      segments[0].add(new RoutedBus(busSegment, true, expandedBounds));
    }

    return pickNonConflicting(graph, segments, nodeCursor);
  }
  
  /**
   * Creates bus lanes from the longest segments of each of the two lists (horizontal and vertical).
   * Of each non-empty list the longest segment is taken; further segments are only taken while they
   * are at least {@link #minSegmentLength} long and {@link #maxCount} is not reached.
   * @param segs list containing segments from two lists: horizontal and vertical
   */
  List<Object> selectSegments(LayoutGraph graph, final List<Object>[] segs) {
    final List<Object> result = new ArrayList<>(2 * maxCount);

    final boolean[] horizontals = new boolean[] {true, false};

    segmentLoop:
    for (int i = 0; i < horizontals.length; i++) {
      final List<Object> segments = segs[i];
      if (!segments.isEmpty()) {
        //sort segments by descending length
        Comparators.sort(segments, new LengthComparator());

        int cnt = 0;
        for (Iterator it = segments.iterator(); it.hasNext(); cnt++) {
          final LineSegment s = (LineSegment) it.next();
          if (Scope.active) continue segmentLoop;
          // The longest segment of a direction is taken regardless of its length.
          if (cnt > 0 && (s.length() < minSegmentLength || cnt >= maxCount)) {
            break;
          }

          YPoint a = s.getFirstEndPoint();
          YPoint b = s.getSecondEndPoint();

          final RoutedBus busLane = new RoutedBus(new Segment(a.getX(), a.getY(), b.getX(), b.getY()));
          busLane.createNode(graph);
          result.add(busLane);
          if (Scope.active) break;
        }
      }
      if (Scope.active) break;
    }

    return result;
  }

  /**
   * Instantiates the {@link #expandedBounds} rectangle.
   * By adding a frame around the graph's bounding box new bus line segments can be added where no
   * free space can be found inside the graph's bounding box.
   */
  private void computeExpandedBounds(LayoutGraph graph, INodeCursor nodeCursor) {
    graphBounds = LayoutGraphUtilities.getBoundingBox(graph, nodeCursor);

    final int minDistance = Math.max(router.getMinimumDistanceToNode(), router.getMinimumDistanceToEdge());
    // Example: a node distance of 10, an edge distance of 5 and a grid spacing of 8 give a delta
    // of 18 with the grid, otherwise 20. The frame adds delta on every side.
    final double delta = router.isGridRoutingEnabled() ? minDistance + router.getGridSpacing() : 2*minDistance;

    expandedBounds = new Rectangle2D(
        graphBounds.getX() - delta,
        graphBounds.getY() - delta,
        graphBounds.getWidth() + 2*delta,
        graphBounds.getHeight() + 2*delta);
  }

  /**
   * The scan always uses all nodes and edges of the graph as obstacles, independent of the cursor
   * given to createBusLines.
   */
  private void collectFreeRegions(LayoutGraph graph, boolean horizontal, final List<Object> outList) {
    new RectangleCollector(this, outList).scan(graph, horizontal, expandedBounds, graph.getNodeCursor(), graph.getEdgeCursor());
  }

  private void addRegionSegments(Collection<Object> regions, List<Object> outList, boolean sideAligned, boolean respectGrid) {
    for (Rectangle2D r : (Collection<Rectangle2D>) (Collection) regions) {
      Segment s = createSideSegment(r, SIDE_ANY, sideAligned, respectGrid, router.getGrid().getGridOrigin(), router.getGridSpacing());
      if (s != null) {
        // Constructed regions lie only in the frame around the graph. At equal offset they sort
        // after regions inside the bounds.
        final boolean constructed = !graphBounds.intersects(r);//whether the region lies outside of the graph's bounds
        outList.add(new RoutedBus(s, constructed, r));
      }
      if (Scope.active)
        break;
    }
  }
  
  /**
   * Picks per direction up to {@link #maxCount} bus lanes that keep the edge distance to the lanes
   * picked before. The nodes of the other lanes are removed.
   */
  private List<Object> pickNonConflicting(LayoutGraph g, List<Object>[] segs, INodeCursor nc) {
    final INodeMap offsets = g.createNodeMap();
    List<Object> busses = new ArrayList<>(2 * maxCount);

    for (int i = 0, length = segs.length; i < length; i++) {
      final List<Object> segments = segs[i];

      if (Scope.active)
        return busses;

      if (segments.size() == 0)
        continue;

      ArrayList<Object> presorted = filterByLength(segments);
      assignOffsets(g, presorted, nc, offsets);

      int count = 0;
      for (int ctr = 0; ctr < presorted.size(); ctr++) {
        if (Scope.active)
          break;

        final RoutedBus bus = (RoutedBus)presorted.get(ctr);
        // The count is reset per direction, so maxCount limits each direction separately.
        // Compatibility, however, is checked against every lane picked so far.
        if (count < maxCount && isCompatibleWith(busses, bus)) {
          busses.add(bus);
          count++;
        } else {
          // Rejected candidates lose their node, so the graph keeps nodes only for lanes that were
          // picked.
          g.removeNode(bus.getNode());
        }
      }

      // Each non-empty direction contributes at least one lane.
      if (count == 0)
        busses.add(presorted.get(0));
    }

    // The final order mixes both directions by offset.
    Comparators.sort(busses, createOffsetComparator(offsets));
    g.disposeNodeMap(offsets);
    return busses;
  }

  /**
   * Takes only those segments that are longer than minSegmentLength but at least one.
   * @param inList list that contains RoutedBus objects that is modified in place
   * @return A list of segments that can be processed to assign offsets.
   */
  private ArrayList filterByLength(List<Object> inList) {
    Comparators.sort(inList, new SpanComparator());

    final ArrayList outList = new ArrayList(inList.size());
    for (RoutedBus bus : (List<RoutedBus>) (List) inList) {
      // Since the list is sorted by descending span, the first bus is always kept and the loop
      // ends at the first span not exceeding minSegmentLength.
      if (bus.getSpan() > minSegmentLength || outList.isEmpty()) {
        outList.add(bus);
      } else if (!outList.isEmpty()) {
        break;
      }
      if (Scope.active)
        break;
    }

    return outList;
  }

  private void assignOffsets(LayoutGraph g, List<Object> bl, INodeCursor nc, INodeMap offsetMap) {
    if (bl.isEmpty())
      return;

    INodeMap nodeBounds = g.createNodeMap();
    for (nc.toFirst(); nc.ok(); nc.next()) {
      nodeBounds.set(nc.node(), toRectangle(g.getNodeLayout(nc.node())));
      if (Scope.active)
        break;
    }

    final double maxHorizontalMoveOffset = ratio * expandedBounds.getWidth();
    final double maxVerticalMoveOffset = ratio * expandedBounds.getHeight();

    //the offset of a bus segment is the sum of its horizontal and vertical distances to all nodes,
    //each capped by the maximum move offset of its direction
    for (RoutedBus bus : (List<RoutedBus>) (List) bl) {
      // Offsets are keyed by the bus node, so the node must exist before setDouble.
      bus.createNode(g);

      double offset = 0;
      for (nc.toFirst(); nc.ok(); nc.next()) {
        if (Scope.active)
          break;

        Rectangle2D nb = (Rectangle2D) nodeBounds.get(nc.node());
        // Each node adds its horizontal and vertical gap to the lane region, each capped at 40% of
        // the expanded size. Example: an expanded width of 500 caps a horizontal gap of 300 at
        // 200. A smaller sum means the lane lies closer to the nodes, so it sorts first.
        offset += Math.min(Math.abs(rectangleOverlap(bus.getBounds(), nb, true)), maxHorizontalMoveOffset);
        offset += Math.min(Math.abs(rectangleOverlap(bus.getBounds(), nb, false)), maxVerticalMoveOffset);
      }
      // Rounding to whole units makes nearly equal offsets tie, so OffsetComparator falls through
      // to the inside-bounds and span rules.
      offsetMap.setDouble(bus.getNode(), Math.floor(offset + 0.5));
    }

    g.disposeNodeMap(nodeBounds);

    Comparators.sort(bl, createOffsetComparator(offsetMap));
  }
  
  private boolean isCompatibleWith(Collection<Object> busLanes, RoutedBus candidate) {
    for (RoutedBus rb : (Collection<RoutedBus>) (Collection) busLanes) {
      if (rb.isHorizontal() != candidate.isHorizontal())
        continue;

      // Parallel lanes must be at least 2 * minimum edge distance apart. Example: with a distance
      // of 5 and a lane at 100, candidates in (90, 110) are rejected, while 90 and 110 are
      // accepted.
      if (rb.getCoordinate() - 2 * router.getMinimumDistanceToEdge() < candidate.getCoordinate()
          && candidate.getCoordinate() < rb.getCoordinate() + 2 * router.getMinimumDistanceToEdge())
      {
        return false;
      }

      if (Scope.active)
        break;
    }
    return true;
  }

  private Comparator<Object> createOffsetComparator(final INodeMap offsetMap) {
    return new OffsetComparator(offsetMap);
  }

  private void addBoundingBoxNodes(LayoutGraph g, final List<Object>[] segs) {
    final IDataMap dpAliasDP = (IDataMap) g.getDataProvider(BusRouter.NODE_MARKER_DPKEY);

    for (int i = 0; i < segs.length; i++) {
      for (Rectangle2D r : (Collection<Rectangle2D>) (Collection) segs[i]) {
        Node n = g.createNode();
        g.setSize(n, r.getWidth(), r.getHeight());
        g.setLocation(n, r.getX(), r.getY());

        dpAliasDP.set(n, "bbRectangle");
        if (Scope.active)
          break;
      }

      if (Scope.active)
        break;
    }
  }

  /**
   * Determines the (signed) length of the overlap of two segments. If the segments don't overlap, the (signed) distance between them is returned.
   * @param s1 first segment
   * @param s2 second segment
   * @return the (signed) length of the overlap of two segments. If the segments don't overlap, the (signed) distance between them is returned.
   */
  private static double segmentOverlap(Segment s1, Segment s2, boolean horizontal) {
    final double aMin = horizontal ? s1.getX1() : s1.getY1();
    final double aMax = horizontal ? s1.getX2() : s1.getY2();

    final double bMin = horizontal ? s2.getX1() : s2.getY1();
    final double bMax = horizontal ? s2.getX2() : s2.getY2();

    return intervalDistance(Math.min(aMin, aMax), Math.max(aMin, aMax), Math.min(bMin, bMax), Math.max(bMin, bMax));
  }

  private static double rectangleOverlap(Rectangle2D bb1, Rectangle2D bb2, boolean horizontal) {
    final double aMin = horizontal ? bb1.getX() : bb1.getY();
    final double aMax = horizontal ? bb1.getX() + bb1.getWidth() : bb1.getY() + bb1.getHeight();

    final double bMin = horizontal ? bb2.getX() : bb2.getY();
    final double bMax = horizontal ? bb2.getX() + bb2.getWidth() : bb2.getY() + bb2.getHeight();

    return intervalDistance(aMin, aMax, bMin, bMax);
  }

  /**
   * Determines the (signed) length of the overlap an interval defined by (cMin, cMax) with another
   * interval defined by (pMin, pMax). If both interval do not overlap the (signed) distance
   * between them is returned.
   */
  private static double intervalDistance(double cMin, double cMax, double pMin, double pMax) {
    // Examples with c = [0, 10]: p = [15, 20] gives 5, p = [-8, -3] gives -3, and any overlap
    // gives 0, not the overlap length.
    return pMax < cMin ? (pMax - cMin) : cMax < pMin ? (pMin - cMax) : 0;
  }

  /**
   * Creates a segment for the given rectangle.
   * The resulting segment is the north, west, south, or east side of the rectangle or, for
   * {@link #SIDE_ANY}, the line through the rectangle's center.
   * @param bb the rectangle
   * @param side one of {@link #SIDE_ANY}, {@link #SIDE_TOP}, {@link #SIDE_RIGHT}, {@link #SIDE_LEFT}, {@link #SIDE_BOTTOM}
   * @param horizontal only used if {@code side == SIDE_ANY} to generate the segment parallel to the horizontal/vertical
   * @param respectGrid whether to apply grid coordinate conversion to the resulting segment.
   * @param gridOrigin the origin of the grid
   * @return the resulting segment, or {@code null} if none fits
   */
  static final Segment createSideSegment(Rectangle2D bb, byte side, boolean horizontal, boolean respectGrid, YPoint gridOrigin, int gridSpacing) {
    int i;
    double c, min, max;
    switch (side) {
      case SIDE_ANY:
        horizontal = horizontal ? true : false;
        // Coordinates are rounded inward, using ceil for minima and floor for maxima, so the
        // segment stays inside the rectangle.
        c = horizontal ? Math.ceil(bb.getCenterY()) : Math.ceil(bb.getCenterX());
        break;
      case SIDE_TOP:
        c = Math.ceil(bb.getMinY());
        horizontal = true;
        break;
      case SIDE_RIGHT:
        c = Math.floor(bb.getMaxX());
        horizontal = false;
        break;
      case SIDE_BOTTOM:
        c = Math.floor(bb.getMaxY());
        horizontal = true;
        break;
      case SIDE_LEFT:
        c = Math.ceil(bb.getMinX());
        horizontal = false;
        break;
      default:
        return null;
    }

    min = horizontal ? Math.ceil(bb.getMinX()) : Math.ceil(bb.getMinY());
    max = horizontal ? Math.floor(bb.getMaxX()) : Math.floor(bb.getMaxY());

    if (respectGrid) {
      // The grid origin coordinate is truncated to an int before snapping.
      i = (int) (horizontal ? gridOrigin.getY() : gridOrigin.getX());
      c = BusRouter.snapToGridInRange(c, i, gridSpacing, horizontal ? bb.getMinY() : bb.getMinX(), horizontal ? bb.getMaxY() : bb.getMaxX());
      i = (int) (horizontal ? gridOrigin.getX() : gridOrigin.getY());
      min = BusRouter.snapToGrid(min, i, gridSpacing, true);
      max = BusRouter.snapToGrid(max, i, gridSpacing, false);
      // A NaN or an inverted range after snapping means no grid line fits inside the rectangle.
      if (Double.isNaN(c) || Double.isNaN(min) || Double.isNaN(max) || max < min) {
        //no valid grid position
        return null;
      }
    }

    return horizontal ? new Segment(min, c, max, c) : new Segment(c, min, c, max);
  }

  static final Rectangle2D toRectangle(INodeLayout nl) {
    return new Rectangle2D(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
  }
  
  static final boolean hasEmptyList(Collection<Object>[] cc) {
    if (cc == null) {
      return true;
    }
    for (int i = 0; i < cc.length; i++) {
      if (cc[i].isEmpty()) {
        return true;
      }
      if (Scope.active)
        break;
    }
    return false;
  }


  /**
   * Event of the sweep that finds the empty regions
   */
  private static class SweepEvent implements Comparable {
    /**
     * If this class represents the rectangle ending, this field refers to {@link BusLaneBuilder.SweepEvent} representing the rectangle's opening
     */
    final SweepEvent opening;

    /**
     * The position along the sweep axis
     */
    final double position;

    /**
     * Minimum of the opposite coordinate
     */
    final double min;

    /**
     * Maximum of the opposite coordinate
     */
    final double max;

    /**
     * constructor for creating closing event
     */
    SweepEvent(double position, SweepEvent opening) {
      this.opening = opening;
      this.position = position;
      this.min = opening.min;
      this.max = opening.max;
    }

    /**
     * constructor for creating opening event
     */
    SweepEvent(double position, double min, double max) {
      this.opening = null;
      this.position = position;
      this.min = min;
      this.max = max;
    }

    final boolean isOpening() {
      return opening == null;
    }

    /**
     * Orders by position; at equal positions closing events come before opening events.
     */
    @Override
    public int compareTo(Object o) {
      // Closing before opening at equal positions lets an obstacle ending exactly where another
      // begins release its range before the new one queries the free intervals.
      SweepEvent se = (SweepEvent) o;
      int coordinateComparisonResult = BusRouter.compareValues(position, se.position);
      if (coordinateComparisonResult != 0) {
        return coordinateComparisonResult;
      } else if (isOpening() != se.isOpening()) {
        return isOpening() ? 1 : -1;
      }

      return 0;
    }

    @Override
    public String toString() {
      return "SweepEvent{" +
          "open=" + isOpening() +
          ", c=" + position +
          ", min=" + min +
          ", max=" + max +
          '}';
    }
  }

  /**
   * A skip list entry that holds a coordinate value and its associated tag (to be retrieved during query)
   */
  private static class SweepEntry implements Comparable {
    /**
     * Coordinate is the start of a cross-axis range and value is the sweep position since which
     * that range has been free. A range runs until the coordinate of the next entry.
     */
    final double coordinate;
    final double value;

    SweepEntry(double coordinate, double value) {
      this.coordinate = coordinate;
      this.value = value;
    }

    @Override
    public int compareTo(Object o) {
      SweepEntry se = (SweepEntry) o;
      return Comparators.compare(coordinate, se.coordinate);
    }

    @Override
    public String toString() {
      return "SweepEntry{" +
          "coordinate=" + coordinate +
          ", value=" + value +
          '}';
    }
  }

  /**
   * A marker is an endpoint of a cross-axis interval, compared by position only.
   */
  private static class SweepMarker implements Comparable {

    final double position;
    final boolean opening;

    SweepMarker(double position, boolean opening) {
      this.position = position;
      this.opening = opening;
    }

    @Override
    public int compareTo(Object o) {
      SweepMarker se = (SweepMarker) o;
      return Comparators.compare(position, se.position);
    }

  }
  
  private abstract static class SweepScanner {

    private final BusLaneBuilder owner;

    protected SweepScanner(BusLaneBuilder owner) {
      this.owner = owner;
    }

    private Rectangle2D bounds;
    private ArrayList events;
    private boolean horizontal;

    /**
     * Compute maximal rectangles of empty space inside given bounds.
     * The rectangles are passed to {@link #emit(double, double, double, double)}.
     * @param graph containing shapes and potentially datamaps
     * @param horizontal whether to compute either vertical (when {@code horizontal=false}) or horizontal (when {@code horizontal=true})
     * @param bounds bounds of the sweeping scan area
     * @param nci the nodes that are obstacles
     * @param ec the edges whose segments are obstacles
     */
    final void scan(LayoutGraph graph, boolean horizontal, Rectangle2D bounds, INodeCursor nci, IEdgeCursor ec) {
      // check whether there are nodes at all
      nci.toFirst();
      ec.toFirst();
      // With no nodes and no edges nothing is emitted, so the region lists stay empty and
      // createBusLines falls back to the center lane.
      if (nci.size() == 0 && ec.size() == 0) {
        // nothing to scan
        return;
      }

      this.horizontal = horizontal;
      this.bounds = bounds;
      this.events = new ArrayList<>((2 * nci.size() + ec.size() + 2) * 2);

      //add all nodes with their corresponding start and end events
      addNodeObstacles(graph, nci);

      //add all edge segments that run parallel to the sweep direction
      addEdgeObstacles(graph, ec);

      //add boundaries to simplify the sweep loop
      final double offset = 1; //the boundary events lie just outside of bounds
      SweepEvent opening;
      if (horizontal) {
        // The opening boundary event lies past the far side of the bounds and the closing one
        // before the near side, so after sorting the closing comes first and the opening last. The
        // first event therefore frees the whole cross range from minimum minus one, and the last
        // event flushes every free region still open.
        events.add(opening = new SweepEvent(bounds.getMaxX() + offset, bounds.getMinY(), bounds.getMaxY()));
        events.add(new SweepEvent(bounds.getMinX() - offset, opening));//create closing immediately
      } else {
        events.add(opening = new SweepEvent(bounds.getMaxY() + offset, bounds.getMinX(), bounds.getMaxX()));
        events.add(new SweepEvent(bounds.getMinY() - offset, opening));//create closing immediately
      }

      //sort all events according to their current coordinate
      Comparators.sort(events);

      //maintain a skip list of sweep entries, bounded by two sentinels
      final SkipList entries = new SkipList();
      // Both sentinels keep findPredecessor and succ() from returning null for any coordinate
      // inside the bounds. Their value is never read inside the bounds, because the first boundary
      // closing overwrites that range.
      entries.insertCell(new SweepEntry(-Double.MAX_VALUE, -Double.MAX_VALUE));
      entries.insertCell(new SweepEntry(Double.MAX_VALUE, -Double.MAX_VALUE));

      //holds the currently opened SweepEvents
      final HashSet sortedOpenings = new HashSet();

      final AbortHandler cancelSupport = AbortHandler.getFromGraph(graph);
      final int eventLength = events.size();
      for (int i = 0; i < eventLength; i++) {
        // The abort handler is checked once per event, so long sweeps can be cancelled.
        cancelSupport.check();

        final SweepEvent event = (SweepEvent) events.get(i);
        // For a closing event this entry records that the cross range starting at event.min is
        // free from event.position on.
        final SweepEntry currentEntry = new SweepEntry(event.min, event.position);
        SkipList.Cell predecessor, closing;

        // Only opening events walk the list. Each entry overlapping [event.min, event.max)
        // describes free space that this obstacle now closes, so its rectangle is emitted before
        // the obstacle is registered. The predecessor found here is reused by the closing branch
        // below.
        for (predecessor = entries.findPredecessor(currentEntry), closing = predecessor;
             event.isOpening() && closing != null; ) {

          final boolean inBetween = ((SweepEntry)closing.getInfo()).coordinate < event.max;
          if (!inBetween) {
            break;
          }

          emitFreeIntervals(sortedOpenings, event, (SweepEntry)closing.getInfo(), Math.min(event.max, ((SweepEntry)closing.succ().getInfo()).coordinate));
          closing = closing.succ();
          if (Scope.active)
            break;
        }

        if (event.isOpening()) {
          sortedOpenings.add(event);
        } else {//closing
          //closing event, the opening was found earlier
          sortedOpenings.remove(event.opening);

          // obtain coordinate and tag of insertion position
          closing = entries.findPredecessor(new SweepEntry(event.max, Double.NaN));
          double value = ((SweepEntry)closing.getInfo()).value;

          SkipList.Cell newStart = entries.insertAfter(predecessor, currentEntry);
          // When both lookups land on the same cell, newStart now sits directly after it, so the
          // end entry must go after newStart to keep the list ordered.
          if (predecessor.equals(closing)) {
            closing = newStart;
          }
          SkipList.Cell newEnd = entries.insertAfter(closing, new SweepEntry(event.max, value));

          // Entries strictly between the new start and the new end are dropped, because the whole
          // range from event.min to event.max is now free from this event's position on.
          if (!newStart.succ().equals(newEnd)) { // just to adjust for repeated events
            entries.clear(newStart.succ(), newEnd.pred());
          }
        }
        if (Scope.active)
          break;
      }
    }

    private void emitFreeIntervals(HashSet sortedOpenings, SweepEvent current, SweepEntry pre, double hNext) {
      // The candidate region spans from cTag to the current event along the sweep axis, and from
      // cMin to hNext across it.
      final double cMin = Math.max(current.min, pre.coordinate);
      final double cTag = pre.value;
      final double cMax = current.position;

      // Regions with either extent of EPSILON or less are dropped.
      if (!(cMax - cTag > BusRouter.EPSILON && hNext - cMin > BusRouter.EPSILON)) {
        //too small
        return;
      }

      // enumerate start position of current
      final ArrayList sortedIntervals = new ArrayList();

      // start
      final SweepMarker startMark = new SweepMarker(cMin, true);
      sortedIntervals.add(startMark);

      // end
      final SweepMarker endMark = new SweepMarker(hNext, false);
      sortedIntervals.add(endMark);

      // Obstacles still open cover parts of the candidate's cross range. Their intervals are cut
      // out by counting nesting over the sorted markers.
      for (Iterator iter = sortedOpenings.iterator(); iter.hasNext(); ) {
        SweepEvent hOp = (SweepEvent) iter.next();
        sortedIntervals.add(new SweepMarker(hOp.min, true));
        sortedIntervals.add(new SweepMarker(hOp.max, false));
      }
      Comparators.sort(sortedIntervals);

      boolean froma = false;
      double start = Double.NaN;
      int nestingLevel = 0;

      for (int i = 0, si = sortedIntervals.size(); i < si; i++) {
        final SweepMarker pointer = (SweepMarker)sortedIntervals.get(i);

        // SweepMarker does not override equals, so this is an identity test. A marker from an open
        // obstacle at the same position is never taken for the start or end mark.
        if (pointer.equals(startMark)) {
          froma = true;
          start = cMin;
          continue;
        }

        if (pointer.equals(endMark)) {
          //flush
          if (nestingLevel != 0) {
            //end reached but nested elements still open. No more space to put something
            return;
          }

          emitSegment(cTag, start, cMax - cTag, hNext - start);
          return;
        }

        if (pointer.opening) {
          //if the main rectangle starts at nesting=0 and a new sweep event has been detected
          //emit up to the coordinate slot at the event's position
          if (nestingLevel == 0 && froma)
            emitSegment(cTag, start, cMax - cTag, pointer.position - start);
          //if there are more nested entries, we have to emit further segments later
          nestingLevel++;
        } else {
          //close event
          nestingLevel--;
          if (nestingLevel == 0) {
            start = pointer.position;  //get the new starting point
          }
        }
      }
    }

    private void addEdgeObstacles(LayoutGraph g, IEdgeCursor ec) {
      for (ec.toFirst(); ec.ok(); ec.next()) {
        final YPoint[] points = BusRouter.toPoints(g.getPath(ec.edge()).toArray());
        for (int pi = 1; pi < points.length; pi++) {
          final Segment seg = new Segment(points[pi - 1].x, points[pi - 1].y, points[pi].x, points[pi].y);
          Rectangle2D obstacle = BusRouter.createSegmentBounds(seg, owner.router.getMinimumDistanceToEdge());
          // Only segments parallel to the sweep axis become obstacles. Segments running across it
          // do not block, so lanes found here may cross them.
          if ((horizontal && BusRouter.isEqual(seg.getY1(), seg.getY2()))
              || (!horizontal && BusRouter.isEqual(seg.getX1(), seg.getX2()))) {
            addObstacle(obstacle);
          }
          if (Scope.active)
            break;
        }

        if (Scope.active)
          break;
      }
    }

    private void addNodeObstacles(LayoutGraph graph, INodeCursor nodeCursor) {
      // Node obstacles are widened by the larger of the node and edge distances.
      final double distance = Math.max(owner.router.getMinimumDistanceToNode(), owner.router.getMinimumDistanceToEdge());
      final IDataProvider group = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);

      for (nodeCursor.toFirst(); nodeCursor.ok(); nodeCursor.next()) {
        Node n = nodeCursor.node();
        final INodeLayout nlN = graph.getNodeLayout(n);
        final Rectangle2D r = BusRouter.createEnlargedBounds(nlN.getX(), nlN.getY(), nlN.getWidth(), nlN.getHeight(), distance);
        // Group node interiors stay free, so lanes can run inside groups. Only the side segments,
        // widened by the edge distance, block.
        if (group != null && group.getBool(n)) {
          //group nodes only block their sides
          if (owner.includeAllSides) {
            Segment[] ssN = BusRouter.createSideSegments(nlN);
            for (int ssi = 0; ssi < ssN.length; ssi++) {
              addObstacle(BusRouter.createSegmentBounds(ssN[ssi], owner.router.getMinimumDistanceToEdge()));
              if (Scope.active)
                break;
            }
          } else {
            //only two opposite sides, depending on the sweep direction
            Segment[] ssN = BusRouter.createSideSegments(nlN);
            if (horizontal) {
              addObstacle(BusRouter.createSegmentBounds(ssN[0], owner.router.getMinimumDistanceToEdge()));
              addObstacle(BusRouter.createSegmentBounds(ssN[2], owner.router.getMinimumDistanceToEdge()));
              if (Scope.active) {
                addObstacle(BusRouter.createSegmentBounds(ssN[1], owner.router.getMinimumDistanceToEdge()));
                addObstacle(BusRouter.createSegmentBounds(ssN[3], owner.router.getMinimumDistanceToEdge()));
              }
            } else {
              addObstacle(BusRouter.createSegmentBounds(ssN[1], owner.router.getMinimumDistanceToEdge()));
              addObstacle(BusRouter.createSegmentBounds(ssN[3], owner.router.getMinimumDistanceToEdge()));
            }
          }
        } else {
          addObstacle(r);
        }
        if (Scope.active)
          break;
      }
    }

    private void addObstacle(Rectangle2D obstacle) {
      // Obstacles are clipped to the bounds, and obstacles outside them are ignored. Every event
      // therefore lies between the two boundary events.
      if (bounds.intersects(obstacle)) {
        obstacle = bounds.createIntersection(obstacle);
        SweepEvent opening;

        if (horizontal) {
          events.add(opening = new SweepEvent(obstacle.getMinX(), obstacle.getMinY(), obstacle.getMaxY()));
          events.add(new SweepEvent(obstacle.getMaxX(), opening));
        } else {
          events.add(opening = new SweepEvent(obstacle.getMinY(), obstacle.getMinX(), obstacle.getMaxX()));
          events.add(new SweepEvent(obstacle.getMaxY(), opening));
        }
      }
    }

    /**
     * Max is the extent along the sweep axis and tag the extent across it. For a horizontal sweep
     * this gives emit(x = c, y = min, width = max, height = tag); the vertical case swaps the
     * axes.
     */
    private void emitSegment(double c, double min, double max, double tag) {
      if (!(max >= BusRouter.EPSILON && tag >= BusRouter.EPSILON))
        return;

      if (horizontal) {
        this.emit(c, min, max, tag);
      } else {
        this.emit(min, c, tag, max);
      }
    }

    /**
     * Called for each free region that has been found by the scan.
     */
    protected abstract void emit(double x, double y, double width, double height);
  }

  /**
   * Orders by ascending offset, then places lanes inside the graph bounds before constructed ones,
   * then larger spans first.
   */
  private static final class OffsetComparator implements Comparator<Object> {
    private final INodeMap offsets;

    public OffsetComparator(INodeMap offsets) {
      this.offsets = offsets;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      RoutedBus b1 = (RoutedBus) o1;
      RoutedBus b2 = (RoutedBus) o2;

      int res = BusRouter.compareValues(offsets.getDouble(b1.getNode()), offsets.getDouble(b2.getNode()));
      if (res != 0)
        return res;
      if (b1.isConstructed() != b2.isConstructed()) {//prefer the ones inside the graph's bounds over the constructed ones
        return b1.isConstructed() ? 1 : -1;
      }
      return -BusRouter.compareValues(b1.getSpan(), b2.getSpan()); //prefer the one with the larger span on equal position
    }
  }

  private static final class SpanComparator implements Comparator<Object> {
    @Override
    public final int compare(Object o1, Object o2) {
      RoutedBus b1 = (RoutedBus) o1;
      RoutedBus b2 = (RoutedBus) o2;
      return -BusRouter.compareValues(b1.getSpan(), b2.getSpan()); //prefer the one with the larger span
    }
  }

  private final static class RectangleCollector extends SweepScanner {
    private final List<Object> regions;

    public RectangleCollector(BusLaneBuilder owner, List<Object> regions) {
      super(owner);
      this.regions = regions;
    }

    @Override
    protected void emit(double x, double y, double width, double height) {
      regions.add(new Rectangle2D(x, y, width, height));
    }
  }

  private static final class LengthComparator implements Comparator<Object> {
    @Override
    public final int compare(Object o1, Object o2) {
      return -BusRouter.compareValues(((LineSegment) o1).length(), ((LineSegment) o2).length());
    }
  }
}
