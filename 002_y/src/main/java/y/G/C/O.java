package y.G.C;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.G.GA;
import y.G.ZA;
import y.G.mA;

/**
 * Computes the segments of a bus.
 */
abstract class O {
  /**
   * Side codes for createSegment; any other value makes it return null. This class passes only
   * SIDE_CENTER.
   */
  private static final byte SIDE_CENTER = 0;
  private static final byte SIDE_RIGHT = 1;
  private static final byte SIDE_BOTTOM = 2;
  private static final byte SIDE_LEFT = 3;
  private static final byte SIDE_TOP = 4;

  /**
   * Settings.
   */
  private static final double SPACING_RATIO = 0.4d;
  /**
   * Added after the node margin in margin(). Example: margins 7 and 10 with spacing 4 and snapping
   * give ceil(10/4)*4 = 12, plus 5 = 17.
   */
  private static final double MARGIN = 5.0d;

  /**
   * @return the origin of the grid used for snapping.
   */
  abstract y.I.O getCenterNode();

  /**
   * @return whether the candidate segments should be snapped to the grid determined by {@link #getGridSpacing()}.
   */
  abstract boolean isSnapping();

  /**
   * @return the spacing of the grid the segments are snapped to.
   */
  abstract double getGridSpacing();

  /**
   * @return a margin kept around nodes.
   */
  abstract double getNodeMarginX();

  /**
   * @return a margin kept around nodes and segments.
   */
  abstract double getNodeMarginY();

  /**
   * Whether to route the segments using orthogonal (or polyline) routing.
   */
  private boolean ortho = true;

  boolean isOrtho() {
    return ortho;
  }

  void setOrtho(boolean ortho) {
    this.ortho = ortho;
  }

  /**
   * Whether all sides of a marked node are obstacles.
   */
  private boolean fullEdges = false;

  /**
   * Max Count of segments.
   */
  private int maxCount;

  int getMaxCount() {
    return maxCount;
  }

  void setMaxCount(int maxCount) {
    this.maxCount = maxCount;
  }

  /**
   * Minimum distance part of selection criteria
   */
  private double minDistance;

  double getMinDistance() {
    return minDistance;
  }

  void setMinDistance(double minDistance) {
    this.minDistance = minDistance;
  }


  /**
   * Bounding box of the hub nodes.
   */
  private Rectangle2D nodeBounds;

  /**
   * Enlarged bounding box for all candidate segments.
   */
  private Rectangle2D expandedBounds;

  /**
   * Computes the bus segments around the given nodes.
   * @param graph The graph.
   * @param hub The nodes to place the segments around.
   * @return The selected segments.
   */
  List route(mA graph, y.A.F hub) {
    computeBounds(graph, hub);
    // Index 0 holds orientation true and index 1 orientation false; obstacles and segments use the
    // same indices.
    boolean[] sides = new boolean[]{true, false};
    {
      final List[] obstacles = new List[]{new y.A.b(), new y.A.b()};
      addObstacles(graph, sides[0], obstacles[0]);
      addObstacles(graph, sides[1], obstacles[1]);
      List[] segments = {new y.A.b(), new y.A.b()};
      addCandidates(obstacles[0], segments[0], sides[0], isSnapping());
      addCandidates(obstacles[1], segments[1], sides[1], isSnapping());

      // Snapping can reject every box of an orientation, so a retry without snapping is made; it
      // appends to both lists, including one that was already non-empty.
      if (anyEmpty(segments) && isSnapping()) {
        addCandidates(obstacles[0], segments[0], sides[0], false);
        addCandidates(obstacles[1], segments[1], sides[1], false);
      }

      // If a list is still empty, a segment 20 units long through the centre of expandedBounds is
      // added to list 0, so selectRoutes always returns at least one segment.
      if (anyEmpty(segments)) {
        final j s = new j(expandedBounds.getCenterX() - 10.0d, expandedBounds.getCenterY(),
            expandedBounds.getCenterX() + 10.0d, expandedBounds.getCenterY());
        segments[0].add(new s(s, true, expandedBounds));
      }
      return selectRoutes(graph, segments, hub);
    }
  }


