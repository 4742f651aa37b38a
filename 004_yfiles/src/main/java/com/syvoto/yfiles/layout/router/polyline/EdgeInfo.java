package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route of an edge as a sequence of orthogonal segments ({@link SegmentInfo}s), built from a
 * {@link Path} found by the path search or from given line segments. For a path it also holds
 * the {@link EdgeCellInfo} of each cell the path passes.
 */
public class EdgeInfo {
  private final Edge edge;

  /**
   * The path the route was built from, or <code>null</code>.
   */
  final Path path;

  private final List<SegmentInfo> segments = new ArrayList<>();
  private final List<EdgeCellInfo> edgeCellInfos = new ArrayList<>();
  private final Map<CellEntrance, EdgeCellInfo> cellInfoByEntrance = new HashMap<>();
  private final List<?> weights;
  private YPoint sourcePoint;
  private YPoint targetPoint;
  private YPoint strongSourcePort;
  private YPoint strongTargetPort;

  /**
   * The points at which the route leaves the source, one per path request of the edge, or
   * <code>null</code>; see {@link #c(ArrayList)}.
   */
  private ArrayList<Object> sourceAnchors;

  /**
   * The offsets of the diagonal bends of the route in the order of its bends, as the octilinear
   * pass of an earlier run left them, or <code>null</code>; an edge that is not routed again keeps
   * them.
   */
  List<Object> f;

  /**
   * Per segment index: the cell in which the segment ends, that is, in which the path bends into
   * the next segment; <code>null</code> entries for a route that was not built from a path.
   */
  final PartitionCell[] j;

  /**
   * Per segment index: the cell in which the next segment starts; <code>null</code> for the last
   * segment and for a route that was not built from a path.
   */
  final PartitionCell[] c;

  /**
   * Creates the route of the edge as it is drawn in the graph of the configuration.
   */
  public EdgeInfo(Edge edge, PathSearchConfiguration configuration) {
    // The route is taken from the source point, bends and target point now in the graph, without
    // weights.
    this(edge, currentSegments(edge, configuration.getGraph()), null, configuration);
  }

  /**
   * Creates the route of the edge from the given line segments; <code>weights</code> holds an
   * optional weight per segment.
   */
  public EdgeInfo(Edge edge, LineSegment[] lineSegments, List<?> weights, PathSearchConfiguration configuration) {
    this.edge = edge;
    this.path = null;
    this.weights = weights;
    for (int i = 0; i < lineSegments.length; i++) {
      LineSegment line = lineSegments[i];
      YPoint p1 = line.getFirstEndPoint();
      YPoint p2 = line.getSecondEndPoint();
      // Source and target point come from the first and last line; endPoint uses them only for
      // routes that have no path.
      if (i == 0) {
        sourcePoint = p1;
      }
      targetPoint = p2;
      // The larger coordinate difference decides, and ties count as horizontal: (0,0) to (3,5) is
      // DOWN.
      Direction direction = directionOf(p1, p2);
      boolean vertical = direction.isVertical();
      double location = vertical ? p1.getX() : p1.getY();
      Interval extension = vertical ? new Interval(p1.getY(), p2.getY()) : new Interval(p1.getX(), p2.getX());
      // The location range is collapsed to the first point's coordinate across the segment.
      SegmentInfo info = new SegmentInfo(edge, i, direction, new Interval(location, location), extension, extension);
      // Given segments are fixed, so segment placement leaves them where they are.
      info.setFixed(true);
      segments.add(info);
    }
    // For these routes every entry of j and c stays null.
    this.j = new PartitionCell[segments.size()];
    this.c = new PartitionCell[segments.size()];
  }

