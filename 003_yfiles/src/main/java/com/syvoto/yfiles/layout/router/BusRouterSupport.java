package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodePriorityQueue;
import com.syvoto.yfiles.algorithms.ObjectDpKey;
import com.syvoto.yfiles.algorithms.Point2D;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.SpanningTrees;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Provides helper methods for bus routing.
 */
@Deprecated
@Internal
public class BusRouterSupport {
  static final boolean DEBUG = false;

  /**
   * Identifies data providers containing debug information.
   */
  static final ObjectDpKey<Object> DEBUG_INFO_KEY = new ObjectDpKey<Object>(
      Object.class, BusRouterSupport.class, "BusRouterSupport", "DebugInfoDpKey");
  private static final int FIRST_LEVEL = 1;
  private static final int MAX_LEVEL = 3;

  /**
   * Tolerance used to compare coordinates.
   */
  static final double EPSILON = Math.pow(0.1, 4);

  private static final double THREE_QUARTER_PI = 2.356194490192345;
  private static final double HALF_PI = Math.PI * 0.5;
  private static final double STRAIGHT_ANGLE = Math.PI;
  private static final double ANGLE_TOLERANCE = 0.01;

  /**
   * Only static methods.
   */
  private BusRouterSupport() {
  }

  /**
   * Returns an orthogonal polyline that follows the path of the given edge.
   * If the path has no segments, <code>null</code> is returned.
   */
  public static final YList calculateOrthogonalPath(final Edge edge, final LayoutGraph graph) {
    final YList path = new YList();

    boolean drawVertical = false;
    YPoint last = null;
    LineSegment segment = null;

    final LineSegment[] segments = getPathSegments(edge, graph);
    if (segments.length == 0) {
      return null;
    }

    for (int i = 0; i < segments.length; i++) {
      segment = segments[i];

      if (last == null) {
        last = segment.getFirstEndPoint();
        drawVertical = isVertical(segment);
      } else {
        // A segment turning against the expected axis is bent with an extra corner at the last
        // point, and the loop continues without adding the segment itself, so the path keeps
        // alternating between vertical and horizontal.
        if (isVertical(segment) && !drawVertical || isHorizontal(segment) && drawVertical) {
          // we are moving in the wrong direction
          final YPoint point;
          if (drawVertical) {
            point = new YPoint(last.getX(), segment.getFirstEndPoint().getY());
          } else {
            point = new YPoint(segment.getFirstEndPoint().getX(), last.getY());
          }
          path.add(last);
          last = point;
          drawVertical = !drawVertical;
          continue;
        }
        // A diagonal segment becomes a corner. If the next segment already runs on the other axis,
        // the corner sits at the segment's end. Otherwise it sits halfway: a segment from (0,0) to
        // (10,10), drawn horizontally, gets a corner at (5,0).
        if (!isAxisAligned(segment)) {
          final LineSegment segment2 = i + 1 < segments.length ? segments[i + 1] : null;
          final boolean preferredVertical = segment2 != null ? isVertical(segment2) != drawVertical : false;
          final YPoint end = segment.getSecondEndPoint();
          final YPoint point;
          if (preferredVertical) {
            point = drawVertical ? new YPoint(last.getX(), end.getY()) : new YPoint(end.getX(), last.getY());
          } else {
            point = drawVertical ?
                new YPoint(last.getX(), end.getY() - segment.getDeltaY() * 0.5) :
                new YPoint(end.getX() - segment.getDeltaX() * 0.5, last.getY());
          }
          path.add(last);
          last = point;
          drawVertical = !drawVertical;
        }
      }
    }
    path.add(last);
    // Only the end point of the last segment is appended; axis-aligned segments in the same
    // direction add no points in between.
    path.add(segment.getSecondEndPoint());
    return path;
  }

  /**
   * Returns the base path line segments.
   */
  private static LineSegment[] getPathSegments(final Edge edge, final LayoutGraph graph) {
    // remove duplicates
    final YPointPath simplePath = simplifyPath(graph.getPath(edge));
    // A path of one point or none has no segment; the caller then returns null.
    if (simplePath.length() <= 1) return new LineSegment[0];

    final ILineSegmentCursor segmentCursor = simplePath.lineSegments();
    final LineSegment[] path = new LineSegment[segmentCursor.size()];

    for (int index = 0; segmentCursor.ok(); index++) {
      path[index] = segmentCursor.lineSegment();
      segmentCursor.next();
    }
    return path;
  }

  /**
   * Removes consecutive equal points from path.
   */
  private static YPointPath simplifyPath(YPointPath path) {
    if (path == null || path.length() <= 1) return path;

    final List simple = new ArrayList(path.length());
    YPoint previous = null;
    for (final IPointCursor pointCursor = path.points(); pointCursor.ok(); pointCursor.next()) {
      final YPoint point = pointCursor.point();
      if (previous == null || !previous.equals(point)) {
        simple.add(point);
      }
      previous = point;
    }
    return new YPointPath(simple);
  }

  /**
   * Determines whether the given line segment is vertical.
   */
  private static boolean isVertical(final LineSegment segment) {
    return Math.abs(segment.getDeltaX()) < EPSILON;
  }

  /**
   * Determines whether the given line segment is horizontal.
   */
  private static boolean isHorizontal(final LineSegment segment) {
    return Math.abs(segment.getDeltaY()) < EPSILON;
  }

  /**
   * Determines whether the given line segment is horizontal or vertical.
   */
  private static boolean isAxisAligned(final LineSegment segment) {
    return isHorizontal(segment) || isVertical(segment);
  }

  /**
   * Returns whether all segments of the given path are orthogonal.
   */
  final static boolean isOrthogonalPolyline(final YList polyline) {
    YPoint previous = null;
    for (final ICursor pointCursor = polyline.cursor(); pointCursor.ok(); pointCursor.next()) {
      final YPoint p = (YPoint) pointCursor.current();
      if (previous != null) {
        if ((Math.abs(previous.x - p.x) > EPSILON) && (Math.abs(previous.y - p.y) > EPSILON)) {
          return false;
        }
      }
      previous = p;
    }
    return true;
  }