  /**
   * Collects the longest segments of all sides into a single list.
   * @param sides The two lists of segments.
   * @return A list containing the collected segments.
   */
  List collectSegments(mA graph, final List[] sides) {
    // Room for maxCount segments per orientation.
    final List result = new ArrayList<s>(2 * maxCount);
    final boolean[] orients = new boolean[]{true, false};
    for (int i = 0; i < orients.length; ++i) {
      if (!sides[i].isEmpty()) {
        // Descending order by length.
        Collections.sort(sides[i], new Comparator() {
          public int compare(Object o1, Object o2) {
            return -y_2.ā(((y.I.I)o1).Ʋ(), ((y.I.I)o2).Ʋ());
          }
        });
        int ncl = 0;
        for (Iterator it = sides[i].iterator(); it.hasNext(); ++ncl) {
          y.I.I e = (y.I.I)it.next();
          // The first, longest entry is always taken, even below minDistance or with maxCount of
          // zero or less; since the list is descending, stopping at the first short entry drops
          // all shorter ones.
          if (ncl > 0 && (e.Ʋ() < minDistance || ncl >= maxCount)) break;
          final y.I.O n1 = e.getSource();
          final y.I.O n2 = e.getTarget();
          final s s = new s(new j(n1.ā(), n1.Ă(),
              n2.ā(), n2.Ă()));
          s.ā(graph);
          result.add(s);
        }
      }
    }
    return result;
  }


  /**
   * Computes the bounding boxes for the given hub nodes.
   * @param hub The nodes to compute the bounding box for.
   */
  private void computeBounds(mA graph, y.A.F hub) {
    nodeBounds = ZA.ā(graph, hub);
    // The margins are truncated to int before the larger is chosen, so 4.9 counts as 4.
    final int margin = Math.max((int)getNodeMarginX(), (int)getNodeMarginY());

    // Example: margin 10 and grid spacing 20 with snapping grow each side by 30; without snapping
    // by 20.
    final double h2 = isSnapping() ? margin + getGridSpacing() : 2 * margin;
    expandedBounds = new Rectangle2D.Double(nodeBounds.getX() - h2,
                                            nodeBounds.getY() - h2,
                                            nodeBounds.getWidth() + 2.0d * h2,
                                            nodeBounds.getHeight() + 2.0d * h2);
  }

  /**
   * Adds the rectangles found by a sweep over the graph <code>graph</code>
   * for the side <code>side</code> to the <code>obstacles</code> list.
   * @param graph The graph to determine the rectangles for.
   * @param side The side for which to compute the rectangles.
   * @param obstacles The list where the rectangles are stored.
   */
  private void addObstacles(mA graph, boolean side, final List obstacles) {
    final SweepScanner s = new SweepScanner() {
      protected void addRectangle(double x, double y, double width, double height) {
        obstacles.add(new Rectangle2D.Double(x, y, width, height));
      }
    };
    s.scan(graph, side, expandedBounds, graph.Ď(), graph.ą());
  }


  /**
   * Finds all places within the boxes stored in <code>obstacles</code>
   * where segments can be placed and adds the corresponding segments
   * to <code>result</code>.  If the box does not intersect the
   * nodeBounds the segment is marked as open.
   * @param obstacles The boxes to check.
   * @param result The list to add the segments to.
   * @param side The orientation of the segments.
   * @param snap Whether to snap segments to a grid.
   */
  private void addCandidates(Collection obstacles, List result, boolean side, boolean snap) {
    for (Iterator it = obstacles.iterator(); it.hasNext();) {
      final Rectangle2D obst = (Rectangle2D)it.next();
      final j pos = createSegment(obst, SIDE_CENTER, side, snap, getCenterNode(), getGridSpacing());
      if (pos != null) {
        // A candidate is open only when its box does not touch nodeBounds.
        final boolean open = !nodeBounds.intersects(obst);
        result.add(new s(pos, open, obst));
      }
    }
  }