  /**
   * Creates the route of the edge along the path: cells passed in the same direction form one
   * segment, which may be placed anywhere within the part of the cell borders it crosses that all
   * of these cells share.
   */
  public EdgeInfo(Edge edge, Path path, PathSearchConfiguration configuration) {
    this.edge = edge;
    this.path = path;
    this.weights = null;
    int bendCount = 0;
    List<CellEntrance> run = new ArrayList<>();
    Direction runDirection = null;
    for (int i = 0; i < path.length(); i++) {
      CellEntrance entrance = path.getEntrance(i);
      CellEntrance next = i + 1 < path.length() ? path.getEntrance(i + 1) : null;
      // The exit interval and exit direction are those of the next entrance; both are null in the
      // last cell.
      EdgeCellInfo info = new EdgeCellInfo(edge, entrance.getCell(), entrance.getEnterInterval(),
          next != null ? next.getEnterInterval() : null, entrance.getEnterDirection(),
          next != null ? next.getEnterDirection() : null, bendCount);
      bendCount += info.getBendCount();
      edgeCellInfos.add(info);
      cellInfoByEntrance.put(entrance, info);

      Direction direction = entrance.getEnterDirection();
      // The first cell has no enter direction; it takes the next one, so it joins the first run.
      if (direction == null && next != null) {
        direction = next.getEnterDirection();
      }
      // A change of direction closes the run as one segment.
      if (runDirection != null && direction != runDirection) {
        addPathSegment(run, runDirection);
        if (direction == runDirection.getMirror() && !segments.isEmpty()) {
          // a U-turn in the last cell of the run: a segment across that cell joins the two runs
          addCrossSegment(run.get(run.size() - 1).getCell(), runDirection,
              segments.get(segments.size() - 1).getLocationRange(), entrance.getEnterInterval().getRange());
        }
        run = new ArrayList<>();
      }
      runDirection = direction;
      run.add(entrance);
    }
    // A single-cell path has no direction and gives no segments.
    if (!run.isEmpty() && runDirection != null) {
      addPathSegment(run, runDirection);
    }
    if (segments.size() > 1) {
      // the segment after the first keeps the minimum first segment length off the source, the one
      // before the last the minimum last segment length off the target; else the first or last
      // segment may shrink to nothing and the edge run along the border of its node
      LayoutGraph graph = configuration.getGraph();
      EdgeLayoutDescriptor descriptor = configuration.getEdgeRouter().getEdgeLayoutDescriptor(edge);
      // Example: source box from x 0 to 40, first segment RIGHT, minimum length 10: the second
      // segment's range is cut to x ≥ 50.
      keepOff(segments.get(1), segments.get(0).getDirection(), graph.getBoundingBox(edge.source()),
          descriptor.getMinimumFirstSegmentLength());
      keepOff(segments.get(segments.size() - 2), segments.get(segments.size() - 1).getDirection().getMirror(),
          graph.getBoundingBox(edge.target()), descriptor.getMinimumLastSegmentLength());
    }
    // at the most, a segment reaches back to the range of the segment before it and on to the range
    // of the segment after it
    for (int i = 0; i < segments.size(); i++) {
      SegmentInfo segment = segments.get(i);
      if (segment.getMaxExtension() == null) {
        continue;
      }
      // DOWN and RIGHT run towards larger coordinates; start is where travel begins.
      boolean increasing = segment.getDirection() == Direction.DOWN || segment.getDirection() == Direction.RIGHT;
      double start = increasing ? segment.getMaxExtension().getMin() : segment.getMaxExtension().getMax();
      double end = increasing ? segment.getMaxExtension().getMax() : segment.getMaxExtension().getMin();
      if (i > 0) {
        Interval before = segments.get(i - 1).getLocationRange();
        // Example: a RIGHT segment with extension [10, 30], previous range [5, 20] and next range
        // [25, 40] gets [5, 40].
        start = increasing ? Math.min(start, before.getMin()) : Math.max(start, before.getMax());
      }
      if (i + 1 < segments.size()) {
        Interval after = segments.get(i + 1).getLocationRange();
        end = increasing ? Math.max(end, after.getMax()) : Math.min(end, after.getMin());
      }
      // The minimum extension is kept; only the maximum one is widened.
      segments.set(i, new SegmentInfo(edge, i, segment.getDirection(), segment.getLocationRange(),
          segment.getMinExtension(), new Interval(start, end)));
    }
    this.j = new PartitionCell[segments.size()];
    this.c = new PartitionCell[segments.size()];
    for (EdgeCellInfo info : edgeCellInfos) {
      int index = info.getEnterSegmentIndex();
      if (index < 0) {
        continue;
      }
      // the last cell entered by a segment is where it ends
      j[index] = info.getCell();
      // the first cell entered by a segment is where the previous segment continues
      if (index > 0 && c[index - 1] == null) {
        c[index - 1] = info.getCell();
      }
    }
  }

