/*
 * Finds candidate channel segments by sweeping over the padded bounding box of the given nodes,
 * once along x (horizontal) and once along y. Node rectangles, group borders and some edge path
 * segments become clipped obstacles, each turned into an open and a close event. A skip list keyed
 * on the cross axis records, per interval, the sweep coordinate where its free space began, and
 * each opening obstacle emits the free rectangles it cuts off. routeChannels computes the bounds
 * first, turns each free rectangle into a centered, optionally grid-snapped segment and hands the
 * lists to filterSegments, which ranks them by distance to the nodes, keeps a spaced-out subset
 * and removes the graph nodes of the rest.
 */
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
 * Computes the backbone segments of a graph.
 * Free axis-parallel areas between the node and edge obstacles are found with a
 * sweep-line technique; a segment through the center of each area is a candidate.
 * <p>
 * The algorithm has the following parameters:
 * <p>
 * <dl>
 * <dt> {@link #setEnabled Enabled}
 * </dt>
 * <dd> If this stage is enabled.
 * </dd>
 * <dt> {@link #getMaxSegments MaxSegments}
 * </dt>
 * <dd> The largest number of segments per orientation.
 * </dd>
 * <dt> {@link #getMinLength MinLength}
 * </dt>
 * <dd> The minimum length of a segment.
 * </dd>
 * </dl>
 */
abstract class BackboneGenerator {
  /**
   * Selectors for createSegment: CENTER runs through the rectangle's middle, while the other four
   * lie on one side and fix the orientation themselves; this class passes only CENTER.
   */
  private static final byte CENTER=0;
  private static final byte RIGHT=1;
  private static final byte BOTTOM=2;
  private static final byte LEFT=3;
  private static final byte TOP=4;
  /**
   * Caps one node's share of a segment's cost at this fraction of the padded width for the x gap
   * and of the padded height for the y gap, so that far nodes do not dominate.
   */
  private static final double SPLIT_FRACTION = 0.4;

  private double minLength;
  /**
   * Both start at 0 until set; with maxSegments at 0, filterSegments still keeps one entry per
   * non-empty orientation.
   */
  private int maxSegments;
  private boolean enabled = true;
  /**
   * Set by computeBounds: paddedBounds is the swept area, graphBounds the plain bounding box of
   * the nodes; both are null until routeChannels has run.
   */
  private Rectangle2D paddedBounds;
  private Rectangle2D graphBounds;

  /**
   * Grid origin passed to createSegment when segments are snapped.
   */
  abstract YPoint anchorPoint();

  /**
   * When true, segments are snapped to the grid first, padding and margins include the grid step,
   * and group nodes block on all borders.
   */
  abstract boolean isCornerRouting();

  abstract double gridStep();

  abstract double nodeGap();

  abstract double channelGap();

  /**
   * Returns whether this stage is enabled.
   * @return true  this stage is enabled, false  otherwise
   */
  boolean isEnabled() {
    return enabled;
  }

  /**
   * Enables/disables this stage.
   * @param enabled true  this stage is enabled, false  otherwise
   */
  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Returns the maximum number of segments to generate per orientation.
   * @return the maximum number of segments to generate per orientation.
   */
  int getMaxSegments() {
    return maxSegments;
  }

  /**
   * Sets the maximum number of segments to generate per orientation.
   * @param maxSegments the maximum number of segments.
   */
  void setMaxSegments(int maxSegments) {
    this.maxSegments = maxSegments;
  }

  /**
   * Returns the minimum length of backbone segments to generate.
   * @return the minimum length of backbone segments to generate.
   */
  double getMinLength() {
    return minLength;
  }

  /**
   * Sets the minimum length of backbone segments to generate.
   * @param minLength the minimum length of backbone segments to generate.
   */
  void setMinLength(double minLength) {
    this.minLength = minLength;
  }

  /**
   * Generates the backbone segments of a graph.
   * @param graph the graph.
   * @param nc the nodes whose bounding box is used.
   */
  @SuppressWarnings({"unchecked"})
  List<Object> routeChannels(LayoutGraph graph, INodeCursor nc) {
    // Must run first, because the sweep area, the outside test in addClippedSegments and the cost
    // caps read the bounds it sets.
    computeBounds(graph, nc);

    // Index 0 is the horizontal sweep and index 1 the vertical one; rects and segmentList use the
    // same indices.
    boolean[] orientation = new boolean[]{ true, false };
    List[] rects = new List[]{
        new YList(), new YList()
    };

    collectSweepRects(graph, orientation[0], rects[0]);
    collectSweepRects(graph, orientation[1], rects[1]);

    List[] segmentList = new List[]{
        new YList(), new YList()
    };
    // first try to use snap-grid
    addClippedSegments(rects[0], segmentList[0], orientation[0], isCornerRouting());
    addClippedSegments(rects[1], segmentList[1], orientation[1], isCornerRouting());
    // if a list stayed empty with grid snapping, try again without it
    if(hasEmptyList(segmentList) && isCornerRouting()) {
      addClippedSegments(rects[0], segmentList[0], orientation[0], false);
      addClippedSegments(rects[1], segmentList[1], orientation[1], false);
    }
    // at last it seems graph is too small, therefore manually add a segment in graph center
    if(hasEmptyList(segmentList)) {
      // A 20-unit horizontal segment through the padded center, added to the first list even when
      // only the second list was empty.
      bb segment = new bb(
              paddedBounds.getCenterX() - 10,
              paddedBounds.getCenterY(),
              paddedBounds.getCenterX() + 10,
              paddedBounds.getCenterY());
      segmentList[0].add(new eb(segment, true, paddedBounds));
    }
    // Rejected entries lose their graph nodes inside filterSegments, so the graph changes here.
    return filterSegments(graph, segmentList, nc);
  }

  /**
   * Creates entries for the longest line segments of each list.
   * @param graph the layout
   * @param lists the line segments, one list per orientation
   */
  @SuppressWarnings({"unchecked"})
  List<Object> collectSegments(LayoutGraph graph, List<Object>[] lists) {
    List<Object> list = new ArrayList<Object>(2 * maxSegments);
    boolean[] orientation = new boolean[]{ true, false };

    for (int n = 0; n < orientation.length; n++) {
      // sort according to length and only accept a maximum number of segments
      if (!lists[n].isEmpty()) {
        // Longest first, because SegmentLengthComparator negates the length comparison.
        Comparators.sort(lists[n], new SegmentLengthComparator());
        Iterator iter = lists[n].iterator();

        int j = 0;
        while (iter.hasNext()) {
          LineSegment segment = (LineSegment) iter.next();
          // The longest segment is taken whatever its length; later ones end the loop once shorter
          // than minLength or once maxSegments are taken. Example: minLength 50, maxSegments 2 and
          // lengths 90, 60, 40 keep 90 and 60.
          if (j > 0 && (segment.length() < minLength || j >= maxSegments)) {
            break;
          }

          YPoint firstPoint = segment.getFirstEndPoint();
          YPoint secondPoint = segment.getSecondEndPoint();

          eb entry = new eb(new bb(
              firstPoint.getX(), firstPoint.getY(), secondPoint.getX(), secondPoint.getY()));
          // Each accepted entry gets its node in the graph here.
          entry.createNode(graph);
          list.add(entry);
          j++;
        }
      }
    }
    return list;
  }

  private void computeBounds(LayoutGraph graph, INodeCursor nc) {
    graphBounds = LayoutGraphUtilities.getBoundingBox(graph, nc);
    // Both gaps are truncated to int before the larger is taken. Example: nodeGap 10.7 and
    // channelGap 8 give 10; with corner routing and grid step 5 the padding is 15, without it 20.
    int channelGap = Math.max((int)nodeGap(), (int)channelGap());
    double padding = isCornerRouting() ? channelGap + gridStep() : 2 * channelGap;

    paddedBounds = new Rectangle2D(
            graphBounds.getX() - padding,
            graphBounds.getY() - padding,
            graphBounds.getWidth() + 2 * padding,
            graphBounds.getHeight() + 2 * padding);
  }

  private void collectSweepRects(LayoutGraph graph, boolean horizontal, @SuppressWarnings("rawtypes") List<Object> list) {
    // Every node and edge of the graph is an obstacle here, not only those in nc; the scanner
    // writes each free rectangle into list.
    new RectangleCollector(this, list).scan(
        graph,
        horizontal,
        paddedBounds,
        graph.getNodeCursor(),
        graph.getEdgeCursor());
  }

  /**
   * Sweeps a line across the bounds along x (horizontal) or y and reports each free rectangle
   * between obstacles through emit; subclasses decide what to keep.
   */
  private abstract static class SweepScanner {
    private boolean horizontal;
    private final BackboneGenerator owner;

    private Rectangle2D bounds;
    /**
     * Open and close events of all obstacles, sorted before the sweep.
     */
    private ArrayList segments;

    /**
     * Extra distance added to the node gap when node rectangles are inflated.
     */
    private static final double MARGIN = 5.0d;

    protected SweepScanner(BackboneGenerator owner) {
      this.owner = owner;
    }

    protected abstract void emit(double coordinate, double low, double length, double width);

    /**
     * Performs the sweep scan.
     * @param graph The layout.
     * @param horizontal The horizontal or vertical.
     * @param bounds The area to scan.
     * @param nc the nodes whose layouts are obstacles.
     * @param ec the edges whose paths are obstacles.
     */
    final void scan(LayoutGraph graph, boolean horizontal, Rectangle2D bounds, INodeCursor nc, IEdgeCursor ec) {
      nc.toFirst();
      ec.toFirst();
      // With both cursors empty nothing is emitted.
      if (nc.size() == 0 && ec.size() == 0) {
        return;
      }

      this.horizontal = horizontal;
      this.bounds = bounds;
      // Capacity estimate of two events per obstacle; the ArrayList grows if group borders or bent
      // edge paths add more.
      segments = new ArrayList((2 * nc.size() + ec.size() + 2) * 2);

      addNodeObstacles(graph, nc);
      addEdgePaths(graph, ec);

      // add an obstacle spanning the bounds just beyond both ends of the sweep
      double epsilon = 1.0d;
      if (horizontal) {
        SweepEvent max = new SweepEvent(bounds.getMaxX() + epsilon, bounds.getMinY(), bounds.getMaxY());
        segments.add(max);
        segments.add(new SweepEvent(bounds.getMinX() - epsilon, max));
      } else {
        SweepEvent max = new SweepEvent(bounds.getMaxY() + epsilon, bounds.getMinX(), bounds.getMaxX());
        segments.add(max);
        segments.add(new SweepEvent(bounds.getMinY() - epsilon, max));
      }

      // Ordered by sweep coordinate; at equal coordinates close events come before open ones, so
      // an obstacle ending where another starts is recorded before the new one queries.
      Comparators.sort(segments);
      // Each entry's coordinate starts a cross-axis interval reaching to its successor, and its
      // value is the sweep coordinate since which that interval has been free.
      SkipList sweep = new SkipList();
      // Sentinels at both extremes give every lookup a predecessor, and the emit loop breaks on
      // the upper one before succ() could run off the end, since its coordinate is not below any
      // finite maxBound.
      sweep.insertCell(new SweepEntry(-Double.MAX_VALUE, -Double.MAX_VALUE));
      sweep.insertCell(new SweepEntry(Double.MAX_VALUE, -Double.MAX_VALUE));

      // Obstacles whose start has been seen but not their end; their cross ranges still carry old
      // values in the skip list, so emitSpans masks them out.
      HashSet openEvents = new HashSet();
      AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
      for (int i = 0, count = segments.size(); i < count; i++) {
        // Gives the graph's abort handler a chance to stop the scan at each event.
        abortHandler.check();
        SweepEvent event = (SweepEvent) segments.get(i);

        SweepEntry entry = new SweepEntry(event.minBound, event.coordinate);
        SkipList.Cell predecessor = sweep.findPredecessor(entry);
        SkipList.Cell current = predecessor;
        // An obstacle begins: each interval it overlaps was free from its value up to this
        // coordinate, and that area is emitted.
        if (event.isOpen()) {
          // emit the free spans of all entries below the event's upper bound
          while (current != null) {
            if (!(((SweepEntry) current.getInfo()).coordinate < event.maxBound)) {
              break;
            }

            emitSpans(openEvents,
                event,
                (SweepEntry) current.getInfo(),
                Math.min(event.maxBound, ((SweepEntry) current.succ().getInfo()).coordinate));

            current = current.succ();
          }
          openEvents.add(event);
        } else {
          // An obstacle ends: its cross range becomes free from this coordinate on.
          openEvents.remove(event.partner);
          // Looked up by coordinate only; SweepEntry.compareTo ignores the NaN value.
          SkipList.Cell cell = sweep.findPredecessor(
              new SweepEntry(event.maxBound, Double.NaN));
          // The start value in effect at maxBound, restored just above the range.
          double maxValue = ((SweepEntry) cell.getInfo()).value;

          SkipList.Cell next0 = sweep.insertAfter(predecessor, entry);
          // If the range starts and ends in the same interval, the new end entry must follow the
          // new start entry.
          if (predecessor.equals(cell)) {
            cell = next0;
          }

          SkipList.Cell next1 = sweep.insertAfter(cell, new SweepEntry(event.maxBound, maxValue));
          // Entries strictly between the new start and end describe intervals now covered by this
          // range and are dropped.
          if (!next0.succ().equals(next1)) {
            sweep.clear(next0.succ(),
                       next1.pred());
          }
        }
      }
    }

    /**
     * Emits the free parts of one interval clipped to [max(event.minBound, entry.coordinate),
     * max], with sweep extent from entry.value to the event's coordinate, skipping parts still
     * covered by open obstacles in set. Example: value 10, event at 50, range 0..100 and one open
     * obstacle over 30..60 give width 40 and rectangles over 0..30 and 60..100.
     */
    private void emitSpans(HashSet set, SweepEvent event, SweepEntry entry, double max) {
      final double min = Math.max(event.minBound, entry.coordinate);
      final double lowBound = event.coordinate - entry.value;
      // Drops zero-width areas, such as one where an obstacle ends exactly where this one starts.
      if (!(lowBound > BusRouterSupport.EPSILON && max - min > BusRouterSupport.EPSILON)) {
        return;
      }
      ArrayList subEvents = new ArrayList();
      SweepPoint point = new SweepPoint(min, true);
      subEvents.add(point);
      SweepPoint terminator0 = new SweepPoint(max, false);
      subEvents.add(terminator0);
      for (Iterator iter = set.iterator(); iter.hasNext(); ) {
        SweepEvent e = (SweepEvent) iter.next();
        subEvents.add(new SweepPoint(e.minBound, true));
        subEvents.add(new SweepPoint(e.maxBound, false));
      }

      Comparators.sort(subEvents);

      int count = 0;
      double base = Double.NaN;
      boolean startEmit = false;
      // count is how many open obstacles cover the current position and base is where the current
      // uncovered stretch began; nothing before min is emitted because startEmit is still false.
      for (Iterator iter = subEvents.iterator(); iter.hasNext(); ) {
        SweepPoint sweepPoint = (SweepPoint) iter.next();
        if (sweepPoint.equals(point)) {
          startEmit = true;
          base = min;
          continue;
        }

        if (sweepPoint.equals(terminator0)) {
          // Ending while covered means the last uncovered stretch was already emitted when its
          // cover began.
          if (count != 0) {
            return;
          } else {
            emitInterval(entry.value, base, lowBound, max - base);
            return;
          }
        }

        if (sweepPoint.isStart) {
          if (count == 0 && startEmit) {
            emitInterval(entry.value, base, lowBound, sweepPoint.coordinate - base);
          }
          count++;
        } else {
          count--;
          if (count == 0) {
            base = sweepPoint.coordinate;
          }
        }
      }
    }

    /**
     * For a horizontal sweep the sweep extent runs along x from lowBound and the cross extent
     * along y from lowCoord; for a vertical sweep the axes swap. Pieces thinner than EPSILON
     * either way are dropped.
     */
    private void emitInterval(double lowBound, double lowCoord, double uLength, double vLength) {
      if (uLength >= BusRouterSupport.EPSILON &&
          vLength >= BusRouterSupport.EPSILON) {
        if (horizontal) {
          emit(lowBound, lowCoord, uLength, vLength);
        } else {
          emit(lowCoord, lowBound, vLength, uLength);
        }
      }
    }

    /**
     * Path points are rounded, then each path segment may become an obstacle built with the
     * channel gap: while the owner is disabled every axis-parallel segment blocks in both sweeps,
     * otherwise only segments parallel to the sweep direction block, for example horizontal ones
     * in the horizontal sweep.
     */
    private void addEdgePaths(LayoutGraph graph, IEdgeCursor ec) {
      for (ec.toFirst(); ec.ok(); ec.next()) {
        YPoint[] polyList = BusRouterSupport.roundPoints(graph.getPath(ec.edge()).toArray());
        for (int i = 1; i < polyList.length; i++) {
          bb bb = new bb(
              polyList[i - 1].x, polyList[i - 1].y, polyList[i].x, polyList[i].y);

          if (!owner.enabled && BusRouterSupport.isAxisAlignedPair(bb.getFirstPoint(), bb.getSecondPoint())) {
            addObstacle(
                BusRouterSupport.createBoundingRectangle(bb,
                     owner.channelGap()));
          } else if ((horizontal &&
                  BusRouterSupport.isEqualCoordinate(bb.getY1(), bb.getY2())) ||
              (!horizontal &&
                  BusRouterSupport.isEqualCoordinate(bb.getX1(), bb.getX2()))) {
            // segments running in the sweep orientation are obstacles
            addObstacle(
                BusRouterSupport.createBoundingRectangle(bb,
                    owner.channelGap()));
          }
        }
      }
    }

    /**
     * Example: gaps 12 and 8 with corner routing and grid step 5 give 15 + 5 = 20; without corner
     * routing 12 + 5 = 17.
     */
    private double computeMargin() {
      double gap = Math.max(owner.nodeGap(), owner.channelGap());
      double gridStep = owner.gridStep();
      if(owner.isCornerRouting() && gridStep > 1) {
        // round the gap up to a multiple of the grid step
        gap = Math.ceil(gap / gridStep) * gridStep;
      }
      return gap+MARGIN;
    }

    private void addNodeObstacles(LayoutGraph graph, INodeCursor nc) {
      double margin = computeMargin();
      // When null, every node counts as a plain obstacle.
      IDataProvider dp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);

      for (nc.toFirst(); nc.ok(); nc.next()) {
        Node node = nc.node();
        INodeLayout layout = graph.getNodeLayout(node);

        Rectangle2D rectangle = BusRouterSupport.createInflatedRectangle(layout.getX(),
                                                                         layout.getY(),
                                                                         layout.getWidth(),
                                                                         layout.getHeight(),
                                                                         margin);

        // Non-group nodes block their whole rectangle, inflated by the margin.
        if (dp == null || !dp.getBool(node)) {
          addObstacle(rectangle);
          continue;
        }

        // We allow edges crossing group regions, only the group's borders are obstacles.
        if (owner.isCornerRouting()) {
          // Group borders are inflated by channelGap only, not by the larger node margin.
          bb[] bb = BusRouterSupport.getNodeBorders(layout);
          for (int i = 0; i < bb.length; i++) {
            addObstacle(
                BusRouterSupport.createBoundingRectangle(bb[i],
                    owner.channelGap()));
          }
          continue;
        }

        // otherwise only two opposite borders, depending on the sweep orientation
        bb[] bb = BusRouterSupport.getNodeBorders(layout);
        // Borders 0 and 2 block in the horizontal sweep, 1 and 3 in the vertical one.
        if (horizontal) {
          addObstacle(
              BusRouterSupport.createBoundingRectangle(bb[0],
                  owner.channelGap()));
          addObstacle(
              BusRouterSupport.createBoundingRectangle(bb[2],
                  owner.channelGap()));
        } else {
          addObstacle(
              BusRouterSupport.createBoundingRectangle(bb[1],
                  owner.channelGap()));
          addObstacle(
              BusRouterSupport.createBoundingRectangle(bb[3],
                  owner.channelGap()));
        }
      }
    }

    /**
     * Obstacles missing the bounds are dropped and the rest clipped to them, so every event lies
     * inside the swept area; each becomes an open event at its low sweep coordinate and a close
     * event at its high one that refers back to it.
     */
    private void addObstacle(Rectangle2D rect) {
      if (bounds.intersects(rect)) {
        Rectangle2D intersection = bounds.createIntersection(rect);
        SweepEvent add = horizontal ?
            new SweepEvent(intersection.getMinX(),
                intersection.getMinY(), intersection.getMaxY()) :
            new SweepEvent(intersection.getMinY(),
                intersection.getMinX(), intersection.getMaxX());
        segments.add(add);
        segments.add(new SweepEvent((horizontal ? intersection.getMaxX() : intersection.getMaxY()), add));
      }
    }
  }

  /**
   * One end of an obstacle along the sweep axis, with its cross range; an event without partner
   * opens an obstacle, and the closing event's partner lets the scan remove the opener from the
   * open set.
   */
  private static class SweepEvent implements Comparable {
    final SweepEvent partner;
    final double coordinate;
    final double minBound;
    final double maxBound;

    SweepEvent(double coordinate, SweepEvent partner) {
      this.partner = partner;
      this.coordinate = coordinate;

      this.minBound = partner.minBound;
      this.maxBound = partner.maxBound;
    }

    SweepEvent(double coordinate, double minBound, double maxBound) {
      this.partner = null;
      this.coordinate = coordinate;
      this.minBound = minBound;
      this.maxBound = maxBound;
    }

    final boolean isOpen() {
      return partner == null;
    }

    /**
     * @see Comparable
     */
    public int compareTo(Object obj) {
      SweepEvent sobj = (SweepEvent) obj;

      int result = BusRouterSupport.compareDoubles(coordinate, sobj.coordinate);
      if (result != 0) {
        return result;
      } else if (isOpen() != sobj.isOpen()) {
        return isOpen() ? 1 : -1;
      }
      return 0;
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     */
    public String toString() {
      return "SweepEvent{" +
          "open=" + isOpen() +
          ", c=" + coordinate +
          ", min=" + minBound +
          ", max=" + maxBound +
          '}';
    }
  }

  /**
   * Start or end of a cross range in emitSpans, ordered by coordinate only.
   */
  private static class SweepPoint implements Comparable {
    final double coordinate;
    final boolean isStart;

    SweepPoint(double coordinate, boolean isStart) {
      this.coordinate = coordinate;
      this.isStart = isStart;
    }

    /**
     * @see Comparable
     */
    public int compareTo(Object obj) {
      return Comparators.compare(coordinate, ((SweepPoint) obj).coordinate);
    }
  }

  /**
   * Cell content of the sweep skip list, ordered by coordinate only, so lookups may pass any
   * value.
   */
  private static class SweepEntry implements Comparable {
    final double coordinate;
    final double value;

    SweepEntry(double coordinate, double value) {
      this.coordinate = coordinate;
      this.value = value;
    }

    /**
     * @see Comparable
     */
    public int compareTo(Object obj) {
      return Comparators.compare(coordinate, ((SweepEntry) obj).coordinate);
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     */
    public String toString() {
      return "SweepEntry{" +
          "coordinate=" + coordinate +
          ", value=" + value +
          '}';
    }
  }

  /**
   * True for a null array or when any list is empty, so one empty orientation triggers the
   * fallbacks in routeChannels.
   */
  static final boolean hasEmptyList(Collection<Object>[] lists) {
    if (lists == null) {
      return true;
    }

    for (int i = 0; i < lists.length; i++) {
      if (lists[i].isEmpty()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Creates a center segment for each rectangle and adds it to the given list.
   * @param collection A collection of rectangles.
   * @param clippedSegments A list that receives the segments.
   * @param horizontal If the segments are horizontal or vertical.
   * @param snapToGrid If the segments are snapped to the grid.
   */
  private void addClippedSegments(Collection<Object> collection,
                                  List<Object> clippedSegments,
                                  boolean horizontal,
                                  boolean snapToGrid) {
    // Rectangles whose centered segment cannot be snapped yield null and are skipped.
    for (Rectangle2D rect : (Collection<Rectangle2D>) (Collection) collection) {
      bb segment = createSegment(rect, CENTER, horizontal, snapToGrid, anchorPoint(), gridStep());
      if (segment != null) {
        // True only for rectangles that do not touch the nodes' bounding box, that is, lying
        // wholly in the padding.
        boolean showCircuit = !graphBounds.intersects(rect);
        clippedSegments.add(new eb(segment, showCircuit, rect));
      }
    }
  }

  private static final class SegmentLengthComparator implements Comparator<Object> {
    public SegmentLengthComparator() {}

    /**
     * @see Comparator
     */
    public final int compare(Object arg0, Object arg1) {
      return -BusRouterSupport.compareDoubles(((LineSegment) arg0).length(),
          ((LineSegment) arg1).length());
    }
  }

  /**
   * Sorts entries longest first for selectLongSegments.
   */
  private static final class EdgeLengthComparator implements Comparator<Object> {
    @SuppressWarnings({"UnusedDeclaration"})
    public EdgeLengthComparator() {}

    /**
     * @see Comparator
     */
    public final int compare(Object arg0, Object arg1) {
      return -BusRouterSupport.compareDoubles(((eb) arg0).getLength(),
          ((eb) arg1).getLength());
    }
  }

  /**
   * Per orientation, keeps the long entries, ranks them by cost and accepts the cheapest up to
   * maxSegments that stay 2 * channelGap away from accepted entries of the same orientation; the
   * node of every other entry is removed. The cost map is disposed only after the final sort,
   * which reads it.
   */
  private List<Object> filterSegments(LayoutGraph graph, List<Object>[] observedMapEntries, INodeCursor nc) {
    INodeMap order = graph.createNodeMap();
    List<Object> results = new ArrayList<Object>(2 * maxSegments);

    for (int i = 0, length = observedMapEntries.length; i < length; i++) {
      List<Object> observedEntries = observedMapEntries[i];
      if(observedEntries.size()==0) {
        continue;
      }

      ArrayList<Object> filteredEntries = selectLongSegments(observedEntries);
      computeCosts(graph, filteredEntries, nc, order);

      int entriesCreated = 0;
      for (int j = 0; j < filteredEntries.size(); j++) {
        eb entry = (eb) filteredEntries.get(j);
        if (entriesCreated < maxSegments && isUnblocked(results, entry)) {
          results.add(entry);
          ++entriesCreated;
        } else {
          // reject edges which will not be routed
          graph.removeNode(entry.getNode());
        }
      }

      // Make sure that at least one long edge is routed
      if (entriesCreated == 0) {
        // The cheapest entry, first after computeCosts, has had its node removed by the loop, so
        // it is reinserted.
        graph.reInsertNode(((eb) filteredEntries.get(0)).getNode());
        results.add(filteredEntries.get(0));
      }
    }

    Comparators.sort(results, costComparator(order));
    graph.disposeNodeMap(order);
    return results;
  }

  /**
   * Sorts the input in place, longest first, and keeps entries longer than minLength, plus the
   * first entry of a non-empty list in any case. Example: minLength 50 and lengths 120, 80, 50, 30
   * keep 120 and 80.
   */
  private ArrayList selectLongSegments(List<Object> observedEntries) {
    Comparators.sort(observedEntries, new EdgeLengthComparator());
    ArrayList<Object> filteredEntries = new ArrayList<Object>(observedEntries.size());

    for(eb entry:(List<eb>) (List) observedEntries) {
      if(entry.getLength() > minLength || filteredEntries.isEmpty()) {
        filteredEntries.add(entry);
      } else {
        break;
      }
    }
    return filteredEntries;
  }

  /**
   * Creates each entry's node and stores in def a cost summed over the nc nodes: the gap between
   * the entry's rectangle and the node's along x plus along y, each capped and the sum rounded.
   * Example: padded width 300 caps x gaps at 120, so a gap of 50 counts 50 and one of 200 counts
   * 120. Entries end up cheapest first.
   */
  private void computeCosts(LayoutGraph graph, List<Object> entries, INodeCursor nc, INodeMap def) {
    if(entries.isEmpty()) {
      return;
    }

    // Node rectangles are built once instead of once per entry.
    INodeMap topo = graph.createNodeMap();
    for (nc.toFirst(); nc.ok(); nc.next()) {
      INodeLayout layout = graph.getNodeLayout(nc.node());
      topo.set(nc.node(), toRectangle(layout));
    }

    double maxGapX = SPLIT_FRACTION*paddedBounds.getWidth();
    double maxGapY = SPLIT_FRACTION*paddedBounds.getHeight();
    for(eb entry:(List<eb>) (List) entries) {
      entry.createNode(graph);
      double cost = 0;
      for(nc.toFirst(); nc.ok(); nc.next()) {
        Rectangle2D rect = (Rectangle2D) topo.get(nc.node());
        cost += Math.min(Math.abs(rectangleDistance(entry.getRectangle(), rect, true)), maxGapX)
            + Math.min(Math.abs(rectangleDistance(entry.getRectangle(), rect, false)), maxGapY);
      }
      // costs are rounded to whole numbers
      def.setDouble(entry.getNode(), Math.floor(cost + 0.5));
    }
    graph.disposeNodeMap(topo);
    Comparators.sort(entries, costComparator(def));
  }

  /**
   * Blocked when an accepted entry of the same orientation lies less than 2 * channelGap away.
   * Example: channelGap 10 and an accepted entry at 100 block candidates strictly between 80 and
   * 120.
   */
  private boolean isUnblocked(Collection<Object> set, eb candidate) {
    for (eb segment : (Collection<eb>) (Collection) set) {
      boolean parallel = segment.isHorizontal();
      if (parallel == candidate.isHorizontal() &&
              segment.getCoordinate() - (2 * channelGap()) < candidate.getCoordinate() &&
              candidate.getCoordinate() < segment.getCoordinate() + (2 * channelGap())) {
        return false;
      }
    }
    return true;
  }

  private Comparator<Object> costComparator(final INodeMap def) {
    return new NodeValueComparator(def);
  }

  /**
   * Orders by stored cost ascending, then entries not flagged outside first, then longer first.
   */
  private static final class NodeValueComparator implements Comparator<Object> {
    private final INodeMap nodeValues;

    public NodeValueComparator(INodeMap nodeValues) {
      this.nodeValues = nodeValues;
    }

    /**
     * @see Comparator
     */
    public final int compare(Object arg0, Object arg1) {
      eb e1 = (eb) arg0;
      eb e2 = (eb) arg1;

      int costComparison = BusRouterSupport.compareDoubles(nodeValues.getDouble(e1.getNode()), nodeValues.getDouble(e2.getNode()));
      if (costComparison != 0) {
        return costComparison;
      }
      if (e1.isOutside() != e2.isOutside()) {
        return e2.isOutside() ? -1 : 1;
      }
      return -BusRouterSupport.compareDoubles(e1.getLength(), e2.getLength());
    }
  }

  /**
   * Adds one node per free rectangle with its size and position and tags it through the
   * DEBUG_INFO_KEY provider, which must be registered as an IDataMap for the cast and set call to
   * work.
   */
  private void addRectangleNodes(LayoutGraph graph, List<Object>[] lists) {
    IDataMap nodeType = (IDataMap)graph.getDataProvider(BusRouterSupport.DEBUG_INFO_KEY);

    for (int i = 0; i < lists.length; i++) {
      for (Iterator iter = lists[i].iterator(); iter.hasNext(); ) {
        Rectangle2D rect = (Rectangle2D) iter.next();

        Node node = graph.createNode();
        graph.setSize(node, rect.getWidth(), rect.getHeight());
        graph.setLocation(node, rect.getX(), rect.getY());
        nodeType.set(node, "bbRectangle");
      }
    }
  }

  /**
   * Signed gap between the two segments' extents projected on x (horizontal) or y, as computed by
   * intervalGap.
   */
  private static double segmentDistance(bb s1, bb s2, boolean horizontal) {
    double c1 = horizontal ? s1.getX1() : s1.getY1();
    double c2 = horizontal ? s1.getX2() : s1.getY2();
    double minC1 = Math.min(c1, c2);
    double maxC1 = Math.max(c1, c2);
    double d1 = horizontal ? s2.getX1() : s2.getY1();
    double d2 = horizontal ? s2.getX2() : s2.getY2();
    double minD = Math.min(d1, d2);
    double maxD = Math.max(d1, d2);
    return intervalGap(minC1, maxC1, minD, maxD);
  }

  /**
   * Signed gap between the two rectangles' extents on x (horizontal) or y, as computed by
   * intervalGap.
   */
  private static double rectangleDistance(Rectangle2D rect,
                                          Rectangle2D rect2,
                                          boolean horizontal) {
    double a1 = horizontal ? rect.getX() : rect.getY();
    double a2 = horizontal ? rect.getX() + rect.getWidth() : rect.getY() + rect.getHeight();

    double b1 = horizontal ? rect2.getX() : rect2.getY();
    double b2 = horizontal ? rect2.getX() + rect2.getWidth() : rect2.getY() + rect2.getHeight();

    return intervalGap(a1, a2, b1, b2);
  }

  /**
   * Negative when b lies before a, positive when after, zero when they overlap or touch. Example:
   * a = 0..10 with b = 15..20 gives 5, with b = -8..-3 gives -3.
   */
  private static double intervalGap(double a1, double a2, double b1, double b2) {
    if (b2 < a1) {
      return b2 - a1;
    } else if (a2 < b1) {
      return b1 - a2;
    }
    return 0;
  }

  /**
   * Ends are rounded inward, ceil at the low end and floor at the high end, so the segment stays
   * inside the rectangle; null comes only from an unknown limitation or a failed snap. Example:
   * CENTER, horizontal, x 10.2..90.7, y 20..41 give y = ceil(30.5) = 31 from x 11 to 90.
   */
  final static bb createSegment(Rectangle2D rect,
                                byte limitation,
                                boolean horizontal,
                                boolean snapToGrid,
                                YPoint anchorPoint,
                                double gridStep) {
    double low;
    switch (limitation) {
      case BOTTOM:
        low = Math.floor(rect.getMaxY());
        horizontal = true;
        break;
      case RIGHT:
        low = Math.floor(rect.getMaxX());
        horizontal = false;
        break;
      case TOP:
        low = Math.ceil(rect.getMinY());
        horizontal = true;
        break;
      case LEFT:
        low = Math.ceil(rect.getMinX());
        horizontal = false;
        break;
      case CENTER:
        low = horizontal ? Math.ceil(rect.getCenterY()) : Math.ceil(rect.getCenterX());
        break;
      default:
        return null;
    }

    double u0 = horizontal ? Math.ceil(rect.getMinX()) : Math.ceil(rect.getMinY());
    double u1 = horizontal ? Math.floor(rect.getMaxX()) : Math.floor(rect.getMaxY());

    // Snapping can produce NaN or reversed ends; such rectangles give no segment.
    if(snapToGrid) {
      int anchor = (int)(horizontal ? anchorPoint.getX() : anchorPoint.getY());
      low = BusRouterSupport.snapToGridRange(low, anchor, gridStep,
        horizontal ? rect.getMinY() : rect.getMinX(), horizontal ? rect.getMaxY() : rect.getMaxX());
      u0 = BusRouterSupport.snapToGridBiased(u0, anchor, gridStep, true);
      u1 = BusRouterSupport.snapToGridBiased(u1, anchor, gridStep, false);
      if(Double.isNaN(low) || Double.isNaN(u0) || Double.isNaN(u1) || u1 < u0) {
        return null;
      }
    }

    return horizontal ? new bb(u0, low, u1, low) : new bb(low, u0, low, u1);
  }

  final static Rectangle2D toRectangle(INodeLayout layout) {
    return new Rectangle2D(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
  }

  /**
   * Stores each free rectangle reported by the sweep in the caller's list as x, y, width and
   * height.
   */
  private static final class RectangleCollector extends SweepScanner {
    private final List<Object> rectangles;

    @SuppressWarnings({"unchecked"})
    public RectangleCollector(BackboneGenerator owner, List<Object> rectangles) {
      super(owner);
      this.rectangles = rectangles;
    }

    @Override
    protected void emit(double coordinate, double low, double uLength, double vLength) {
      rectangles.add(new Rectangle2D(coordinate, low, uLength, vLength));
    }
  }
}