  /**
   * Returns whether the path of the given edge consists of axis-parallel and diagonal segments
   * and starts and ends with an axis-parallel segment.
   */
  final static boolean isOrthogonalRoute(final Edge edge, final LayoutGraph graph) {
    final YPoint[] path = getDistinctPathPoints(edge, graph);

    // the first and last segment need be axis-aligned
    if (path.length < 2 || !isAxisAlignedPair(path[0], path[1]) || !isAxisAlignedPair(
        path[path.length - 2],
        path[path.length - 1]
    )) {
      return false;
    }

    YVector previousVector = new YVector(path[1], path[0]);
    for (int index = 1; index < path.length - 1; index++) {
      final double dx = Math.abs(path[index].getX() - path[index + 1].getX());
      final double dy = Math.abs(path[index].getY() - path[index + 1].getY());

      // skip points that (almost) coincide with the next point
      if (dx <= ANGLE_TOLERANCE && dy <= ANGLE_TOLERANCE) {
        continue;
      }

      // a segment that is neither axis-parallel nor diagonal
      if (dx > ANGLE_TOLERANCE && dy > ANGLE_TOLERANCE && Math.abs(dx - dy) > ANGLE_TOLERANCE) {
        return false;
      }

      // get vector pointing away from current point
      final YVector currentVector = new YVector(path[index + 1], path[index]);
      // the angle between the reversed previous direction and the current direction
      final double angle = angleBetween(previousVector, currentVector);
      if (isRightAngle(angle) || isDiagonalAngle(angle) || isStraightAngle(angle)) {
        previousVector = currentVector;
      } else {
        // all other angles indicate some diagonal segment
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the points of the path of the given edge, skipping points that (almost) coincide
   * with their predecessor.
   *
   * @param edge  the edge containing path
   * @param graph the graph containing edge
   * @return points
   */
  private static YPoint[] getDistinctPathPoints(final Edge edge, final LayoutGraph graph) {
    final List points = new ArrayList();
    YPoint previous = null;
    for (final IPointCursor pc = graph.getPath(edge).points(); pc.ok(); pc.next()) {
      final YPoint point = pc.point();
      if (previous == null || YPoint.distance(previous, point) > EPSILON) {
        points.add(point);
      }
      previous = point;
    }
    return (YPoint[]) points.toArray(new YPoint[points.size()]);
  }

  /**
   * Returns whether the two given points form an axis parallel segment.
   */
  final static boolean isAxisAlignedPair(final YPoint p1, final YPoint p2) {
    return Math.abs(p1.x - p2.x) < EPSILON || Math.abs(p1.y - p2.y) < EPSILON;
  }

  private static double angleBetween(final YVector previousVector, final YVector currentVector) {
    final double angle = YVector.angle(currentVector, new YVector(-previousVector.getX(), -previousVector.getY()));
    // angles above 180 degrees are 'left turns'
    return angle > STRAIGHT_ANGLE ? 2 * Math.PI - angle : angle;
  }

  private static boolean isRightAngle(final double angle) {
    return angle - ANGLE_TOLERANCE < HALF_PI && angle + ANGLE_TOLERANCE > HALF_PI;
  }

  /**
   * 3π/4 is the angle at a bend between an axis-parallel step and a 45 degree diagonal.
   */
  private static boolean isDiagonalAngle(final double angle) {
    return angle - ANGLE_TOLERANCE < THREE_QUARTER_PI && angle + ANGLE_TOLERANCE > THREE_QUARTER_PI;
  }

  private static boolean isStraightAngle(final double angle) {
    return angle - ANGLE_TOLERANCE < STRAIGHT_ANGLE && angle + ANGLE_TOLERANCE > STRAIGHT_ANGLE;
  }

  /**
   * Creates a list of {@link Bus}es containing all given edges.
   */
  final static Bus[] createBuses(final LayoutGraph graph, final IEdgeCursor edges, final IDataProvider busDescriptorDp) {
    final Map busDescriptors = new HashMap();
    final List buses = new ArrayList();
    for (edges.toFirst(); edges.ok(); edges.next()) {
      final Edge edge = edges.edge();

      // edges without a descriptor form a bus of their own
      final BusDescriptor busDesc;
      // Edges without a descriptor get a fresh id object, so each one forms a bus of its own.
      if (busDescriptorDp == null || busDescriptorDp.get(edge) == null) {
        busDesc = new BusDescriptor(new Object());
      } else {
        busDesc = (BusDescriptor) busDescriptorDp.get(edge);
      }
      final Bus bus;
      if (busDescriptors.containsKey(busDesc.getBusId())) {
        bus = (Bus) busDescriptors.get(busDesc.getBusId());
      } else {
        bus = new _g(graph, busDesc.getBusId());
        busDescriptors.put(busDesc.getBusId(), bus);
        buses.add(bus);
      }
      bus.addEdge(edge, busDesc);
    }
    // Buses are sorted by their compareTo: more nodes first, then by lower position sum.
    Comparators.sort(buses);
    return (Bus[]) buses.toArray(new _g[buses.size()]);
  }

  /**
   * Creates the buses of the given edges (see {@link #createBuses}).
   */
  final static _g[] b(final LayoutGraph graph, final IEdgeCursor edges, final IDataProvider busDescriptorDp) {
    return (_g[]) createBuses(graph, edges, busDescriptorDp);
  }

  /**
   * Marks all edges of the list in the map (see {@link #markAll}).
   */
  final static void b(final IEdgeMap map, final EdgeList edges) {
    markAll(map, edges);
  }

  /**
   * Whether the polyline has only axis-parallel segments (see {@link #isOrthogonalPolyline}).
   */
  final static boolean b(final YList polyline) {
    return isOrthogonalPolyline(polyline);
  }

  /**
   * Whether the path of the edge can be made orthogonal (see {@link #isOrthogonalRoute}).
   */
  final static boolean b(final Edge edge, final LayoutGraph graph) {
    return isOrthogonalRoute(edge, graph);
  }

  /**
   * Rounds the points in place (see {@link #roundPoints}).
   */
  final static YPoint[] c(final YPoint[] ps) {
    return roundPoints(ps);
  }

  /**
   * Rounds the coordinates of the segment (see {@link #roundSegment}).
   */
  final static bb b(final bb seg) {
    return roundSegment(seg);
  }

  /**
   * Returns the first or last segment of the path (see {@link #getEndSegment}).
   */
  final static bb b(final YPoint[] epath, final boolean fromSource) {
    return getEndSegment(epath, fromSource);
  }

  /**
   * Returns the four border segments of the node (see {@link #getNodeBorders}).
   */
  final static bb[] b(final INodeLayout node) {
    return getNodeBorders(node);
  }

  /**
   * Returns the coordinates where the segments cross the segment (see {@link #getCrossingCoordinates}).
   */
  final static double[] b(final bb segment, final Collection<Object> segments) {
    return getCrossingCoordinates(segment, segments);
  }

  /**
   * Returns the x- or y-coordinate of the point (see {@link #getCoordinate(YPoint, boolean)}).
   */
  final static double b(final YPoint point, final boolean horizontal) {
    return getCoordinate(point, horizontal);
  }

  /**
   * Rounds the value to a thousandth (see {@link #roundToThousandth}).
   */
  final static double b(final double value) {
    return roundToThousandth(value);
  }

  /**
   * Rounds the value (see {@link #roundToGrid}).
   */
  final static double d(final double value) {
    return roundToGrid(value);
  }

  /**
   * Rounds the value up (see {@link #ceilToGrid}).
   */
  final static double e(final double value) {
    return ceilToGrid(value);
  }

  /**
   * Rounds the value down (see {@link #floorToGrid}).
   */
  final static double f(final double value) {
    return floorToGrid(value);
  }

  /**
   * Snaps the coordinate to the grid line above or below it (see {@link #snapToGridBiased}).
   */
  final static double b(final double coordinate, final int offset, final double step, final boolean up) {
    return snapToGridBiased(coordinate, offset, step, up);
  }

  /**
   * Snaps the coordinate to the grid within the range (see {@link #snapToGridRange}).
   */
  final static double b(final double coordinate, final int offset, final double step,
                        final double left, final double right) {
    return snapToGridRange(coordinate, offset, step, left, right);
  }

  final static int getDebugLevel(final Graph graph) {
    if (graph.getDataProvider(DEBUG_INFO_KEY) == null) {
      return 0;
    }
    return graph.getDataProvider(DEBUG_INFO_KEY).getInt("LEVEL");
  }

  /**
   * Not supported.
   */
  final static IDataMap createDebugMap(final Graph graph) {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported.
   */
  final static void clearDebugInfo(final LayoutGraph graph) {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported.
   */
  final static void storeDebugInfo(final Graph graph, final List<Object> objects) {
    throw new UnsupportedOperationException();
  }

  /**
   * Adds all objects in the array of collections to the given collection.
   *
   * @param addTo    accumulating collection
   * @param addArray array of collections whose elements are added
   */
  final static void addAllCollections(final Collection<Object> addTo, final Collection<Object>[] addArray) {
    if (addArray != null) {
      for (int index = 0; index < addArray.length; index++) {
        addTo.addAll(addArray[index]);
      }
    }
  }

  /**
   * Sets the boolean value for the given key to true in the given data map.
   */
  final static void markAll(final IDataMap map, final YList keys) {
    for (ICursor cursor = keys.cursor(); cursor.ok(); cursor.next()) {
      map.setBool(cursor.current(), true);
    }
  }

  /**
   * Reverses a given array of points.
   *
   * @param points Array of points.
   * @return An inverted array of points.
   */
  final static YPoint[] reversePoints(final YPoint[] points) {
    final YPoint[] reversedPoints = new YPoint[points.length];
    for (int i = 0; i < points.length; i++) {
      reversedPoints[points.length - 1 - i] = points[i];
    }
    return reversedPoints;
  }

  final static boolean hasOnlyOrthogonalEdges(final LayoutGraph graph) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final YPoint points[] = graph.getPath(ec.edge()).toArray();
      for (int i = 1; i < points.length; i++) {
        final YPoint p0 = points[i - 1];
        final YPoint p1 = points[i];
        if (!isEqualCoordinate(p0.x, p1.x)) {
          if (!isEqualCoordinate(p0.y, p1.y)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  final static boolean isEqualCoordinate(final double c0, final double c1) {
    return Math.abs(c0 - c1) < EPSILON;
  }

  final static int compareDoubles(final double c0, final double c1) {
    return Double.compare(c0, c1);
  }

  final static double floorToGrid(final double distance) {
    return r.b(distance, 1);
  }

  final static double ceilToGrid(final double distance) {
    return r.d(distance, 1);
  }

  final static double roundToGrid(final double value) {
    return r.c(value, 1);
  }

  final static double roundToThousandth(final double value) {
    return r.c(value, 3);
  }

  final static YPoint roundPoint(final YPoint p) {
    return new YPoint(roundToThousandth(p.x), roundToThousandth(p.y));
  }

  final static YDimension roundDimension(final YDimension dim) {
    return new YDimension(roundToThousandth(dim.getWidth()), roundToThousandth(dim.getHeight()));
  }

  final static YPoint[] roundPoints(final YPoint[] ps) {
    if (ps == null) return null;

    for (int i = 0; i < ps.length; i++) {
      ps[i] = roundPoint(ps[i]);
    }
    return ps;
  }

  final static bb roundSegment(final bb seg) {
    return new bb(roundToThousandth(seg.c()), roundToThousandth(seg.h()), roundToThousandth(seg.b()),
        roundToThousandth(seg.e()));
  }

  /**
   * Returns the first or the last segment of the given edge path, or <code>null</code> if that segment
   * is not axis-parallel.
   */
  final static bb getEndSegment(final YPoint[] epath, final boolean fromSource) {
    final YPoint p0;
    final YPoint p1;
    if (fromSource) {
      p0 = new YPoint(epath[0].getX(), epath[0].getY());
      p1 = new YPoint(epath[1].getX(), epath[1].getY());
    } else {
      // Edge path must have a length of at least 2.
      p0 = new YPoint(epath[epath.length - 1].getX(), epath[epath.length - 1].getY());
      p1 = new YPoint(epath[epath.length - 2].getX(), epath[epath.length - 2].getY());
    }
    // Exact equality is used, not EPSILON, so an end segment that is only nearly axis-parallel
    // gives null. epath must hold at least two points.
    if (p0.getX() == p1.getX() || p0.getY() == p1.getY()) {
      return new bb(p0, p1);
    } else {
      return null;
    }
  }

  final static Rectangle2D createBoundingRectangle(final bb segment, final double width) {
    final double x = Math.min(segment.c(), segment.b()) - width;
    final double y = Math.min(segment.h(), segment.e()) - width;
    final double w = Math.abs(segment.b() - segment.c()) + 2 * width;
    final double h = Math.abs(segment.e() - segment.h()) + 2 * width;
    return new Rectangle2D(x, y, w, h);
  }

  final static Rectangle2D createInflatedRectangle(final double x, final double y,
                                                   final double w, final double h, final double t) {
    return new Rectangle2D((x - t), (y - t), w + 2 * t, h + 2 * t);
  }

  /**
   * Creates a line segment between the given points that is extended by the given distance at both ends.
   *
   * @param p1          the first point of the segment
   * @param p2          the second point of the segment
   * @param width       the distance by which the segment is extended
   * @return newly created line segment
   */
  final static LineSegment createOffsetLine(final YPoint p1, final YPoint p2, final double width) {
    // A width near zero leaves the segment as it is. Otherwise the segment is treated as
    // horizontal if its y values match, and as vertical in every other case, so a diagonal input
    // is extended along x = p1.x.
    if (isEqualCoordinate(width, 0.0)) {
      return new LineSegment(p1, p2);
    } else if (isEqualCoordinate(p1.getY(), p2.getY())) {
      final double a = Math.min(p1.getX(), p2.getX());
      final double b = Math.max(p1.getX(), p2.getX());
      return new LineSegment(new YPoint(a - width, p1.getY()), new YPoint(b + width, p1.getY()));
    } else {
      final double a = Math.min(p1.getY(), p2.getY());
      final double b = Math.max(p1.getY(), p2.getY());
      return new LineSegment(new YPoint(p1.getX(), a - width), new YPoint(p1.getX(), b + width));
    }
  }

  /**
   * Determines the intersection point of two line segments.
   *
   * @param segA segment
   * @param segB segment
   * @return The intersection point or
   *         <code>null</code> if no exist.
   */
  final static Point2D intersectSegments(final bb segA, final bb segB,
                                         final boolean onlyIntersectionAsSeen) {
    // check for maximal extent intersection
    if (!segA.b(segB)) return null;

    final double sxA = segA.b() - segA.c();
    final double syA = segA.e() - segA.h();
    final double sxB = segB.b() - segB.c();
    final double syB = segB.e() - segB.h();
    final double divisor = sxB * syA - syB * sxA;
    // Parallel and collinear segments give no single point and return null, even when they
    // overlap.
    if (divisor == 0.0) {
      // lines parallel
      return null;
    }
    // tB is the parameter of the crossing along segment A, from 0 at its start to 1 at its end.
    // Without the flag, a crossing at tB of 0 or 1 within EPSILON counts only as touching ends and
    // gives null.
    final double tB = (sxB * (segB.h() - segA.h()) + syB * (segA.c() - segB.c())) / divisor;
    if (!onlyIntersectionAsSeen && (isEqualCoordinate(tB, 0.0) || isEqualCoordinate(tB, 1.0))) {
      // segments only connect at end points
      return null;
    }
    return new Point2D(segA.c() + tB * sxA, segA.h() + tB * syA);
  }

  final static double[] getCrossingCoordinates(final bb segment, final Collection<Object> segments) {
    // Orientation is tested by exact equality here, not with EPSILON, so only exactly
    // axis-parallel segments yield crossings.
    final boolean horizontal = (segment.h() == segment.e());
    final boolean vertical = (segment.c() == segment.b());

    if (!horizontal && !vertical) {
      return new double[]{};
    }
    final List coords = new ArrayList();
    for (final Iterator it = segments.iterator(); it.hasNext(); ) {
      final bb seg = (bb) it.next();

      final boolean segHorizontal = (seg.h() == seg.e());
      final boolean segVertical = (seg.c() == seg.b());

      if (!segHorizontal && !segVertical) {
        continue; // not an orthogonal segment
      }
      if (horizontal && segHorizontal) {
        continue; // both segments have the same orientation
      }
      if (vertical && segVertical) {
        continue; // both segments have the same orientation
      }
      final Point2D crossPoint = intersectSegments(seg, segment, true);
      if (crossPoint != null) {
        coords.add(getCoordinate(crossPoint, horizontal));
      }
    }
    return toDoubleArray(coords);
  }

  /**
   * Returns the four border segments of a node.
   */
  final static bb[] getNodeBorders(final INodeLayout node) {
    final YPoint leftTop = new YPoint(node.getX(), node.getY());
    final YPoint rightTop = new YPoint(node.getX() + node.getWidth(), node.getY());
    final YPoint rightDown = new YPoint(node.getX() + node.getWidth(), node.getY() + node.getHeight());
    final YPoint leftDown = new YPoint(node.getX(), node.getY() + node.getHeight());

    final bb[] borders = new bb[]{
        new bb(leftTop, rightTop),
        new bb(rightTop, rightDown),
        new bb(leftDown, rightDown),
        new bb(leftTop, leftDown)
    };
    return borders;
  }

  /**
   * Returns the point on the segment from start to end that lies the given distance away from start,
   * or end if the segment is not longer than that distance.
   */
  final static YPoint shortenTowards(final YPoint start, final YPoint end, final double distance) {
    // The vector runs from start to end, and end plus the scaled vector lands beyond end. With
    // start (0,0), end (10,0) and distance 4, it gives (16,0), not the point 4 from start that the
    // comment above states.
    final YVector v = new YVector(start, end);
    if (v.length() <= distance) {
      return end;
    }
    v.scale((v.length() - distance) / v.length());
    return YVector.add(end, v);
  }

  /**
   * Snaps the given coordinate to the grid with the given offset and step.
   */
  final static double snapToGrid(final double coordinate, final int offset, final double step) {
    return snapToGridImpl(coordinate, offset, step, null);
  }

  /**
   * Snaps the given coordinate to the grid with the given offset and step, to the next grid line
   * above if <code>up</code> is set, else to the one below.
   */
  final static double snapToGridBiased(final double coordinate, final int offset,
                                       final double step, final boolean up) {
    return snapToGridImpl(coordinate, offset, step, up);
  }

  private static double snapToGridImpl(final double coordinate, final int offset,
                                       final double step, final @Nullable Boolean up) {
    // Adding 0.5 before flooring rounds the grid line below to a whole number. With offset 2 and
    // step 10, coordinate 27 gives 22; 27 is 5 away, not under half a step, so snapToGrid returns
    // 32.
    final double left = Math.floor(0.5 + Math.floor((coordinate - offset) / step) * step + offset);
    if (isEqualCoordinate(coordinate, left)) {
      return left;
    } else if (up != null) {
      // The biased form always moves off the grid to the line above or the line below; only a
      // coordinate already on a line stays put.
      return up.booleanValue() ? left + step : left;
    } else if (Math.abs(coordinate - left) < 0.5 * step) {
      return left;
    } else {
      return left + step;
    }
  }

  /**
   * Snaps the coordinate to the next grid at an even interval from the offset. If the right coordinate
   * of the next grid is larger than the given boundaries, the coordinate is snapped to the previous
   * grid. If still this grid is out of the boundaries, then <code>Double.NaN</code> is returned.
   *
   * @param coordinate Given coordinate.
   * @param offset     Grid offset.
   * @param step       Grid size.
   * @param left       Left (or top) boundary.
   * @param right      Right (or bottom) boundary.
   * @return the new coordinate or Double.NaN if no such coordinate exists.
   */
  final static double snapToGridRange(final double coordinate, final int offset, final double step,
                                      final double left, final double right) {
    // The snapped value is moved one step inward at most on each side; if the range is narrower
    // than a step, NaN results. With left 30, right 35, step 10 and snapped result 22, it becomes
    // 32.
    double result = snapToGrid(coordinate, offset, step);
    if (result < left) {
      result += step;
    }
    if (result > right) {
      result -= step;
    }
    return (result < left) ? Double.NaN : result;
  }

  final static double getCoordinate(final Point2D point, final boolean horizontal) {
    return horizontal ? point.getX() : point.getY();
  }

  final static double getCoordinate(final YPoint point, final boolean horizontal) {
    return horizontal ? point.getX() : point.getY();
  }

  final static double[] toDoubleArray(final Collection<Object> values) {
    final double[] result = new double[values.size()];
    int i = 0;
    for (final Iterator it = values.iterator(); it.hasNext(); i++) {
      result[i] = ((Number) it.next()).doubleValue();
    }
    return result;
  }

  /**
   * Calculates all segments that should be covered by the other bus routes.
   * Returns the horizontal and vertical segments, respectively, as an array of two lists of line segments,
   * i.e. index 0 stores all horizontal segments and index 1 the vertical segments.
   * The segments are created by collecting all maximal collinear segments, merging two or more overlapping segments.
   */
  public static final List<Object>[] calculateCoveredSegments(final List<Object> ePaths, final double busSpace) {
    final SegmentGraph chains = new SegmentGraph();
    for (final Iterator iterator = ePaths.iterator(); iterator.hasNext(); ) {
      final YPoint[] path = (YPoint[]) iterator.next();
      // The paths are rounded in place, so the arrays in ePaths are changed.
      chains.addPoints(roundPoints(path));
    }
    chains.createGraph();

    // Index 0 of the result holds horizontal chains and index 1 vertical ones.
    final boolean[] orientations = {true, false};
    final List[] coveredSegments = new List[orientations.length];
    for (int i = 0; i < coveredSegments.length; i++) {
      final List chainList = chains.getChains(orientations[i]);
      coveredSegments[i] = new ArrayList(chainList.size());

      for (final Iterator chainIterator = chainList.iterator(); chainIterator.hasNext(); ) {
        final Chain chain = (Chain) chainIterator.next();
        final YPoint start = chains.getGraph().getCenter(chain.getFirstNode());
        final YPoint end = chains.getGraph().getCenter(chain.getLastNode());
        final LineSegment chainLine = createOffsetLine(start, end, busSpace);
        coveredSegments[i].add(chainLine);
      }
    }

    return coveredSegments;
  }

  /**
   * Returns the given points ordered by their coordinate in the given dimension,
   * the one with the lesser coordinate first.
   *
   * @param p0   first point to compare
   * @param p1   second point to compare
   * @param asX  whether the x coordinate should be compared
   */
  final static YPoint[] orderPoints(final YPoint p0, final YPoint p1, final boolean asX) {
    final double va = getCoordinate(p0, asX);
    final double vb = getCoordinate(p1, asX);
    return (va < vb) ? new YPoint[]{p0, p1} : new YPoint[]{p1, p0};
  }

  /**
   * Graph of orthogonal segments whose nodes are the end points and crossing points of the segments.
   */
  static class SegmentGraph {
    final LayoutGraph graph;

    final Map pointNodes;
    final Map horizontalLines;
    final Map verticalLines;
    final IEdgeMap forcedEdges;
    final Set points;

    SegmentGraph() {
      horizontalLines = new HashMap();
      verticalLines = new HashMap();
      graph = new DefaultLayoutGraph();
      pointNodes = new HashMap();
      forcedEdges = Maps.createHashedEdgeMap();
      points = new HashSet();
    }

    /**
     * Processes the sweep events of all horizontal and vertical lines, then splits crossing edges and removes
     * nodes where nothing happens.
     */
    void createGraph() {
      for (Iterator it = horizontalLines.values().iterator(); it.hasNext(); ) {
        final List events = (List) it.next();
        processSweepEvents(events);
      }
      for (Iterator it = verticalLines.values().iterator(); it.hasNext(); ) {
        final List events = (List) it.next();
        processSweepEvents(events);
      }

      splitCrossings();
      removeDegreeTwoNodes();
    }

    void build() {
      createGraph();

      keepSpanningTree();
      removeIsolatedNodes();
      splitSingleEdge();
      pruneLowDegreeNodes();
      reverseEdges(1, null);
    }

    LayoutGraph getGraph() {
      return graph;
    }

    void addPoint(final YPoint point) {
      points.add(point);
    }

    void addPoints(final YPoint[] ePath) {
      if (ePath.length < 1) {
        return;
      }

      YPoint previous = ePath[0];
      for (int i = 1; i < ePath.length; i++) {
        addSegment(previous, ePath[i]);
        previous = ePath[i];
      }
    }

    void addSegment(final YPoint start, final YPoint end) {
      addOrthogonalSegment(start, end, false);
    }

    void addOrthogonalSegment(final YPoint start, final YPoint end, final boolean automatic) {
      final boolean horizontal = isEqualCoordinate(start.getY(), end.getY());
      final boolean vertical = isEqualCoordinate(start.getX(), end.getX());

      // A segment whose ends coincide within EPSILON adds nothing.
      if (horizontal && vertical) {
        return;
      }

      if (!horizontal && !vertical) {
        throw new IllegalStateException("Segment is not orthogonal: " + start + " " + end);
      }

      // The lesser end comes first, so the START event always lies at the smaller coordinate and
      // the END event at the larger one.
      final YPoint[] points = orderPoints(start, end, horizontal);
      // Each segment adds POINT events at both ends on the crossing orientation, so a
      // perpendicular segment passing through this end point gets a node there.
      addSweepEvent(new SweepEvent(points[0], !horizontal));
      addSweepEvent(new SweepEvent(points[1], !horizontal));
      addSweepEvent(new SweepEvent(points[0], points[1], SweepEvent.START, horizontal, automatic));
      addSweepEvent(new SweepEvent(points[1], points[0], SweepEvent.END, horizontal, automatic));
    }

    private void addSweepEvent(final SweepEvent sweepEvent) {
      // Horizontal events are grouped by their y value and vertical ones by x, so each list holds
      // the events of one sweep line. Keys are exact doubles, so points must already be rounded
      // for collinear segments to share a list.
      final Double scanIndex = Double.valueOf(sweepEvent.isHorizontal() ? sweepEvent.getPoint().getY() : sweepEvent.getPoint().getX());
      final List sweepLine;
      if (sweepEvent.isHorizontal()) {
        if (!horizontalLines.containsKey(scanIndex)) {
          sweepLine = new YList();
          horizontalLines.put(scanIndex, sweepLine);
        } else {
          sweepLine = (List) horizontalLines.get(scanIndex);
        }
      } else {
        if (!verticalLines.containsKey(scanIndex)) {
          sweepLine = new YList();
          verticalLines.put(scanIndex, sweepLine);
        } else {
          sweepLine = (List) verticalLines.get(scanIndex);
        }
      }

      sweepLine.add(sweepEvent);
    }

    private List collectSegments() {
      final List result = new YList();
      result.addAll(getChains(true));
      result.addAll(getChains(false));
      return result;
    }

    List getChains(final boolean horizontal) {
      final List centers = new YList();
      for (final INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
        centers.add(graph.getCenter(cursor.node()));
      }
      Comparators.sort(centers);

      final List result = new YList();
      final INodeMap nodesVisited = graph.createNodeMap();
      // The centers are sorted so that each chain begins at its lowest point; nodes already on a
      // chain are skipped, so each chain is reported once.
      for (final Iterator pointIterator = centers.iterator(); pointIterator.hasNext(); ) {
        final YPoint start = (YPoint) pointIterator.next();
        final Node startNode = getNode(start);

        if (nodesVisited.getBool(startNode)) {
          continue;
        }

        final Chain chain = Chain.createChain(graph, startNode, horizontal);
        if (chain.getEdges().isEmpty()) {
          continue;
        }

        result.add(chain);
        for (IEdgeCursor cursor = chain.getEdges().edges(); cursor.ok(); cursor.next()) {
          nodesVisited.setBool(cursor.edge().source(), true);
          nodesVisited.setBool(cursor.edge().target(), true);
        }
      }
      graph.disposeNodeMap(nodesVisited);
      return result;
    }

    private Edge[] createEdges(final List points) {
      if (points.size() < 2) {
        return new Edge[0];
      }

      Node source = null;
      final List edges = new YList();
      for (final Iterator pointsIterator = points.iterator(); pointsIterator.hasNext(); ) {
        final YPoint point = (YPoint) pointsIterator.next();

        final Node target = getNode(point);
        // Consecutive points that map to the same node make no self loop.
        if (source != null && !target.equals(source)) {
          edges.add(graph.createEdge(source, target));
        }

        if (source == null || !target.equals(source)) {
          source = target;
        }
      }
      return (Edge[]) edges.toArray(new Edge[edges.size()]);
    }

    /**
     * Nodes are keyed by the exact point, so equal rounded points share one node. The 10 by 10
     * size is fixed.
     */
    private Node getNode(final YPoint start) {
      if (pointNodes.containsKey(start)) {
        return (Node) pointNodes.get(start);
      }
      final Node startNode = graph.createNode();
      graph.setSize(startNode, 10, 10);
      graph.setCenter(startNode, start.getX(), start.getY());
      pointNodes.put(start, startNode);
      return startNode;
    }

    /**
     * Processes the given event list of one sweep line and creates edges between the collected positions
     * whenever no segment is open anymore.
     */
    private void processSweepEvents(final List events) {
      // The events must be sorted before the sweep; an END seen before its START drives the open
      // counter below zero and throws.
      Comparators.sort(events);

      // number of open segments and of open fixed segments
      int openEvents = 0;
      int fixedOpenEvents = 0;
      final YList positions = new YList();
      final YList types = new YList();

      for (final Iterator eventIter = events.iterator(); eventIter.hasNext(); ) {
        final SweepEvent event = (SweepEvent) eventIter.next();
        switch (event.getType()) {
          case SweepEvent.START:
            if (event.isFixed()) {
              fixedOpenEvents++;
            }
            if (positions.isEmpty() || !event.getPoint().equals(positions.last())) {
              positions.add(event.getPoint());
              final boolean fixed = fixedOpenEvents > 0;
              types.add(Boolean.valueOf(fixed));
            } else {
              final ListCell type = types.lastCell();
              final boolean fixed = ((Boolean) types.last()).booleanValue();
              // A second START at the same position keeps the fixed flag of that position if
              // either the earlier or the current state is fixed.
              type.setInfo(fixed || fixedOpenEvents > 0);
            }
            openEvents++;
            break;
          case SweepEvent.END:
            if (positions.isEmpty() || !event.getPoint().equals(positions.last())) {
              positions.add(event.getPoint());
              final boolean fixed = fixedOpenEvents > 0;
              types.add(Boolean.valueOf(fixed));
            }

            // A run of overlapping segments is closed only when the last open segment ends, so
            // segments that overlap or touch end to end become one chain of edges. For segments
            // [0,5] and [5,9] the START at 5 sorts before the END at 5, so the counter goes 1, 2,
            // 1, 0 and only one run is emitted.
            if (--openEvents == 0) {
              final Edge[] way = createEdges(positions);

              // createEdges skips consecutive equal positions, but positions never hold two equal
              // neighbours here, so there is one edge per adjacent pair of positions, that is one
              // fewer edge than recorded types.
              if (types.size() != way.length + 1) {
                throw new IllegalStateException(
                    "Path list and way edge array size inconsistent.");
              }

              // The type recorded for the last position describes no outgoing edge, so it is
              // dropped before types are paired with edges by index.
              types.pop();
              int i = 0;
              for (ICursor cursor = types.cursor(); cursor.ok(); i++, cursor.next()) {
                final Boolean fixed = (Boolean) cursor.current();
                forcedEdges.setBool(way[i], fixed.booleanValue());
              }

              positions.clear();
              types.clear();
            } else if (openEvents < 0) {
              throw new IllegalStateException("Event list contains too many end events.");
            }

            // The fixed counter is decreased only after the run check, so the closing position
            // still counts as fixed when its own segment was fixed.
            if (event.isFixed()) {
              fixedOpenEvents--;
            }
            break;
          case SweepEvent.POINT:
          default:
            // points are only relevant inside an open segment
            if (!positions.isEmpty() && !event.getPoint().equals(positions.last())) {
              positions.add(event.getPoint());
              final boolean fixed = fixedOpenEvents > 0;
              types.add(Boolean.valueOf(fixed));
            }
            break;
        }
      }

      // Every START must be matched by an END on the same line; leftover open segments mean an
      // unbalanced event list.
      if (openEvents > 0) {
        throw new IllegalStateException("Event list contains too many start events.");
      }
    }

    /**
     * Iterates over all edges of the graph and splits them at crossing points.
     */
    private void splitCrossings() {
      final List edges = new YList();
      for (final IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        edges.add(new EdgeSegment(cursor.edge()));
      }

      IntersectionAlgorithm.intersect(edges, new IntersectionHandler());

      for (ICursor cursor = ((YList) edges).cursor(); cursor.ok(); cursor.next()) {
        final EdgeSegment segment = (EdgeSegment) cursor.current();
        final List points = segment.getCrossingPoints();
        // Only a segment with a crossing strictly inside has more than its two end points; such an
        // edge is replaced by a chain of edges through the crossings.
        if (points.size() > 2) {
          final Edge[] path = createEdges(points);
          // The pieces of a forced edge stay forced.
          if (forcedEdges.getBool(segment.getEdge())) {
            for (int index = 0; index < path.length; index++) {
              forcedEdges.setBool(path[index], true);
            }
          }
          // The original edge is reused for the first piece and the duplicate first edge is
          // removed, so edge maps keyed on the original, such as forcedEdges, still refer to a
          // live edge.
          graph.changeEdge(segment.getEdge(), path[0].source(), path[0].target());
          graph.removeEdge(path[0]);
        }
      }
    }

    /**
     * Removes nodes with a degree of two if they can be omitted.
     */
    private void removeDegreeTwoNodes() {
      // The nodes are copied into a list first, because nodes are removed during the loop.
      for (final INodeCursor cursor = new NodeList(graph.getNodeCursor()).nodes(); cursor.ok(); cursor.next()) {
        final Node node = cursor.node();

        // Nodes at registered points are kept even where two collinear edges meet, because these
        // positions must survive as nodes.
        if (node.degree() != 2 || points.contains(graph.getCenter(node))) {
          continue;
        }

        final EdgeList edges = new EdgeList(node.getEdgeCursor());
        final Edge first = edges.firstEdge();
        final Edge second = edges.lastEdge();

        if (!Geom.collinear(
            graph.getCenter(first.opposite(node)),
            graph.getCenter(second.opposite(node)),
            graph.getCenter(node))) {
          continue;
        }

        // The first edge is redirected to the far end of the second edge, keeping its direction,
        // before the second edge and the node are removed.
        if (first.source().equals(node)) {
          graph.changeEdge(first, edges.lastEdge().opposite(node), first.target());
        } else {
          graph.changeEdge(first, first.source(), edges.lastEdge().opposite(node));
        }
        graph.removeEdge(second);
        graph.removeNode(node);
        // The node's center is still read after removal to drop its entry from pointNodes, so
        // later lookups by point create a new node.
        pointNodes.remove(roundPoint(graph.getCenter(node)));
      }
    }

    /**
     * Removes all nodes of degree zero.
     */
    private void removeIsolatedNodes() {
      final NodeList isolatedNodes = new NodeList();
      for (INodeCursor cursor = new NodeList(graph.getNodeCursor()).nodes(); cursor.ok(); cursor.next()) {
        if (cursor.node().degree() == 0) {
          isolatedNodes.add(cursor.node());
        }
      }

      for (INodeCursor cursor = isolatedNodes.nodes(); cursor.ok(); cursor.next()) {
        graph.removeNode(cursor.node());
      }
    }

    private void splitSingleEdge() {
      // Only a graph with at most one edge is changed. Its single edge is replaced by two edges
      // from a new middle node, so the tree has an inner node to start from. The code needs at
      // least one edge here, because firstEdge is used without a check.
      if (graph.edgeCount() > 1) {
        return;
      }

      final Edge edge = graph.firstEdge();
      graph.removeEdge(edge);

      final Node boundary = graph.createNode();
      graph.setCenter(boundary, YPoint.midPoint(
          graph.getCenter(edge.source()),
          graph.getCenter(edge.target())));

      graph.createEdge(boundary, edge.source());
      graph.createEdge(boundary, edge.target());
    }

    private void pruneLowDegreeNodes() {
      final NodePriorityQueue degreeOneNodes = new NodePriorityQueue(graph);
      for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
        final Node node = cursor.node();
        // The node centers are rounded before the lookup here, unlike the lookups in
        // removeDegreeTwoNodes and keepSpanningTree, which use the raw center.
        if (!points.contains(roundPoint(graph.getCenter(node)))) {
          degreeOneNodes.add(node, node.degree());
        }
      }

      final NodeList dead = new NodeList();
      // Nodes are removed repeatedly while any remaining node has degree one or less, and each
      // removal lowers the priority of its queued neighbours. Nodes at registered points are never
      // queued, so they stop the pruning.
      while (!degreeOneNodes.isEmpty() && (degreeOneNodes.getMinPriority() <= 1)) {
        final Node node = degreeOneNodes.removeMin();
        INodeCursor neighbours = node.getNeighborCursor();
        for (; neighbours.ok(); neighbours.next()) {
          final Node other = neighbours.node();
          if (!degreeOneNodes.contains(other)) {
            continue;
          }
          degreeOneNodes.decreasePriority(other, degreeOneNodes.getPriority(other) - 1);
        }

        dead.add(node);
      }

      for (INodeCursor cursor = dead.nodes(); cursor.ok(); cursor.next()) {
        graph.removeNode(cursor.node());
      }
    }

    private InvertedWeightMap createWeightMap(final boolean respectForcedPaths) {
      final InvertedWeightMap weights = new InvertedWeightMap(graph.createEdgeMap(), 1);
      final List segments = collectSegments();
      for (Iterator iterator = segments.iterator(); iterator.hasNext(); ) {
        final Chain segment = (Chain) iterator.next();
        for (IEdgeCursor cursor = segment.getEdges().edges(); cursor.ok(); cursor.next()) {
          if (respectForcedPaths && forcedEdges.getBool(cursor.edge())) {
            weights.setDouble(cursor.edge(), Double.NaN);
          } else {
            weights.setDouble(cursor.edge(), segment.getLength());
          }
        }
      }
      return weights;
    }

    /**
     * Resolves cycles in this graph.
     */
    private void keepSpanningTree() {
      // Forced edges get NaN weights, which the inverted map reports as 0, the lowest possible
      // weight, so the minimum spanning tree prefers them. All other edges get the length of their
      // chain, inverted so that longer chains cost less.
      final InvertedWeightMap weights = createWeightMap(true);
      final EdgeList spanningTree = SpanningTrees.minimum(graph, weights);
      final IEdgeMap treeEdges = graph.createEdgeMap();
      markAll(treeEdges, spanningTree);

      final EdgeList terminals = new EdgeList();
      for (final IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        if (!treeEdges.getBool(cursor.edge())) {
          terminals.add(cursor.edge());
        }
      }

      while (!terminals.isEmpty()) {
        final Edge edge = terminals.popEdge();
        graph.removeEdge(edge);

        final Node source = edge.source();
        final Node target = edge.target();
        for (final Node node : new Node[]{source, target}) {
          final int degree = node.degree();
          // Trimming stops at registered points and at nodes still of degree two or more, so only
          // dangling branches that no point needs are removed.
          if (degree != 1 || points.contains(graph.getCenter(node))) {
            continue;
          }

          // A node left with degree one has exactly one edge, either incoming or outgoing; that
          // edge is queued so the dangling branch is trimmed step by step.
          if (node.firstInEdge() != null) {
            terminals.addLast(node.firstInEdge());
          } else {
            terminals.addLast(node.firstOutEdge());
          }
        }
      }
      // Only the delegate edge map was created on the graph, so only it is disposed; the treeEdges
      // map is not.
      graph.disposeEdgeMap((IEdgeMap) weights.getDelegate());
    }

    private void finishGraph() {
      throw new UnsupportedOperationException();
    }

    /**
     * Directs the tree away from the start node: all edges entering a node, except the one just
     * followed, are reversed, then each outgoing edge is followed. This relies on the graph being
     * a tree, otherwise the recursion would not end.
     */
    private void reverseEdges(final int level, final Edge except) {
      final Node startNode;
      if (except == null) {
        startNode = findStartNode();
      } else {
        startNode = except.target();
      }

      // turn all incoming edges except the given one around
      for (IEdgeCursor cursor = new EdgeList(startNode.getInEdgeCursor((Edge) null)).edges(); cursor.ok(); cursor.next()) {
        if (!cursor.edge().equals(except)) {
          graph.reverseEdge(cursor.edge());
        }
      }

      // continue with the edges leaving the start node
      for (IEdgeCursor cursor = startNode.getOutEdgeCursor((Edge) null); cursor.ok(); cursor.next()) {
        reverseEdges(level + 1, cursor.edge());
      }
    }

    private Node findStartNode() {
      Node treeRoot = null;
      for (final INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
        final Node node = cursor.node();
        // The last node found with degree above one that is not at a registered point becomes the
        // root; null is returned when there is none.
        if (node.degree() > 1 && !points.contains(graph.getCenter(node))) {
          treeRoot = node;
        }
      }
      return treeRoot;
    }

    /**
     * Records the crossing points of intersecting segments.
     */
    private static final class IntersectionHandler implements IntersectionAlgorithm.IIntersectionHandler {
      public IntersectionHandler() {
      }

      /**
       * Crossings are taken at exact intersection points, which includes touches at end points,
       * because intersectSegments is called with the flag set.
       */
      public final void checkIntersection(final Object a, final Object b) {
        final EdgeSegment segmentA = (EdgeSegment) a;
        final EdgeSegment segmentB = (EdgeSegment) b;

        // try to find the correct intersection point
        final boolean exactIntersection = true;
        final Point2D sIntersection = intersectSegments(segmentA.getSegmentBox(), segmentB.getSegmentBox(), exactIntersection);
        if (sIntersection != null) {
          final YPoint intersection = new YPoint(sIntersection.getX(), sIntersection.getY());
          segmentA.addCrossing(intersection);
          segmentB.addCrossing(intersection);
        }
      }
    }
  }


  /**
   * An event of a sweep along a horizontal or vertical line.
   *
   * @see #compareTo
   */
  private static class SweepEvent implements Comparable {

    // event type constants

    static final int START = 0;
    static final int POINT = 1;
    static final int END = 2;

    private final int type;
    private final YPoint point;
    private final YPoint otherPoint;
    private final boolean horizontal;
    private final boolean fixed;

    SweepEvent(final YPoint p, final boolean horizontal) {
      this(p, null, POINT, horizontal, false);
    }

    SweepEvent(final YPoint a, final YPoint b, final int type, final boolean horizontal, final boolean fixed) {
      this.otherPoint = b;
      this.type = type;
      this.point = a;
      this.horizontal = horizontal;
      this.fixed = fixed;
    }

    final int getType() {
      return type;
    }

    private double getCoordinate() {
      return BusRouterSupport.getCoordinate(point, horizontal);
    }

    final YPoint getPoint() {
      return point;
    }

    final boolean isHorizontal() {
      return horizontal;
    }

    public boolean isFixed() {
      return fixed;
    }

    /**
     * Orders events by their coordinate along the sweep line, then by type, so at one coordinate
     * START (0) precedes POINT (1) precedes END (2). processSweepEvents relies on this: touching
     * segments open before the previous one closes, so they merge into one run instead of two.
     */
    public int compareTo(final Object o) {
      final SweepEvent event = (SweepEvent) o;

      // compare the intersection point
      int result = compareDoubles(getCoordinate(), event.getCoordinate());
      if (result == 0) {
        // if the points are equals compare types
        result = Comparators.compare(getType(), event.getType());

      }
      return result;
    }

    public String toString() {
      return "SweepEvent [" + typeName(type) + ", horizontal=" + horizontal + ", fixed=" + fixed + ", " + point + ']';
    }

    private static String typeName(final int type) {
      switch (type) {
        case START:
          return "START";
        case POINT:
          return "POINT";
        case END:
          return "END";
        default:
          return "NONE";
      }
    }

  }

  private static class EdgeSegment implements IPlaneObject {

    private final Edge edge;
    private final bb segmentBox;
    private final YRectangle boundingRect;
    private final Set crossings;

    /**
     * Paths are rounded to thousandths and sorted, so the first point is the lesser one. The
     * bounding rectangle takes its width and height from these two points, which keeps them
     * non-negative only if the segment is axis-parallel.
     */
    EdgeSegment(final Edge edge) {
      final YPoint[] segmentPoints = roundPoints(((LayoutGraph) edge.getGraph()).getPath(edge).toArray());
      if (segmentPoints.length != 2) {
        throw new IllegalArgumentException("Edge path length must be equal to 2.");
      }
      Arrays.sort(segmentPoints);
      this.edge = edge;
      this.segmentBox = new bb(segmentPoints[0].x, segmentPoints[0].y, segmentPoints[1].x, segmentPoints[1].y);
      this.boundingRect = new YRectangle(segmentPoints[0].x, segmentPoints[0].y,
          segmentPoints[1].x - segmentPoints[0].x, segmentPoints[1].y - segmentPoints[0].y);
      this.crossings = new HashSet();
    }

    public YRectangle getBoundingBox() {
      return boundingRect;
    }

    bb getSegmentBox() {
      return segmentBox;
    }

    Edge getEdge() {
      return edge;
    }

    void addCrossing(final YPoint p) {
      crossings.add(p);
    }

    /**
     * The end points are added unless they were already recorded as crossings, then the list is
     * sorted, so createEdges builds the pieces in order along the segment.
     */
    YList getCrossingPoints() {
      final YList result = new YList(crossings);
      final YPoint[] endPoints = roundPoints(((LayoutGraph) edge.getGraph()).getPath(edge).toArray());
      if (!crossings.contains(endPoints[0])) {
        result.add(endPoints[0]);
      }
      if (!crossings.contains(endPoints[endPoints.length - 1])) {
        result.add(endPoints[endPoints.length - 1]);
      }
      Comparators.sort(result);
      return result;
    }
  }

  private static class InvertedWeightMap implements IDataMap {
    private final IDataMap base;
    private final double addon;
    private double maxValue;

    InvertedWeightMap(final IDataMap base, final double addon) {
      this.base = base;
      this.addon = addon;
      this.maxValue = -Double.MAX_VALUE;
    }

    public IDataMap getDelegate() {
      return base;
    }

    public void set(final Object key, final Object value) {
      if (value instanceof Double) {
        setDouble(key, ((Number) value).doubleValue());
      }
    }

    public void setInt(final Object key, final int value) {
      throw new UnsupportedOperationException();
    }

    /**
     * NaN and infinite values are stored but never raise the maximum.
     */
    public void setDouble(final Object key, final double value) {
      base.setDouble(key, value);
      if (Double.isInfinite(value)) return;
      if (Double.isNaN(value)) return;

      if (value > maxValue) {
        maxValue = value;
      }
    }

    public void setBool(final Object key, final boolean bool) {
      throw new UnsupportedOperationException();
    }

    public Object get(final Object key) {
      return Double.valueOf(getDouble(key));
    }

    public int getInt(final Object key) {
      throw new UnsupportedOperationException();
    }

    /**
     * Weights are inverted against the largest finite value seen: with addon 1 and chain lengths
     * 10 and 40, the chains weigh 31 and 1. NaN and infinite entries read as 0. The maximum only
     * grows, so weights read before a later, larger setDouble are not comparable with ones read
     * after.
     */
    public double getDouble(final Object key) {
      final double value = base.getDouble(key);
      if (Double.isNaN(value)) return 0.0;
      if (Double.isInfinite(value)) return 0.0;

      return addon + Math.max(maxValue - value, 0.0);
    }

    public boolean getBool(final Object key) {
      throw new UnsupportedOperationException();
    }

    public Object getDelegateValue(final Object key) {
      return base.get(key);
    }

    public double getDelegateDouble(final Object key) {
      return base.getDouble(key);
    }
  }

  static class Chain {

    private final Node first;
    private final Node last;

    private final double length;
    private final EdgeList edges;

    /**
     * Follows edges from the start node only in the increasing x direction (or y, if vertical)
     * along the same line, so a chain starting at its smallest node covers the whole collinear
     * run. The length is the straight distance between the first and last node.
     */
    static final Chain createChain(final LayoutGraph graph, final Node start, final boolean horizontal) {
      final EdgeList chainEdges = new EdgeList();

      Node source = start;
      for (Edge next = findNextEdge(graph, source, horizontal); next != null; next = findNextEdge(graph, source, horizontal)) {
        source = next.opposite(source);
        chainEdges.add(next);
      }

      if (chainEdges.isEmpty()) {
        return new Chain();
      }

      final double length = graph.getCenter(start).distanceTo(graph.getCenter(source));
      return new Chain(chainEdges, start, source, length);
    }

    private static Edge findNextEdge(final LayoutGraph graph, final Node node, final boolean horizontal) {
      final YPoint center = graph.getCenter(node);
      for (IEdgeCursor cursor = node.getEdgeCursor(); cursor.ok(); cursor.next()) {
        final YPoint other = graph.getCenter(cursor.edge().opposite(node));
        if (horizontal && isEqualCoordinate(center.getY(), other.getY()) && center.getX() < other.getX()) {
          return cursor.edge();
        }
        if (!horizontal && isEqualCoordinate(center.getX(), other.getX()) && center.getY() < other.getY()) {
          return cursor.edge();
        }
      }
      return null;
    }

    /**
     * An empty chain has null ends and a length of negative infinity; callers skip it by its empty
     * edge list.
     */
    private Chain() {
      this.edges = new EdgeList();
      this.first = this.last = null;
      this.length = Double.NEGATIVE_INFINITY;
    }

    private Chain(final EdgeList edges, final Node first, final Node last, final double length) {
      this.edges = edges;
      this.first = first;
      this.last = last;
      this.length = length;
    }

    EdgeList getEdges() {
      return edges;
    }

    Node getFirstNode() {
      return first;
    }

    Node getLastNode() {
      return last;
    }

    double getLength() {
      return length;
    }

    public String toString() {
      return "[first=" + first + " last=" + last + " length=" + length + "]";
    }
  }

  private static class OrderedKeySet {

    final Map keyToCell;
    final YList keys;

    OrderedKeySet() {
      keyToCell = new HashMap();
      keys = new YList();
    }

    void clear() {
      keyToCell.clear();
      keys.clear();
    }

    /**
     * New keys go to the front, so iteration gives the most recently added key first. A duplicate
     * is ignored and keeps its place.
     */
    void addKey(final Object newKey) {
      if (!keyToCell.containsKey(newKey)) {
        final ListCell keyCell = keys.addFirst(newKey);
        keyToCell.put(newKey, keyCell);
      }
    }

    void removeKey(final Object toRemove) {
      if (keyToCell.containsKey(toRemove)) {
        final ListCell keyCell = (ListCell) keyToCell.remove(toRemove);
        keys.removeCell(keyCell);
      }
    }

    Iterator keyIterator() {
      return keys.iterator();
    }

    int size() {
      return keyToCell.size();
    }
  }

  /**
   * The bus edges that end at the same node and share the same group id.
   */
  static class NodeGroup {
    private final Node node;
    private final Object groupId;
    private final EdgeList sourceEdges;
    private final EdgeList targetEdges;
    final EdgeList edges;
    YPoint location;
    Collection<Object> candidateGroups;

    NodeGroup(final Node p, final Object sd) {
      this.node = p;
      this.groupId = sd;
      this.edges = new EdgeList();
      this.candidateGroups = null;
      this.location = null;
      this.sourceEdges = new EdgeList();
      this.targetEdges = new EdgeList();
    }

    Object getGroupId() {
      return groupId;
    }

    Node getNode() {
      return node;
    }

    EdgeList getEdgeList() {
      return edges;
    }

    Collection<Object> getCandidateGroups() {
      return candidateGroups;
    }

    YPoint getLocation() {
      return location;
    }

    void setLocation(final YPoint location) {
      this.location = location;
    }

    IEdgeCursor getSourceCursor() {
      return sourceEdges.edges();
    }

    IEdgeCursor getTargetCursor() {
      return targetEdges.edges();
    }

    EdgeList getTargetEdgeList() {
      return targetEdges;
    }

    Edge getFirstTargetEdge() {
      return targetEdges.firstEdge();
    }

    void sortEdges(final Comparator<Object> pathOrder) {
      sourceEdges.sort(pathOrder);
      targetEdges.sort(pathOrder);
    }

    /**
     * Adds the given edge to both edge lists and returns its cell in the target edge list.
     */
    ListCell addEdge(final Edge edge) {
      sourceEdges.add(edge);
      return targetEdges.addLast(edge);
    }

    void removeEdge(final ListCell cell) {
      targetEdges.removeCell(cell);
    }

    boolean hasUniformTarget() {
      final LayoutGraph graph = (LayoutGraph) node.getGraph();
      // Compares rounded target points, so points equal to a thousandth count as one target. It
      // requires at least one edge.
      final YPoint target = roundPoint(graph.getTargetPointAbs(sourceEdges.firstEdge()));
      for (IEdgeCursor edges = sourceEdges.edges(); edges.ok(); edges.next()) {
        final YPoint nextTarget = roundPoint(graph.getTargetPointAbs(edges.edge()));
        if (!target.equals(nextTarget)) {
          return false;
        }
      }
      return true;
    }

    public String toString() {
      return "[node=" + node + " id=" + groupId + "]";
    }
  }

  /**
   * Stores information about a set of edges.
   */
  static class Bus implements Comparable {

    private final LayoutGraph graph;
    private final Object busId;

    private long positionSum;
    final EdgeList edges;
    final EdgeList fixedEdges;
    final EdgeList movableEdges;
    final NodeList nodes;
    private final INodeMap nodeGroups;
    private final INodeMap portCandidates;
    private final IEdgeMap sourceGroups;
    private final IEdgeMap targetGroups;
    private final YList groups;
    private final OrderedKeySet movableGroupSet;

    Bus(final LayoutGraph graph, final Object id) {
      this.graph = graph;
      this.busId = id;
      this.positionSum = 0L;
      this.edges = new EdgeList();
      this.fixedEdges = new EdgeList();
      this.movableEdges = new EdgeList();
      this.nodes = new NodeList();
      this.nodeGroups = Maps.createHashedNodeMap();
      this.portCandidates = Maps.createHashedNodeMap();
      this.sourceGroups = Maps.createHashedEdgeMap();
      this.targetGroups = Maps.createHashedEdgeMap();
      this.movableGroupSet = new OrderedKeySet();
      this.groups = new YList();
    }

    void addEdge(final Edge e, final BusDescriptor busDescriptor) {
      if (containsEdge(e)) {
        throw new IllegalArgumentException("Edge is already part of this bus: " + e);
      }
      edges.add(e);
      if (busDescriptor.isFixed()) {
        fixedEdges.add(e);
      } else {
        movableEdges.add(e);
      }

      // group edges according to their partitions
      addEdgeEnd(e, busDescriptor, true);
      addEdgeEnd(e, busDescriptor, false);
    }

    private void addEdgeEnd(final Edge e, final BusDescriptor busDescriptor, final boolean isSource) {
      final Node node = isSource ? e.source() : e.target();
      final Object groupId = isSource ? busDescriptor.getSourceGroupId() : busDescriptor.getTargetGroupId();

      addNode(node);

      // get group from node by id or create new group
      NodeGroup group = getNodeGroup(node, groupId);
      if (group == null) {
        group = new NodeGroup(node, groupId);
        ((Map) nodeGroups.get(node)).put(groupId, group);

        groups.add(group);

        movableGroupSet.addKey(group);
      }

      // a fixed edge determines the location of the group
      if (busDescriptor.isFixed()) {
        movableGroupSet.removeKey(group);
        group.location = roundPoint(isSource ? graph.getSourcePointAbs(e) : graph.getTargetPointAbs(e));
      }

      // add bus edge to inner group list
      final IEdgeMap groupMap = isSource ? sourceGroups : targetGroups;
      groupMap.set(e, group);
      group.edges.add(e);

      // store the candidates of this edge end at the group
      final Collection sourceGroups = PortCandidateUtil.getCandidateList(graph, e, isSource);
      final Collection candidates = PortCandidateUtil.collectConstraintCandidate(graph, e, sourceGroups, isSource);
      // Candidates are only replaced by a non-empty result, so an edge without candidates keeps
      // those of earlier edges in the group.
      if (candidates != null && !candidates.isEmpty()) {
        group.candidateGroups = candidates;
      }
    }

    void addNode(final Node p) {
      if (!graph.contains(p)) {
        throw new IllegalArgumentException("This graph does not contain the node " + p.toString());
      }
      if (!containsNode(p)) {
        nodes.add(p);
        nodeGroups.set(p, new HashMap());

        final YPoint location = ((LayoutGraph) p.getGraph()).getLocation(p);
        // Coordinates are truncated to long before summing, so the ordering of buses is only
        // coarse for fractional positions.
        positionSum += (long) location.getX() + (long) location.getY();
      }
    }

    void resetMovable() {
      // Makes every edge and group movable again and clears the group locations; moved fixed edges
      // go to the end of the movable list.
      movableEdges.addAll(fixedEdges);
      fixedEdges.clear();
      for (ICursor cursor = groups.cursor(); cursor.ok(); cursor.next()) {
        final NodeGroup group = (NodeGroup) cursor.current();
        group.setLocation(null);
        movableGroupSet.addKey(group);
      }
    }

    void setPortCandidates(final Node node, final PortCandidateSet candidates) {
      portCandidates.set(node, candidates);
    }

    INodeMap getPortCandidates() {
      return portCandidates;
    }

    /**
     * @return <code>true</code> if this bus contains the given edge
     */
    boolean containsEdge(final Edge e) {
      // Membership is read from the source group map, which addEdgeEnd fills for every added edge.
      return sourceGroups.get(e) != null;
    }

    /**
     * @return <code>true</code> if this bus contains an edge with the given node as endpoint
     */
    boolean containsNode(final Node node) {
      return nodeGroups.get(node) != null;
    }

    /**
     * @return all groups of the given node
     */
    Collection<Object> getNodeGroups(final Node node) {
      final Map mapToP = (Map) nodeGroups.get(node);
      return mapToP.values();
    }

    /**
     * @return the group with the given id at the given node
     */
    NodeGroup getNodeGroup(final Node node, final Object groupId) {
      final Map mapToP = (Map) nodeGroups.get(node);
      return (NodeGroup) mapToP.get(groupId);
    }

    /**
     * @return the group at the source end of the given edge
     */
    NodeGroup getSourceGroup(final Edge e) {
      return (NodeGroup) sourceGroups.get(e);
    }

    /**
     * @return the group at the target end of the given edge
     */
    NodeGroup getTargetGroup(final Edge e) {
      return (NodeGroup) targetGroups.get(e);
    }

    Object getBusId() {
      return busId;
    }

    LayoutGraph getGraph() {
      return graph;
    }

    IEdgeCursor getEdges() {
      return edges.edges();
    }

    IEdgeCursor getFixedEdges() {
      return fixedEdges.edges();
    }

    IEdgeCursor getMovableEdges() {
      return movableEdges.edges();
    }

    INodeCursor getNodes() {
      return nodes.nodes();
    }

    Collection<Object> getGroups() {
      return Collections.unmodifiableCollection(groups);
    }

    Collection<Object> getMovableGroups() {
      return Collections.unmodifiableCollection(movableGroupSet.keys);
    }

    public int compareTo(final Object obj) {
      final Bus other = (Bus) obj;
      int comp = Comparators.compare(other.nodes.size(), nodes.size());
      if (comp != 0) {
        return comp;
      }
      if (positionSum == other.positionSum) {
        return 0;
      }
      return (positionSum < other.positionSum) ? -1 : 1;
    }

    public String toString() {
      return "[n=" + nodes.size() + " e=" + edges.size() + " movable=" + movableGroupSet.size() + "]";
    }

  }

  /**
   * A {@link Bus} under the names the bus router uses: the field <code>e</code> holds the fixed edges
   * and <code>n</code> the movable edges.
   */
  static class _g extends Bus {
    final EdgeList e;
    final EdgeList n;

    _g(final LayoutGraph graph, final Object id) {
      super(graph, id);
      this.e = fixedEdges;
      this.n = movableEdges;
    }

    /**
     * Adds the edge with its descriptor.
     */
    void b(final Edge edge, final BusDescriptor busDescriptor) {
      addEdge(edge, busDescriptor);
    }

    /**
     * Makes every edge and group movable again.
     */
    void c() {
      resetMovable();
    }

    /**
     * Sets the port candidates of the node.
     */
    void b(final Node node, final PortCandidateSet candidates) {
      setPortCandidates(node, candidates);
    }

    /**
     * Returns the groups at the node.
     */
    Collection<Object> d(final Node node) {
      return getNodeGroups(node);
    }

    /**
     * Returns the id of the bus.
     */
    Object b() {
      return getBusId();
    }

    /**
     * Returns the graph.
     */
    LayoutGraph d() {
      return getGraph();
    }

    /**
     * Returns all edges of the bus.
     */
    IEdgeCursor h() {
      return getEdges();
    }

    /**
     * Returns the fixed edges.
     */
    IEdgeCursor k() {
      return getFixedEdges();
    }

    /**
     * Returns the movable edges.
     */
    IEdgeCursor e() {
      return getMovableEdges();
    }

    /**
     * Returns the nodes of the bus.
     */
    INodeCursor g() {
      return getNodes();
    }
  }
}