  private void addPathSegment(List<CellEntrance> run, Direction direction) {
    Interval range = null;
    double from = Double.NaN;
    double to = Double.NaN;
    List<CellEntrance> part = new ArrayList<>();
    for (CellEntrance entrance : run) {
      OrthogonalInterval interval = entrance.getEnterInterval();
      if (interval != null) {
        Interval r = interval.getRange();
        Interval common = range == null ? r : Interval.calculateIntersection(range, r);
        // A split also happens when the common range shrinks below 1e-6 while both ranges have
        // size: [0, 10] and [10, 20] meet only at 10.
        if (common == null || range != null && common.getSize() < 1e-6 && range.getSize() >= 1e-6 && r.getSize() >= 1e-6) {
          // the run jogs sideways in the last cell before the entrance: the part so far is one
          // segment, and a segment across that cell joins it to the rest of the run; so it does
          // too if the parts only touch, or else it would run along the line where they touch
          addPathSegment(part, direction, range, from, to);
          addCrossSegment(part.get(part.size() - 1).getCell(), direction, range, r);
          part = new ArrayList<>();
          // After a split, the range starts over with the new interval alone.
          common = r;
          from = Double.NaN;
        }
        range = common;
        if (Double.isNaN(from)) {
          // from is the location of the first entrance with an interval, to that of the last one.
          from = interval.getLocation();
        }
        to = interval.getLocation();
      }
      part.add(entrance);
    }
    addPathSegment(part, direction, range, from, to);
  }

  /**
   * Adds a segment that crosses the cell, perpendicular to the given direction, from the location
   * range <code>before</code> of the segment before it to the range <code>after</code> of the
   * segment after it.
   */
  private void addCrossSegment(PartitionCell cell, Direction along, Interval before, Interval after) {
    boolean acrossVertical = along == Direction.LEFT || along == Direction.RIGHT;
    // Equal centers count as increasing, giving DOWN or RIGHT.
    boolean increasing = after.getCenter() >= before.getCenter();
    Direction direction = acrossVertical ? (increasing ? Direction.DOWN : Direction.UP)
        : (increasing ? Direction.RIGHT : Direction.LEFT);
    // The cross segment may lie anywhere across the whole cell.
    Interval range = acrossVertical ? new Interval(cell.getMinX(), cell.getMaxX()) : new Interval(cell.getMinY(), cell.getMaxY());
    Interval extension = new Interval(before.getCenter(), after.getCenter());
    segments.add(new SegmentInfo(edge, segments.size(), direction, range, extension, extension));
  }

  /**
   * Narrows the location range of the segment to the part at least <code>length</code> away from
   * the side of the box that the route leaves in direction <code>away</code>, or to its far end if
   * that part is empty but the far end lies off the side.
   */
  private static void keepOff(SegmentInfo segment, Direction away, YRectangle box, double length) {
    Interval range = segment.getLocationRange();
    boolean increasing = away == Direction.RIGHT || away == Direction.DOWN;
    double side = away == Direction.RIGHT ? box.getX() + box.getWidth() : away == Direction.LEFT ? box.getX()
        : away == Direction.DOWN ? box.getY() + box.getHeight() : box.getY();
    // Example: box side at x 40 going RIGHT with length 10 gives limit 50; the range [30, 70]
    // becomes [50, 70].
    double limit = increasing ? side + length : side - length;
    if (increasing ? range.getMax() >= limit : range.getMin() <= limit) {
      segment.setLocationRange(increasing ? new Interval(Math.max(range.getMin(), limit), range.getMax())
          : new Interval(range.getMin(), Math.min(range.getMax(), limit)));
    } else if (increasing ? range.getMax() > side : range.getMin() < side) {
      double end = increasing ? range.getMax() : range.getMin();
      segment.setLocationRange(new Interval(end, end));
    }
  }