  /**
   * Selects up to maxCount mutually free segments of each list and
   * sorts the result by the distances to the hub nodes.
   * @param segments The candidate segments of each side.
   * @param hub The hub nodes to look at.
   */
  private List selectRoutes(mA graph, List[] segments, y.A.F hub) {
    // hubDistance is filled by assignDistances and read by the final sort, so it must stay in use
    // until after that sort.
    final y.A.K hubDistance = graph.ē();
    final ArrayList result = new ArrayList<s>(2 * maxCount);
    for (int i = 0; i < segments.length; ++i) {
      final List vec = segments[i];

      if (vec.size() == 0) continue;

      final ArrayList filtered = filterByDistance(vec);
      assignDistances(graph, filtered, hub, hubDistance);

      int ncl = 0;
      for (int j = 0; j < filtered.size(); ++j) {
        final s pos = (s)filtered.get(j);
        // A segment is taken only while this list has given fewer than maxCount and it passes
        // isFree against all chosen segments, including those from the other list.
        if (ncl < maxCount && isFree(result, pos)) {
          result.add(pos);
          ++ncl;
        } else {
          graph.ă(pos.getNode());
        }
      }
      // If every candidate was blocked, the best-ranked one is kept anyway, so each non-empty list
      // contributes at least one segment.
      if (ncl == 0) result.add(filtered.get(0));
    }
    Collections.sort(result, comparatorFor(hubDistance));
    graph.ā(hubDistance);
    return result;
  }

  /**
   * Filters a segment list by distance. Ordered descending by distance.
   * Keeps the segments with a distance greater than the min distance, but at least one.
   * @param vec the side to check
   * @return ArrayList containing all sides with acceptable distance
   */
  private ArrayList filterByDistance(List vec) {
    // The caller's list is reordered in place.
    Collections.sort(vec, new Comparator() {
      public int compare(Object o1, Object o2) {
        return -y_2.ā(((s)o1).Ą(), ((s)o2).Ą());
      }
    });

    ArrayList filtered = new ArrayList(vec.size());
    for (Iterator it = vec.iterator(); it.hasNext();) {
      s segment = (s) it.next();
      // The first segment is always kept; the loop stops at the first one not strictly greater, so
      // a value equal to minDistance is dropped.
      if (segment.Ą() > minDistance || filtered.isEmpty()) {
        filtered.add(segment);
      } else {
        break;
      }
    }
    return filtered;
  }

  /**
   * Computes for each segment in <code>filtered</code> the summed distance to the
   * bounds of the hub nodes, stores it in <code>hubDistance</code> and sorts
   * the segments accordingly.
   * @param hub The hub nodes.
   * @param hubDistance Map used to assign distances to the hub node.
   */
  private void assignDistances(mA graph, List filtered, y.A.F hub, y.A.K hubDistance) {
    if (filtered.isEmpty()) return;

    // Boxes are looked up once per hub node instead of once per segment.
    y.A.K nodeBoxes = graph.ē();
    for (hub.ą(); hub.ă(); hub.Ă()) {
      nodeBoxes.ā(hub.ĉ(), toRectangle(graph.ć((Object) hub.ĉ())));
    }

    // Per-node caps on the gaps: horizontal at most 40% of the expanded width, vertical at most
    // 40% of the height. Example: bounds 200 by 100 give caps 80 and 40, so a gap of 150 to the
    // right adds 80.
    double min = SPACING_RATIO * expandedBounds.getWidth();
    double max = SPACING_RATIO * expandedBounds.getHeight();
    for (Iterator segmentIt = filtered.iterator(); segmentIt.hasNext();) {
      final s segment = (s)segmentIt.next();
      segment.ā(graph);
      double distance = 0;
      for (hub.ą(); hub.ă(); hub.Ă()) {
        Rectangle2D nodeBounds = (Rectangle2D) nodeBoxes.Ą(hub.ĉ());
        // The gap is zero when the spans overlap, so an axis on which the segment spans the node
        // adds nothing; abs drops the side.
        distance += Math.min(Math.abs(rectOverlap(segment.getRegion(), nodeBounds, true)), min);
        distance += Math.min(Math.abs(rectOverlap(segment.getRegion(), nodeBounds, false)), max);
      }
      // Rounding to whole units lets near-equal sums tie so the later keys of comparatorFor
      // decide. Example: 42.4 becomes 42, 42.5 becomes 43.
      distance = Math.floor(distance + 0.5);
      hubDistance.ā(segment.getNode(), distance);
    }
    graph.ā(nodeBoxes);
    // Ascending order, so selectRoutes tries the segments nearest the hub nodes first.
    Collections.sort(filtered, comparatorFor(hubDistance));
  }