  private void addPathSegment(List<CellEntrance> run, Direction direction, Interval range, double from, double to) {
    // A run without any enter interval adds no segment and sets no indices.
    if (range == null) {
      return;
    }
    Interval extension = Double.isNaN(from) ? null : new Interval(from, to);
    int index = segments.size();
    segments.add(new SegmentInfo(edge, index, direction, range, extension, extension));
    // The segment enters the cells of the run; it leaves the cell before each of them.
    for (CellEntrance entrance : run) {
      // Every entrance was mapped in the constructor before this runs, so info is found.
      EdgeCellInfo info = cellInfoByEntrance.get(entrance);
      info.setEnterSegmentIndex(index);
      int position = edgeCellInfos.indexOf(info);
      if (position > 0) {
        edgeCellInfos.get(position - 1).setExitSegmentIndex(index);
      }
    }
  }

  private static LineSegment[] currentSegments(Edge edge, LayoutGraph graph) {
    YList points = new YList();
    points.add(graph.getSourcePointAbs(edge));
    for (ICursor c = graph.getPointList(edge).cursor(); c.ok(); c.next()) {
      points.add(c.current());
    }
    points.add(graph.getTargetPointAbs(edge));
    List<LineSegment> lines = new ArrayList<>();
    for (int i = 0; i + 1 < points.size(); i++) {
      YPoint p1 = (YPoint) points.get(i);
      YPoint p2 = (YPoint) points.get(i + 1);
      // Equal consecutive points are skipped, so no line has zero length.
      if (!p1.equals(p2)) {
        lines.add(new LineSegment(p1, p2));
      }
    }
    return lines.toArray(new LineSegment[0]);
  }

  private static Direction directionOf(YPoint p1, YPoint p2) {
    double dx = p2.getX() - p1.getX();
    double dy = p2.getY() - p1.getY();
    if (Math.abs(dx) >= Math.abs(dy)) {
      return dx >= 0 ? Direction.RIGHT : Direction.LEFT;
    }
    return dy >= 0 ? Direction.DOWN : Direction.UP;
  }

  public Edge getEdge() {
    return edge;
  }

  /**
   * Returns the weights of the segments given at creation, or <code>null</code>.
   */
  public List<?> getWeights() {
    return weights;
  }

  public int segmentCount() {
    return segments.size();
  }

  public SegmentInfo getSegmentInfo(int index) {
    return segments.get(index);
  }

  /**
   * Returns the segment after the given one, or <code>null</code> for the last segment.
   */
  public SegmentInfo getNextSegment(SegmentInfo segment) {
    // A segment not in this route gives null.
    int index = segments.indexOf(segment);
    return index >= 0 && index + 1 < segments.size() ? segments.get(index + 1) : null;
  }

  /**
   * Returns the segment before the given one, or <code>null</code> for the first segment.
   */
  public SegmentInfo getPreviousSegment(SegmentInfo segment) {
    int index = segments.indexOf(segment);
    return index > 0 ? segments.get(index - 1) : null;
  }

  /**
   * Returns the information about the cell the path enters through the entrance, or
   * <code>null</code>.
   */
  public EdgeCellInfo getEdgeCellInfo(CellEntrance entrance) {
    return cellInfoByEntrance.get(entrance);
  }

  /**
   * Returns the information about the cells the path passes, in the order of the path.
   */
  public List<EdgeCellInfo> getEdgeCellInfos() {
    return edgeCellInfos;
  }

  /**
   * Fixes the point where the route leaves the source node.
   */
  public void setStrongSourcePort(YPoint port) {
    this.strongSourcePort = port;
    // On an empty route the port is only stored.
    if (!segments.isEmpty()) {
      placeAtPort(segments.get(0), port);
    }
  }

  /**
   * Fixes the point where the route enters the target node.
   */
  public void setStrongTargetPort(YPoint port) {
    this.strongTargetPort = port;
    if (!segments.isEmpty()) {
      placeAtPort(segments.get(segments.size() - 1), port);
    }
  }

  /**
   * Marks the segment at a fixed port and places it at the coordinate of the port across the
   * segment, its only location left.
   */
  private static void placeAtPort(SegmentInfo segment, YPoint port) {
    // The port's coordinate across the segment is used: x for a vertical segment.
    double location = segment.isVertical() ? port.getX() : port.getY();
    segment.setAtStrongPortConstraint(true);
    segment.setLocationRange(new Interval(location, location));
    segment.setLocation(location);
  }

  /**
   * Fixes all segments of the route at their current locations, so that placing the segments of
   * other edges again, e.g. after they were rerouted, leaves this route as it is.
   */
  public void c() {
    for (SegmentInfo segment : segments) {
      segment.setFixed(true);
    }
  }

  /**
   * Sets the points at which the route leaves the source, one per path request of the edge.
   */
  public void c(ArrayList<?> anchors) {
    // A copy is stored, so later changes to the caller's list do not show here.
    this.sourceAnchors = anchors != null ? new ArrayList<Object>(anchors) : null;
  }

  /**
   * Returns the fixed points at the source end of the route: the points set by
   * {@link #c(ArrayList)}, or else the strong source port; <code>null</code> if there are none.
   */
  public List<Object> h() {
    if (sourceAnchors != null) {
      return sourceAnchors;
    }
    return strongSourcePort != null ? single(strongSourcePort) : null;
  }

  /**
   * Returns the fixed points at the target end of the route: the strong target port, or
   * <code>null</code> if there is none.
   */
  public ArrayList<Object> i() {
    return strongTargetPort != null ? single(strongTargetPort) : null;
  }

  private static ArrayList<Object> single(YPoint point) {
    ArrayList<Object> points = new ArrayList<>(1);
    points.add(point);
    return points;
  }

  /**
   * Returns the line segments of the route with each segment at its chosen location; consecutive
   * segments meet at bends. The route starts and ends at the fixed ports, or else at the ends of
   * the extensions of the first and last segment.
   */
  public LineSegment[] calculateLineSegments() {
    int n = segments.size();
    if (n == 0) {
      return new LineSegment[0];
    }
    YPoint[] points = new YPoint[n + 1];
    // Fixed ports come before any derived end point.
    points[0] = strongSourcePort != null ? strongSourcePort : endPoint(segments.get(0), true);
    points[n] = strongTargetPort != null ? strongTargetPort : endPoint(segments.get(n - 1), false);
    for (int i = 0; i + 1 < n; i++) {
      SegmentInfo s = segments.get(i);
      SegmentInfo t = segments.get(i + 1);
      // Consecutive segments are expected to differ in orientation: a vertical segment at x 20
      // followed by one at y 50 bends at (20, 50).
      points[i + 1] = s.isVertical() ? new YPoint(s.getLocation(), t.getLocation()) : new YPoint(t.getLocation(), s.getLocation());
    }
    LineSegment[] result = new LineSegment[n];
    for (int i = 0; i < n; i++) {
      result[i] = new LineSegment(points[i], points[i + 1]);
    }
    return result;
  }

  private YPoint endPoint(SegmentInfo segment, boolean start) {
    // The drawn end points are used only for routes without a path.
    if (start && sourcePoint != null && path == null) {
      return sourcePoint;
    }
    if (!start && targetPoint != null && path == null) {
      return targetPoint;
    }
    Interval extension = segment.getMaxExtension();
    double along;
    if (extension == null) {
      along = segment.getLocation();
    } else {
      boolean increasing = segment.getDirection() == Direction.DOWN || segment.getDirection() == Direction.RIGHT;
      // The start of travel is the minimum for DOWN and RIGHT and the maximum otherwise; the end
      // is the opposite.
      along = start == increasing ? extension.getMin() : extension.getMax();
    }
    return segment.isVertical() ? new YPoint(segment.getLocation(), along) : new YPoint(along, segment.getLocation());
  }
}