  /**
   * Determines if the given segment is free to be added to the given list.  Free
   * means that the segment must not be too close to any segment of the same orientation.
   * @param vec The list to add the segment to.
   * @param ts The segment to add.
   * @return <code>true</code> if the segment can be added.
   */
  private boolean isFree(Collection vec, s ts) {
    for (Iterator it = vec.iterator(); it.hasNext();) {
      s ts2 = (s)it.next();

      if (ts2.Ć() == ts.Ć()) {
        // Only segments with equal Ć() are compared; one is blocked when the ă() values differ by
        // less than 2 * getNodeMarginY(). Example: margin 5 and an existing 100 block values
        // strictly between 90 and 110.
        if (ts2.ă() - 2.0d * getNodeMarginY() < ts.ă() && ts.ă() < ts2.ă() + 2.0d * getNodeMarginY()) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Builds a new comparator for the given distances.  The segments
   * are sorted by their distance first, ties are broken by their
   * open state and then by further segment properties.
   * @param hubDistance Map used to assign distances to the hub node.
   * @return a comparator for the given distances.
   */
  private Comparator comparatorFor(final y.A.K hubDistance) {
    return new Comparator() {
          public int compare(Object o1, Object o2) {
            final s s1 = (s)o1;
            final s s2 = (s)o2;

            // hubDistance ascending first, then the ā() flag, then Ą() descending.
            int res = y_2.ā(hubDistance.ă(s1.getNode()),
                                                   hubDistance.ă(s2.getNode()));
            if (res != 0) return res;
            // Of two segments whose ā() differ, the one returning false sorts first.
            if (s1.isOpen() != s2.isOpen()) return s2.isOpen() ? -1 : 1;
            return -y_2.ā(s1.Ą(), s2.Ą());
          }
        };
  }

  // Adds a debug node for each rectangle.
  private void markDebugBounds(mA graph, List[] obstacles) {
    final y.A.O info = (y.A.O)graph.Ă("y.layout.router.BusRouter.DEBUG_INFO_DPKEY");
    for (int j = 0; j < obstacles.length; ++j) {
      for (Iterator it = obstacles[j].iterator(); it.hasNext();) {
        Rectangle2D r2d = (Rectangle2D) it.next();
        final y.A.V node = graph.ć();
        graph.ā(node, r2d.getWidth(), r2d.getHeight());
        graph.Ă(node, r2d.getX(), r2d.getY());
        info.ā(node, "bbRectangle");
      }
    }
  }


  /**
   * Computes and returns the distance between two lines along one axis.
   * @param l1 One of the lines to check.
   * @param l2 The other line to check.
   * @param x First test horizontal overlap
   * @return The distance between both lines.
   */
  private static double segmentOverlap(j l1, j l2, boolean x) {
    // Each pair of bounds is put into order with min and max, so the endpoint order of a line does
    // not matter.
    final double min1 = Math.min(x ? l1.Ă() : l1.ć(), x ? l1.ā() : l1.Ą());
    final double max1 = Math.max(x ? l1.Ă() : l1.ć(), x ? l1.ā() : l1.Ą());
    final double min2 = Math.min(x ? l2.Ă() : l2.ć(), x ? l2.ā() : l2.Ą());
    final double max2 = Math.max(x ? l2.Ă() : l2.ć(), x ? l2.ā() : l2.Ą());
    return intervalGap(min1, max1, min2, max2);
  }

  /**
   * Computes the distance of two boxes along one axis.
   * @param d1 One of the boxes to check.
   * @param d2 The other box.
   * @param x First test horizontal overlap.
   * @return The distance between the boxes.
   */
  private static double rectOverlap(Rectangle2D d1, Rectangle2D d2, boolean x) {
    final double min1 = x ? d1.getX() : d1.getY();
    final double max1 = x ? d1.getX() + d1.getWidth() : d1.getY() + d1.getHeight();
    final double min2 = x ? d2.getX() : d2.getY();
    final double max2 = x ? d2.getX() + d2.getWidth() : d2.getY() + d2.getHeight();
    return intervalGap(min1, max1, min2, max2);
  }

  /**
   * Computes and returns the gap between two intervals.
   * @see #segmentOverlap(j, j, boolean)
   * @see #rectOverlap(Rectangle2D, Rectangle2D, boolean)
   * @param min1 lower bound of interval 1
   * @param max1 upper bound of interval 1
   * @param min2 lower bound of interval 2
   * @param max2 upper bound of interval 2
   * @return negative number: interval 2 lies below interval 1, positive number:
   * interval 2 lies above interval 1, 0: the intervals overlap.
   */
  private static double intervalGap(double min1, double max1, double min2, double max2) {
    // Touching or overlapping intervals give 0. Example: [0,10] against [15,20] gives 5; the
    // reverse gives -5.
    if (max2 < min1) return max2 - min1;
    if (max1 < min2) return min2 - max1;
    return 0.0d;
  }

  /**
   * Creates the default segment for a given bounding rectangle.
   * @param bb The bounding rectangle.
   * @param type The side of the rectangle to place the segment at.
   * @param y Whether a horizontal segment is created for the center type.
   * @param snap Whether to snap a segment to a grid.
   * @param origin The origin of the grid.
   * @param gridSpacing The spacing to use if <code>snap</code> is <code>true</code>.
   * @return The segment representing the bounds.
   */
  static j createSegment(Rectangle2D bb, byte type, boolean y, boolean snap, y.I.O origin, double gridSpacing) {
    double pos;
    final boolean axis;
    switch (type) {
      case SIDE_CENTER:
        axis = y;
        pos = y ? Math.ceil(bb.getCenterY()) : Math.ceil(bb.getCenterX());
        break;
      case SIDE_RIGHT:
        pos = Math.floor(bb.getMaxX());
        axis = false;
        break;
      case SIDE_BOTTOM:
        pos = Math.floor(bb.getMaxY());
        axis = true;
        break;
      case SIDE_LEFT:
        pos = Math.ceil(bb.getMinX());
        axis = false;
        break;
      case SIDE_TOP:
        pos = Math.ceil(bb.getMinY());
        axis = true;
        break;
      default:
        return null;
    }
    // The extent is rounded inward, min up and max down, so it stays inside the box.
    double min = axis ? Math.ceil(bb.getMinX()) : Math.ceil(bb.getMinY());
    double max = axis ? Math.floor(bb.getMaxX()) : Math.floor(bb.getMaxY());
    if (snap) {
      // The origin coordinate is truncated to int.
      final int originIdx = (int)(axis ? origin.ā() : origin.Ă());
      pos = y_2.ā(pos, originIdx, gridSpacing, axis ? bb.getMinY() : bb.getMinX(), axis ? bb.getMaxY() : bb.getMaxX());
      min = y_2.ā(min, originIdx, gridSpacing, true);
      max = y_2.ā(max, originIdx, gridSpacing, false);
      // When snapping leaves no valid position or extent inside the box, null is returned and the
      // caller skips the box.
      if (Double.isNaN(pos) || Double.isNaN(min) || Double.isNaN(max) || max < min) return null;
    }
    return axis ? new j(min, pos, max, pos) :
        new j(pos, min, pos, max);
  }

  /**
   * Converts a GA to a Rectangle2D.
   * @param box The GA to convert
   * @return The new Rectangle2D
   */
  static Rectangle2D toRectangle(GA box) {
    return new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
  }

  /**
   * Checks if any of the given collections does not contain elements.
   * @param cols the collections to check
   */
  static boolean anyEmpty(final Collection[] cols) {
    // A null array counts as empty; a zero-length array does not.
    if (cols == null) return true;
    for (int i = 0; i < cols.length; i++) {
      if (cols[i].isEmpty()) return true;
    }
    return false;
  }


  /**
   * Each rectangle yields an open event at its start and a close event at its end; the close event
   * refers to its open partner and copies min and max from it.
   */
  private static class SweepEvent implements Comparable {
    private final SweepEvent partner; // if partner == null this is the open event of min/max

    private final double coordinate;
    private final double min;
    private final double max;

    /**
     * The partner must be non-null, since min and max are read from it.
     */
    private SweepEvent(double c, SweepEvent partner) {
      this.partner = partner;
      this.coordinate = c;
      this.min = partner.min;
      this.max = partner.max;
    }

    private SweepEvent(double c, double min, double max) {
      this.partner = null;
      this.coordinate = c;
      this.min = min;
      this.max = max;
    }

    private boolean isOpen() {
      return partner == null;
    }

    /**
     * Only coordinate and open state are compared, so different rectangles at one coordinate
     * compare as equal, while equals stays identity-based for the HashSet of open events.
     */
    public int compareTo(Object o) {
      SweepEvent se = (SweepEvent) o;
      int cc = y_2.ā(coordinate, se.coordinate);
      if (cc != 0) return cc;

      // close before open
      if (isOpen() != se.isOpen()) return isOpen() ? 1 : -1;

      return 0;
    }

    public String toString() {
      return "SweepEvent{" +
          "open=" + isOpen() +
          ", c=" + coordinate +
          ", min=" + min +
          ", max=" + max +
          '}';
    }
  }

  /**
   * Ordered by coordinate only; value plays no part in the order.
   */
  private static class SweepEntry implements Comparable {
    final double coordinate;
    final double value;

    private SweepEntry(double c, double value) {
      this.coordinate = c;
      this.value = value;
    }

    public int compareTo(Object o) {
      SweepEntry se = (SweepEntry) o;
      return y.E.Z.ā(coordinate, se.coordinate);
    }

    public String toString() {
      return "SweepEntry{" +
          "coordinate=" + coordinate +
          ", value=" + value +
          '}';
    }
  }

  /**
   * Ordered by coordinate only; the open flag does not break ties.
   */
  private static class SweepBoundary implements Comparable {
    final double coordinate;
    final boolean open;

    private SweepBoundary(double coordinate, boolean open) {
      this.coordinate = coordinate;
      this.open = open;
    }

    public int compareTo(Object o) {
      SweepBoundary se = (SweepBoundary) o;
      return y.E.Z.ā(coordinate, se.coordinate);
    }
  }

  private abstract class SweepScanner {
    private boolean horizontal; // true: sweep along the x axis
    private ArrayList/*<SweepEvent>*/ events;
    private Rectangle2D clip; // clip rectangle

    protected SweepScanner() {
    }

    /**
     * Reports a rectangle given as x, y, width and height.
     */
    protected abstract void addRectangle(double x, double y, double width, double height);

    /**
     * Executes the sweep.
     * @param graph source graph
     * @param horizontal horizontal sweeping of rectangles
     * @param clip clip area
     * @param nodes the nodes that are obstacles
     * @param edges the edges that are obstacles
     */
    private void scan(mA graph, boolean horizontal, Rectangle2D clip, y.A.F nodes, y.A.X edges) {
      nodes.ą();
      edges.ą();

      // With neither nodes nor edges, nothing is reported, not even the clip area, so the caller's
      // list stays empty.
      if (nodes.Ć() == 0 && edges.Ć() == 0) {
        return;
      }

      this.horizontal = horizontal;
      this.clip = clip;
      // Capacity allows two events per rectangle, with nodes counted twice and two extra for the
      // boundary events.
      this.events = new ArrayList((((2 * nodes.Ć()) + edges.Ć() + 2) * 2));

      // add node and edge rectangles to the event list
      addNodeEvents(graph, nodes);
      addEdgeEvents(graph, edges);

      // The closing event lies one unit past the far end of clip and its partner one unit before
      // the near end, so the clip range stays open for the whole sweep and every clipped event
      // falls strictly between them.
      if (horizontal) {
        // ensure boundary events around roi for easier algorithm
        SweepEvent topClosingLine = new SweepEvent(clip.getMaxX() + 1, clip.getMinY(), clip.getMaxY());
        events.add(topClosingLine);
        events.add(new SweepEvent(clip.getMinX() - 1, topClosingLine));
      } else {
        // ensure boundary events around roi for easier algorithm
        SweepEvent topClosingLine = new SweepEvent(clip.getMaxY() + 1, clip.getMinX(), clip.getMaxX());
        events.add(topClosingLine);
        events.add(new SweepEvent(clip.getMinY() - 1, topClosingLine));
      }

      // sort all
      Collections.sort(events);

      // execute sweep
      // an interval map stores the intervals of the swept rectangles
      y.E.e intervalMap = new y.E.e();
      // Sentinel entries at both ends of the coordinate range keep every lookup between two
      // existing entries.
      intervalMap.ă(new SweepEntry(-Double.MAX_VALUE, -Double.MAX_VALUE));
      intervalMap.ă(new SweepEntry(Double.MAX_VALUE, -Double.MAX_VALUE));
      // the currently open events
      HashSet open = new HashSet();

      final y.F.Q ms = y.F.Q.ą(graph);
      for (int eventIdx = 0, end = events.size(); eventIdx < end; ++eventIdx) {
	ms.ą();
        SweepEvent se = (SweepEvent) events.get(eventIdx);

        SweepEntry searchEntry = new SweepEntry(se.min, se.coordinate);
        y.E.e.A_2 hintedIt = intervalMap.Ą(searchEntry);

        boolean open_ = se.isOpen();
        if (open_) {
          // iterate all intervals and events that overlap with the rectangle
          y.E.e.A_2 it = hintedIt; // use hint
          // Entries are walked from the hint until one starts at or beyond se.max; each span is
          // cut off at se.max.
          while (it != null && ((SweepEntry) it.getElement()).coordinate < se.max) {
            // found a new interval: emit intervals for all overlapping segments
            addIntervals(open, se, (SweepEntry) it.getElement(), Math.min(se.max, ((SweepEntry) it.getNext().getElement()).coordinate));
            it = it.getNext();
          }

          // bookkeeping
          open.add(se);
        } else {
          // bookkeeping
          open.remove(se.partner);

          // update the interval map
          y.E.e.A_2 nit = intervalMap.Ą(new SweepEntry(se.max, Double.NaN));
          SweepEntry prevEntry = (SweepEntry) nit.getElement();
          y.E.e.A_2 nnit = intervalMap.Ă(hintedIt, searchEntry);
          if (hintedIt.equals(nit)) {
            // point hintedIt and nit at the same position
            nit = nnit;
          }
          y.E.e.A_2 closeIt = intervalMap.Ă(nit, new SweepEntry(se.max, prevEntry.value));
          if (!nnit.getNext().equals(closeIt)) {
            // drop the entries between the new boundaries
            intervalMap.ā(nnit.getNext(), closeIt.getPrevious());
          }
        }
      }
    }

    private void addIntervals(HashSet open, SweepEvent locEvent, SweepEntry globEntry, double end) {
      // rectangle/canvas boundaries with extracted local edge
      double min = Math.max(locEvent.min, globEntry.coordinate);
      double max = locEvent.coordinate - globEntry.value;
      if (!(max > y_2.Ă && end - min > y_2.Ă)) return;

      ArrayList sbList = new ArrayList();
      SweepBoundary openEvent = new SweepBoundary(min, true);
      sbList.add(openEvent);
      SweepBoundary closeEvent = new SweepBoundary(end, false);
      sbList.add(closeEvent);

      for (Iterator it = open.iterator(); it.hasNext(); ) {
        SweepEvent se = (SweepEvent) it.next();
        sbList.add(new SweepBoundary(se.min, true));
        sbList.add(new SweepBoundary(se.max, false));
      }
      // Collections.sort is stable and compares coordinates only, so at equal coordinates the
      // range's own opening boundary precedes its closing one, and both precede the boundaries of
      // open rectangles added after them.
      Collections.sort(sbList);

      boolean foundOpenEvent = false;
      double lastMin = Double.NaN;
      int openSegs = 0;
      for (Iterator it = sbList.iterator(); it.hasNext(); ) {
        SweepBoundary se = (SweepBoundary) it.next();

        if (se.equals(openEvent)) {
          foundOpenEvent = true;
          lastMin = min;
          continue;
        }

        if (se.equals(closeEvent)) {
          // A range still covered by an open rectangle at its end yields no final piece.
          if (openSegs != 0) {
            // there are open intervals before the closing boundary: stop
            return;
          }
          emit(globEntry.value, lastMin, max, end - lastMin);
          return;
        }

        if (se.open) {
          if (openSegs == 0 && foundOpenEvent) {
            // close segment (we know that the openEvent has been visited)
            emit(globEntry.value, lastMin, max, se.coordinate - lastMin);
          }
          ++openSegs;
        } else {
          --openSegs;
          if (openSegs == 0) {
            // new set of intervals starts
            lastMin = se.coordinate;
          }
        }
      }
    }

    private void addEdgeEvents(mA graph, y.A.X edges) {
      for (edges.ą(); edges.ă(); edges.Ă()) {
        final y.I.O[] knots = y_2.Ă(graph.ĕ(edges.ċ()).Ć());
        for (int i = 1; i < knots.length; ++i) {
          final j line = new j(
              knots[i-1].ā, knots[i-1].Ą,
              knots[i].ā, knots[i].Ą);

          if (!ortho && y_2.ā(line.ă(), line.ą())) {
            addRectangleEvents(y_2.ā(line, getNodeMarginY()));
          } else if (horizontal && y_2.Ă(line.ć(), line.Ą()) ||
                     !horizontal && y_2.Ă(line.Ă(), line.ā())) {
            addRectangleEvents(y_2.ā(line, getNodeMarginY()));
          }
        }
      }
    }

    private double margin() {
      double margin = Math.max(getNodeMarginX(), getNodeMarginY());
      double g = getGridSpacing();
      // Rounding up to a multiple of the spacing happens only when snapping with a spacing above
      // 1.
      if (isSnapping() && g > 1.0) {
        margin = Math.ceil(margin / g) * g;
      }
      return margin + MARGIN;
    }

    private void addNodeEvents(mA graph, y.A.F nodes) {
      double margin = margin();

      final y.A.L disableAll = graph.Ă(y.G.S.D_2.ā);
      for (nodes.ą(); nodes.ă(); nodes.Ă()) {
        y.A.V node = nodes.ĉ();

        GA box = graph.ć((Object) node);
        Rectangle2D r = y_2.ā(box.getX(), box.getY(), box.getWidth(), box.getHeight(), margin);

        // full edges vs only multiple rows/cols
        if (disableAll == null || !disableAll.Ă(node)) {
          addRectangleEvents(r);
        } else if (fullEdges) {
          j[] sides = y_2.ā(box);
          for (int i = 0; i < sides.length; ++i) {
            addRectangleEvents(y_2.ā(sides[i], getNodeMarginY()));
          }
        } else {
          j[] sides = y_2.ā(box);
          if (horizontal) {
            addRectangleEvents(y_2.ā(sides[0], getNodeMarginY()));
            addRectangleEvents(y_2.ā(sides[2], getNodeMarginY()));
          } else {
            addRectangleEvents(y_2.ā(sides[1], getNodeMarginY()));
            addRectangleEvents(y_2.ā(sides[3], getNodeMarginY()));
          }
        }
      }
    }

    private void addRectangleEvents(Rectangle2D rect) {
      // Rectangles outside clip produce no events; the rest are trimmed to clip so no event lies
      // beyond the boundary events.
      if (!clip.intersects(rect)) return;

      rect = clip.createIntersection(rect);
      final SweepEvent open = horizontal ?
          new SweepEvent(rect.getMinX(), rect.getMinY(), rect.getMaxY()) :
          new SweepEvent(rect.getMinY(), rect.getMinX(), rect.getMaxX());
      events.add(open);
      events.add(new SweepEvent(horizontal ? rect.getMaxX() : rect.getMaxY(), open));
    }

    private void emit(double coord, double start, double node, double offset) {
      // canvas boundaries exclude empty intervals
      if (!(node >= y_2.Ă && offset >= y_2.Ă)) return;

      if (horizontal) {
        // The sweep direction decides which argument is the x and which the y of the reported
        // rectangle.
        addRectangle(coord, start, node, offset);
      } else {
        addRectangle(start, coord, offset, node);
      }
    }
  }
}
