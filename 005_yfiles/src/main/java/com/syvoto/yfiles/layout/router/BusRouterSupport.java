/*
 * Provides the geometry and grouping helpers behind bus-style edge routing: turning an edge's
 * polyline into orthogonal bend points, testing paths for orthogonality, snapping values to grids,
 * and intersecting and expanding axis-parallel segments. createBuses groups edges into Bus objects
 * by the bus id of their descriptors, and each Bus keeps NodeGroup records for the edge ends that
 * share a node and a group id. BusGraph turns orthogonal polylines into a graph by sweeping each
 * horizontal and vertical line, splitting edges at crossings and merging straight-through nodes.
 * calculateCoveredSegments reads that graph back as horizontal and vertical runs grown by a
 * margin, while BusGraph.route further prunes it to a spanning tree and orients it outward from
 * one inner node.
 */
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
 * Static-only holder; the private constructor blocks instantiation, and all mutable state lives in
 * the nested Bus, BusGraph, NodeGroup, PathChain and helper objects.
 */
@Deprecated
@Internal
public class BusRouterSupport {
    static final boolean DEBUG = false;
    /**
     * Key under which getLevel looks up a data provider on the graph; with no provider registered
     * there the level is 0.
     */
    static final ObjectDpKey<Object> DEBUG_INFO_KEY = new ObjectDpKey<>(Object.class, BusRouterSupport.class, "BusRouterSupport", "DebugInfoDpKey");
    private static final int ONE = 1;
    private static final int THREE = 3;
    /**
     * Equality tolerance of 0.0001 for coordinates, used by nearlyEqual, isVertical, isHorizontal,
     * isAlignedPoints and the orthogonality checks; differences must be strictly below it to count
     * as equal.
     */
    static final double EPSILON = Math.pow(0.1d, 4.0d);
    /**
     * Angle constants in radians for the bend checks in isOrthogonalEdge: a 45-degree bend
     * measures three quarters of pi, a right-angle bend half pi and a straight continuation pi.
     */
    private static final double THREE_QUARTER_PI = 2.356194490192345d;
    private static final double HALF_PI = 1.5707963267948966d;
    private static final double PI = 3.141592653589793d;
    /**
     * Length threshold for isOrthogonalEdge: a segment whose x and y extents are both at most 0.01
     * is skipped, and a diagonal counts as 45 degrees only when its two extents differ by at most
     * this much.
     */
    private static final double TOLERANCE = 0.01d;

    private BusRouterSupport() {
    }

    /**
     * Returns the orthogonal bend list for the edge, or null when its path has fewer than two
     * distinct points. The current point and direction are carried along; a segment in the same
     * axis adds nothing, a turn emits the current point and moves it to the corner, and a diagonal
     * is replaced by a step. Example: path (0,0),(10,0),(10,5) starts at (0,0) heading
     * horizontally; the vertical second segment emits (0,0) and moves to corner (10,0); the tail
     * then adds (10,0) and (10,5).
     */
    public static final YList calculateOrthogonalPath(Edge edge, LayoutGraph layoutGraph) {
        YList yList = new YList();
        // True while the path currently runs vertically; it flips each time a turn or a diagonal
        // is handled.
        boolean vertical = false;
        boolean running = Scope.b();
        YPoint point = null;
        LineSegment lineSegment = null;
        LineSegment[] segments = segmentsOf(edge, layoutGraph);
        if (segments.length == 0) {
            return null;
        }
        for (int i = 0; i < segments.length; i++) {
            lineSegment = segments[i];
            if (!running) {
                return yList;
            }
            // The first segment only seeds the start point and direction; that start point is
            // emitted at the first turn or at the end.
            if (point == null) {
                point = lineSegment.getFirstEndPoint();
                vertical = isVertical(lineSegment);
            } else if (isVertical(lineSegment) && !vertical || isHorizontal(lineSegment) && vertical) {
                // the path turns: the bend lies at the corner of both directions
                YPoint corner = vertical
                        ? new YPoint(point.getX(), lineSegment.getFirstEndPoint().getY())
                        : new YPoint(lineSegment.getFirstEndPoint().getX(), point.getY());
                yList.add(point);
                point = corner;
                vertical = !vertical;
            } else if (!isAxisAligned(lineSegment)) {
                // a diagonal segment is replaced by orthogonal steps
                LineSegment nextSegment = i + 1 < segments.length ? segments[i + 1] : null;
                // When the following segment runs across the current direction, the step reaches
                // the diagonal's far coordinate so the next turn meets it; otherwise it stops half
                // a delta back from the second end point. Example: heading horizontally at (0,0)
                // with a diagonal ending at (10,10), a getDeltaX of 10 and no next segment, the
                // new point is (5,0).
                boolean turnsNext = nextSegment != null && isVertical(nextSegment) != vertical;
                YPoint secondEndPoint = lineSegment.getSecondEndPoint();
                YPoint yPoint;
                if (turnsNext) {
                    yPoint = vertical ? new YPoint(point.getX(), secondEndPoint.getY()) : new YPoint(secondEndPoint.getX(), point.getY());
                } else if (vertical) {
                    yPoint = new YPoint(point.getX(), secondEndPoint.getY() - (lineSegment.getDeltaY() / 2.0d));
                } else {
                    yPoint = new YPoint(secondEndPoint.getX() - (lineSegment.getDeltaX() / 2.0d), point.getY());
                }
                // The point before the step is emitted and the direction flips, so the step end
                // becomes the origin of the next bend.
                yList.add(point);
                double abs = Math.abs(lineSegment.getFirstEndPoint().getX() - secondEndPoint.getX());
                if (!turnsNext) {
                    abs /= 2.0d;
                }
                point = yPoint;
                vertical = !vertical;
            }
        }
        // Closes the list with the pending point and the far end of the last segment visited,
        // which lineSegment still holds.
        yList.add(point);
        yList.add(lineSegment.getSecondEndPoint());
        return yList;
    }

    /**
     * Splits the edge's path, after consecutive duplicate points are dropped, into its line
     * segments in path order; the empty array returned for a path of at most one point is what
     * makes calculateOrthogonalPath return null.
     */
    private static LineSegment[] segmentsOf(Edge edge, LayoutGraph layoutGraph) {
        boolean halted = Scope.c();
        YPointPath path = simplifyPath(layoutGraph.getPath(edge));
        if (path.length() <= 1) {
            LineSegment[] lineSegmentArr = new LineSegment[0];
            if (!halted) {
                return lineSegmentArr;
            }
        }
        ILineSegmentCursor lineSegments = path.lineSegments();
        LineSegment[] lineSegmentArr2 = new LineSegment[lineSegments.size()];
        int i = 0;
        while (lineSegments.ok()) {
            if (halted) {
                return lineSegmentArr2;
            }
            lineSegmentArr2[i] = lineSegments.lineSegment();
            lineSegments.next();
            i++;
        }
        return lineSegmentArr2;
    }

    /**
     * Drops each point that equals the point right before it, keeping order, so zero-length
     * segments vanish: (0,0),(0,0),(5,0) becomes (0,0),(5,0). Repeats that are not adjacent stay,
     * and null or single-point paths are returned unchanged.
     */
    private static YPointPath simplifyPath(YPointPath yPointPath) {
        boolean halted = Scope.c();
        if (yPointPath != null && yPointPath.length() > 1) {
            ArrayList<YPoint> arrayList = new ArrayList<>(yPointPath.length());
            YPoint yPoint = null;
            IPointCursor points = yPointPath.points();
            while (points.ok()) {
                YPoint point = points.point();
                if (yPoint == null || !yPoint.equals(point)) {
                    arrayList.add(point);
                }
                yPoint = point;
                points.next();
                if (halted) {
                    break;
                }
            }
            return new YPointPath(arrayList);
        }
        return yPointPath;
    }

    /**
     * Vertical means the x delta is below EPSILON; a zero-length segment is therefore both
     * vertical and horizontal.
     */
    private static boolean isVertical(LineSegment lineSegment) {
        return Math.abs(lineSegment.getDeltaX()) < EPSILON;
    }

    private static boolean isHorizontal(LineSegment lineSegment) {
        return Math.abs(lineSegment.getDeltaY()) < EPSILON;
    }

    /**
     * A segment that is neither is handled as a diagonal by calculateOrthogonalPath.
     */
    private static boolean isAxisAligned(LineSegment lineSegment) {
        return isHorizontal(lineSegment) || isVertical(lineSegment);
    }

    /**
     * Checks that each pair of consecutive points shares an x or a y within EPSILON; an empty or
     * one-point list passes. Example: (0,0),(0,5),(3,5) passes, while (0,0),(3,4) fails because
     * both coordinates change.
     */
    static final boolean isOrthogonalPath(YList yList) {
        YPoint yPoint = null;
        boolean halted = Scope.c();
        ICursor cursor = yList.cursor();
        while (cursor.ok()) {
            YPoint yPoint2 = (YPoint) cursor.current();
            if (yPoint != null && (Math.abs(yPoint.x - yPoint2.x) > EPSILON) && (Math.abs(yPoint.y - yPoint2.y) > EPSILON)) {
                return false;
            }
            yPoint = yPoint2;
            cursor.next();
            if (halted) {
                break;
            }
        }
        return true;
    }

    /**
     * Accepts paths whose first and last segments are axis-parallel and whose inner segments are
     * axis-parallel or exact 45-degree diagonals, each bend measuring 90, 135 or 180 degrees by
     * angleBetween; fewer than two distinct points fail. Segments with both extents at most
     * TOLERANCE are skipped and do not become the reference for the next bend. Example: an inner
     * step of 5 by 5 passes the length test, while 5 by 3 fails it.
     */
    static final boolean isOrthogonalEdge(Edge edge, LayoutGraph layoutGraph) {
        boolean halted = Scope.c();
        YPoint[] points = distinctPathPoints(edge, layoutGraph);
        if (points.length < 2 || !isAlignedPoints(points[0], points[1])
                || !isAlignedPoints(points[points.length - 2], points[points.length - 1])) {
            return false;
        }
        // The first segment's vector is the initial reference; the loop starts at the second
        // segment and compares each kept segment with the one kept before it.
        YVector yVector = new YVector(points[1], points[0]);
        for (int i = 1; i < points.length - 1; i++) {
            double abs = Math.abs(points[i].getX() - points[i + 1].getX());
            double abs2 = Math.abs(points[i].getY() - points[i + 1].getY());
            if (halted) {
                return abs != TOLERANCE;
            }
            // very short segments are ignored
            if (!(abs > TOLERANCE) && !(abs2 > TOLERANCE)) {
                continue;
            }
            if (abs > TOLERANCE && abs2 > TOLERANCE && Math.abs(abs - abs2) > TOLERANCE) {
                return false;
            }
            YVector yVector2 = new YVector(points[i + 1], points[i]);
            double angleBetween = angleBetween(yVector, yVector2);
            if (!isRightAngle(angleBetween) && !isDiagonalAngle(angleBetween) && !isStraightAngle(angleBetween)) {
                return false;
            }
            yVector = yVector2;
        }
        return true;
    }

    /**
     * Collects the edge's path points, dropping any point within EPSILON of the point right before
     * it in the path; the comparison is with the immediate predecessor, not with the last point
     * kept.
     */
    private static YPoint[] distinctPathPoints(Edge edge, LayoutGraph layoutGraph) {
        ArrayList<YPoint> arrayList = new ArrayList<>();
        YPoint yPoint = null;
        boolean running = Scope.b();
        IPointCursor points = layoutGraph.getPath(edge).points();
        while (points.ok()) {
            YPoint point = points.point();
            if (yPoint == null || YPoint.distance(yPoint, point) > EPSILON) {
                arrayList.add(point);
            }
            yPoint = point;
            points.next();
            if (!running) {
                break;
            }
        }
        return arrayList.toArray(new YPoint[arrayList.size()]);
    }

    /**
     * Two points are aligned when their x or their y values differ by less than EPSILON, so
     * identical points count as aligned.
     */
    static final boolean isAlignedPoints(YPoint yPoint, YPoint yPoint2) {
        return Math.abs(yPoint.x - yPoint2.x) < EPSILON || Math.abs(yPoint.y - yPoint2.y) < EPSILON;
    }

    /**
     * Measures the bend as the angle between the second vector and the reversed first one: a
     * straight continuation gives pi, a right-angle turn half pi and a 45-degree deviation three
     * quarters of pi. Values above pi become two pi minus the value, so left and right turns read
     * alike.
     */
    private static double angleBetween(YVector yVector, YVector yVector2) {
        double angle = YVector.angle(yVector2, new YVector(-yVector.getX(), -yVector.getY()));
        return angle > PI ? (PI * 2.0d) - angle : angle;
    }

    /**
     * Each angle test accepts values strictly within 0.01 radians of its target angle.
     */
    private static boolean isRightAngle(double angle) {
        return angle - 0.01d < HALF_PI && angle + 0.01d > HALF_PI;
    }

    private static boolean isDiagonalAngle(double angle) {
        return angle - 0.01d < THREE_QUARTER_PI && angle + 0.01d > THREE_QUARTER_PI;
    }

    private static boolean isStraightAngle(double angle) {
        return angle - 0.01d < PI && angle + 0.01d > PI;
    }

    /**
     * Groups the cursor's edges into buses by the bus id of their descriptors, rewinding the
     * cursor first. An edge with no provider or no stored descriptor gets a new descriptor built
     * from a fresh Object. Buses are looked up by id in the map and kept in first-seen order in
     * the list, which is then sorted with Bus.compareTo so buses with more nodes come first.
     */
    static final Bus[] createBuses(LayoutGraph layoutGraph, IEdgeCursor iEdgeCursor, IDataProvider iDataProvider) {
        HashMap<Object, Object> hashMap = new HashMap<>();
        boolean halted = Scope.c();
        ArrayList<Object> arrayList = new ArrayList<>();
        iEdgeCursor.toFirst();
        while (iEdgeCursor.ok()) {
            Edge edge = iEdgeCursor.edge();
            if (halted) {
                return arrayList.toArray(new Bus[arrayList.size()]);
            }
            BusDescriptor busDescriptor = (iDataProvider == null || iDataProvider.get(edge) == null) ? new BusDescriptor(new Object()) : (BusDescriptor) iDataProvider.get(edge);
            Bus bus;
            if (hashMap.containsKey(busDescriptor.getBusId())) {
                bus = (Bus) hashMap.get(busDescriptor.getBusId());
            } else {
                bus = new Bus(layoutGraph, busDescriptor.getBusId());
                hashMap.put(busDescriptor.getBusId(), bus);
                arrayList.add(bus);
            }
            bus.addEdge(edge, busDescriptor);
            iEdgeCursor.next();
        }
        Comparators.sort(arrayList);
        return arrayList.toArray(new Bus[arrayList.size()]);
    }

    /**
     * Returns 0 when the graph has no provider under DEBUG_INFO_KEY, otherwise the int that
     * provider holds for the key "LEVEL".
     */
    static final int getLevel(Graph graph) {
        return graph.getDataProvider(DEBUG_INFO_KEY) == null ? 0 : graph.getDataProvider(DEBUG_INFO_KEY).getInt("LEVEL");
    }

    static final IDataMap debugMap(Graph graph) {
        throw new UnsupportedOperationException();
    }

    static final void clearDebugInfo(LayoutGraph layoutGraph) {
        throw new UnsupportedOperationException();
    }

    static final void setDebugInfo(Graph graph, List<Object> list) {
        throw new UnsupportedOperationException();
    }

    /**
     * Appends every collection of the array to the target in array order; a null array leaves the
     * target unchanged.
     */
    static final void addAllFrom(Collection<Object> collection, Collection<Object>[] collectionArr) {
        boolean running = Scope.b();
        if (collectionArr != null) {
            for (int i = 0; i < collectionArr.length; i++) {
                collection.addAll(collectionArr[i]);
                if (!running) {
                    return;
                }
            }
        }
    }

    /**
     * Sets the boolean entry of every list element to true; removeCycles uses it to mark the
     * spanning-tree edges.
     */
    static final void markAll(IDataMap iDataMap, YList yList) {
        boolean running = Scope.b();
        ICursor cursor = yList.cursor();
        while (cursor.ok()) {
            iDataMap.setBool(cursor.current(), true);
            cursor.next();
            if (!running) {
                return;
            }
        }
    }

    /**
     * Returns a new array in reverse order and leaves the input untouched: [a, b, c] becomes [c,
     * b, a].
     */
    static final YPoint[] reversePoints(YPoint[] yPointArr) {
        YPoint[] yPointArr2 = new YPoint[yPointArr.length];
        boolean running = Scope.b();
        for (int i = 0; i < yPointArr.length; i++) {
            if (!running) {
                return yPointArr2;
            }
            yPointArr2[(yPointArr.length - 1) - i] = yPointArr[i];
        }
        return yPointArr2;
    }

    /**
     * Requires every consecutive pair of path points of every edge to share an x or a y within
     * EPSILON; unlike isOrthogonalEdge, no diagonal step passes. A graph without edges counts as
     * orthogonal.
     */
    static final boolean allEdgesOrthogonal(LayoutGraph layoutGraph) {
        boolean halted = Scope.c();
        IEdgeCursor edgeCursor = layoutGraph.getEdgeCursor();
        while (edgeCursor.ok()) {
            YPoint[] array = layoutGraph.getPath(edgeCursor.edge()).toArray();
            if (halted) {
                return true;
            }
            for (int i = 1; i < array.length; i++) {
                YPoint yPoint = array[i - 1];
                YPoint yPoint2 = array[i];
                if (!nearlyEqual(yPoint.x, yPoint2.x) && !nearlyEqual(yPoint.y, yPoint2.y)) {
                    return false;
                }
            }
            edgeCursor.next();
        }
        return true;
    }

    /**
     * Strict test: values 0.00005 apart are equal, values 0.001 apart are not.
     */
    static final boolean nearlyEqual(double value1, double value2) {
        return Math.abs(value1 - value2) < EPSILON;
    }

    /**
     * Delegates to Double.compare, so NaN sorts above every other value and -0.0 below 0.0.
     */
    static final int compareDoubles(double value1, double value2) {
        return Double.compare(value1, value2);
    }

    static final double snapNearest(double value) {
        return r.b(value, 1);
    }

    static final double snapUp(double value) {
        return r.d(value, 1);
    }

    static final double snapDown(double value) {
        return r.c(value, 1);
    }

    static final double snapCoarse(double value) {
        return r.c(value, THREE);
    }

    /**
     * Returns a new point with both coordinates passed through snapCoarse; the argument itself is
     * not changed.
     */
    static final YPoint snapPoint(YPoint yPoint) {
        return new YPoint(snapCoarse(yPoint.x), snapCoarse(yPoint.y));
    }

    static final YDimension snapDimension(YDimension yDimension) {
        return new YDimension(snapCoarse(yDimension.getWidth()), snapCoarse(yDimension.getHeight()));
    }

    /**
     * Replaces each entry with its snapped copy in place and returns the same array, so the
     * caller's array is modified; null is returned as null.
     */
    static final YPoint[] snapPoints(YPoint[] yPointArr) {
        boolean halted = Scope.c();
        if (yPointArr == null) {
            return null;
        }
        for (int i = 0; i < yPointArr.length; i++) {
            if (halted) {
                return yPointArr;
            }
            yPointArr[i] = snapPoint(yPointArr[i]);
        }
        return yPointArr;
    }

    /**
     * Builds a new segment from the accessor values c, h, b and e, each after snapCoarse, passed
     * to the constructor in that order.
     */
    static final bb snapSegment(bb segment) {
        return new bb(snapCoarse(segment.c()), snapCoarse(segment.h()), snapCoarse(segment.b()), snapCoarse(segment.e()));
    }

    /**
     * Returns the end segment at the source (first point, then second) or at the target (last
     * point, then the one before it), or null when its two points differ in both x and y, compared
     * exactly without EPSILON. The array needs at least two points.
     */
    static final bb endSegment(YPoint[] yPointArr, boolean atSource) {
        boolean running = Scope.b();
        YPoint yPoint = null;
        YPoint yPoint2 = null;
        if (atSource) {
            yPoint = new YPoint(yPointArr[0].getX(), yPointArr[0].getY());
            yPoint2 = new YPoint(yPointArr[1].getX(), yPointArr[1].getY());
        }
        if (!atSource || !running) {
            yPoint = new YPoint(yPointArr[yPointArr.length - 1].getX(), yPointArr[yPointArr.length - 1].getY());
            yPoint2 = new YPoint(yPointArr[yPointArr.length - 2].getX(), yPointArr[yPointArr.length - 2].getY());
        }
        if (yPoint.getX() != yPoint2.getX() && yPoint.getY() != yPoint2.getY()) {
            return null;
        }
        return new bb(yPoint, yPoint2);
    }

    /**
     * Uses the smaller of c and b as x and the smaller of h and e as y, the absolute differences
     * as width and height, then grows every side by margin. Example: c=0, h=5, b=10, e=5 with
     * margin 2 gives x -2, y 3, width 14 and height 4.
     */
    static final Rectangle2D expandedBounds(bb segment, double margin) {
        return new Rectangle2D(Math.min(segment.c(), segment.b()) - margin, Math.min(segment.h(), segment.e()) - margin, Math.abs(segment.b() - segment.c()) + (margin * 2.0d), Math.abs(segment.e() - segment.h()) + (margin * 2.0d));
    }

    /**
     * Grows the rectangle by margin on every side: (0,0,10,4) with margin 1 becomes (-1,-1,12,6).
     */
    static final Rectangle2D expandedRect(double x, double y, double width, double height, double margin) {
        return new Rectangle2D(x - margin, y - margin, width + (margin * 2.0d), height + (margin * 2.0d));
    }

    /**
     * Lengthens an axis-parallel segment by margin past both ends and orders it from low to high
     * coordinate; a margin within EPSILON of zero returns the points as given. Points with equal y
     * are extended along x; anything else is extended along y at the first point's x. Example:
     * (5,0),(0,0) with margin 2 gives (-2,0) to (7,0).
     */
    static final LineSegment expandedLine(YPoint yPoint, YPoint yPoint2, double margin) {
        if (nearlyEqual(margin, 0.0d)) {
            return new LineSegment(yPoint, yPoint2);
        }
        if (nearlyEqual(yPoint.getY(), yPoint2.getY())) {
            double min = Math.min(yPoint.getX(), yPoint2.getX()) - margin;
            return new LineSegment(new YPoint(min, yPoint.getY()), new YPoint(Math.max(yPoint.getX(), yPoint2.getX()) + margin, yPoint.getY()));
        }
        double min2 = Math.min(yPoint.getY(), yPoint2.getY()) - margin;
        return new LineSegment(new YPoint(yPoint.getX(), min2), new YPoint(yPoint.getX(), Math.max(yPoint.getY(), yPoint2.getY()) + margin));
    }

    /**
     * Returns null unless segment.b(other) holds. It then solves the two parametric lines: b and e
     * are the first segment's deltas, b2 and e2 the other's, and d is their cross product, zero
     * for parallel or collinear segments. d2 is the position along the first segment, 0 and 1 at
     * its ends; with includeEnds false, hits within EPSILON of either end are dropped. Example:
     * c=0, h=0, b=10, e=0 against c=5, h=-5, b=5, e=5 gives d of -100, d2 of 0.5 and the point
     * (5,0).
     */
    static final Point2D segmentIntersection(bb segment, bb other, boolean includeEnds) {
        if (!segment.b(other)) {
            return null;
        }
        double b = segment.b() - segment.c();
        double e = segment.e() - segment.h();
        double b2 = other.b() - other.c();
        double e2 = other.e() - other.h();
        double d = (b2 * e) - (e2 * b);
        if (d == 0.0d) {
            return null;
        }
        double h = other.h() - segment.h();
        double c = segment.c() - other.c();
        double d2 = ((b2 * h) + (e2 * c)) / d;
        if (!includeEnds && (nearlyEqual(d2, 0.0d) || nearlyEqual(d2, 1.0d))) {
            return null;
        }
        return new Point2D(segment.c() + (d2 * b), segment.h() + (d2 * e));
    }

    /**
     * Lists where orthogonal segments of the collection cross the given one: x values when it is
     * horizontal (equal h and e), y values when it is vertical (equal c and b); a diagonal given
     * segment yields an empty array. Diagonal and parallel candidates are skipped, and ends count
     * as crossings. Values keep collection order and are neither sorted nor deduplicated. A
     * zero-length segment is both horizontal and vertical, so every candidate is skipped.
     */
    static final double[] crossingCoordinates(bb segment, Collection<Object> collection) {
        boolean running = Scope.b();
        boolean horizontal = segment.h() == segment.e();
        boolean vertical = segment.c() == segment.b();
        if (!horizontal && !vertical) {
            return new double[0];
        }
        ArrayList<Object> arrayList = new ArrayList<>();
        for (Object obj : collection) {
            bb other = (bb) obj;
            boolean otherHorizontal = other.h() == other.e();
            boolean otherVertical = other.c() == other.b();
            // only orthogonal segments crossing the given one are considered
            if (!otherHorizontal && !otherVertical || horizontal && otherHorizontal || vertical && otherVertical) {
                continue;
            }
            Point2D segmentIntersection = segmentIntersection(other, segment, true);
            if (segmentIntersection != null) {
                arrayList.add(Double.valueOf(coordinateOf(segmentIntersection, horizontal)));
            }
            if (!running) {
                break;
            }
        }
        return toDoubleArray(arrayList);
    }

    /**
     * Returns the four sides of the node's box, each from its lower to its higher coordinate: the
     * side at getY, the side at getX plus width, the side at getY plus height, then the side at
     * getX. Example: x 0, y 0, width 4, height 2 gives (0,0)-(4,0), (4,0)-(4,2), (0,2)-(4,2) and
     * (0,0)-(0,2).
     */
    static final bb[] segmentsOfLayout(INodeLayout iNodeLayout) {
        YPoint yPoint = new YPoint(iNodeLayout.getX(), iNodeLayout.getY());
        YPoint yPoint2 = new YPoint(iNodeLayout.getX() + iNodeLayout.getWidth(), iNodeLayout.getY());
        YPoint yPoint3 = new YPoint(iNodeLayout.getX() + iNodeLayout.getWidth(), iNodeLayout.getY() + iNodeLayout.getHeight());
        YPoint yPoint4 = new YPoint(iNodeLayout.getX(), iNodeLayout.getY() + iNodeLayout.getHeight());
        return new bb[]{new bb(yPoint, yPoint2), new bb(yPoint2, yPoint3), new bb(yPoint4, yPoint3), new bb(yPoint, yPoint4)};
    }

    /**
     * Scales the vector between the two points down to its length minus distance and adds it to
     * yPoint2; when the points are no more than distance apart, yPoint2 itself is returned.
     */
    static final YPoint shortenEnd(YPoint yPoint, YPoint yPoint2, double distance) {
        YVector yVector = new YVector(yPoint, yPoint2);
        if (yVector.length() <= distance) {
            return yPoint2;
        }
        yVector.scale((yVector.length() - distance) / yVector.length());
        return YVector.add(yPoint2, yVector);
    }

    /**
     * Rounds to the nearest line of the grid with the given offset and spacing.
     */
    static final double snapToGrid(double value, int offset, double spacing) {
        return snapToGridImpl(value, offset, spacing, null);
    }

    /**
     * Same grid, but a value off the grid goes to the next line above when roundUp is true and to
     * the line at or below it otherwise.
     */
    static final double snapToGridBiased(double value, int offset, double spacing, boolean roundUp) {
        return snapToGridImpl(value, offset, spacing, Boolean.valueOf(roundUp));
    }

    private static double snapToGridImpl(double value, int offset, double spacing, @Nullable Boolean roundUp) {
        double d3 = offset;
        double floor = Math.floor(0.5d + Math.floor((value - d3) / spacing) * spacing + d3);
        if (nearlyEqual(value, floor)) {
            return floor;
        }
        if (roundUp != null) {
            return roundUp.booleanValue() ? floor + spacing : floor;
        }
        return Math.abs(value - floor) < 0.5d * spacing ? floor : floor + spacing;
    }

    /**
     * Snaps to the nearest line, then moves one spacing up if below min and one down if above max,
     * and gives NaN if the result is still below min. Example with offset 0 and spacing 10: value
     * 12 with range 15..30 snaps to 10 and moves up to 20; with range 15..18 it goes 10, 20, back
     * to 10 and yields NaN.
     */
    static final double snapToGridRange(double value, int offset, double spacing, double min, double max) {
        double snapToGrid = snapToGrid(value, offset, spacing);
        if (snapToGrid < min) {
            snapToGrid += spacing;
        }
        if (snapToGrid > max) {
            snapToGrid -= spacing;
        }
        if (snapToGrid < min) {
            return Double.NaN;
        }
        return snapToGrid;
    }

    /**
     * true picks x, false picks y.
     */
    static final double coordinateOf(Point2D point2D, boolean xAxis) {
        return xAxis ? point2D.getX() : point2D.getY();
    }

    static final double coordinateOf(YPoint yPoint, boolean xAxis) {
        return xAxis ? yPoint.getX() : yPoint.getY();
    }

    /**
     * Unboxes each element, which must be a Number, in iteration order.
     */
    static final double[] toDoubleArray(Collection<Object> collection) {
        double[] dArr = new double[collection.size()];
        int i = 0;
        boolean halted = Scope.c();
        for (Object obj : collection) {
            if (halted) {
                return dArr;
            }
            dArr[i] = ((Number) obj).doubleValue();
            i++;
        }
        return dArr;
    }

    /**
     * Snaps each YPoint[] polyline of the list in place, feeds it to a new BusGraph and sweeps it.
     * Index 0 of the result holds the horizontal runs and index 1 the vertical ones, each run
     * reduced to a line between the centers of its end nodes and lengthened by margin at both ends
     * through expandedLine.
     */
    public static final List<Object>[] calculateCoveredSegments(List<Object> list, double margin) {
        BusGraph busGraph = new BusGraph();
        boolean halted = Scope.c();
        Iterator<Object> it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                busGraph.addPolyline(snapPoints((YPoint[]) it.next()));
                if (halted) {
                    break;
                }
                continue;
            }
            busGraph.sweep();
            break;
        }
        // The order of these flags fixes which run direction each result index holds.
        boolean[] zArr = {true, false};
        List<Object>[] lists = new List[zArr.length];
        for (int i = 0; i < zArr.length; i++) {
            List<Object> findPaths = busGraph.findPaths(zArr[i]);
            if (halted) {
                return lists;
            }
            lists[i] = new ArrayList<>(findPaths.size());
            for (Object obj : findPaths) {
                PathChain pathChain = (PathChain) obj;
                YPoint center = busGraph.graph().getCenter(pathChain.first());
                YPoint center2 = busGraph.graph().getCenter(pathChain.last());
                lists[i].add(expandedLine(center, center2, margin));
            }
        }
        return lists;
    }

    /**
     * Orders the pair by x when xAxis is true and by y otherwise; on a tie yPoint2 comes first.
     */
    static final YPoint[] orderedPoints(YPoint yPoint, YPoint yPoint2, boolean xAxis) {
        return coordinateOf(yPoint, xAxis) < coordinateOf(yPoint2, xAxis) ? new YPoint[]{yPoint, yPoint2} : new YPoint[]{yPoint2, yPoint};
    }

    /**
     * Wraps a data map so stored values read back inverted against the largest value written:
     * getDouble returns offset plus how far the stored value lies below that maximum, and NaN or
     * infinite stored values read as 0. Example with offset 1 after writing 10 and 4: the 10 reads
     * 1 and the 4 reads 7. The maximum grows with each write, so all writes must come before the
     * reads.
     */
    private static class OffsetEdgeMap implements IDataMap {
        /**
         * Largest finite value written so far; starts at the most negative finite double so the
         * first finite write sets it.
         */
        private double maxValue;
        private final IDataMap delegate;
        private final double offset;

        OffsetEdgeMap(IDataMap iDataMap, double offset) {
            this.delegate = iDataMap;
            this.offset = offset;
            this.maxValue = -1.7976931348623157E308d;
        }

        /**
         * Exposes the wrapped map so its owner can dispose it after use.
         */
        public IDataMap delegate() {
            return this.delegate;
        }

        /**
         * Only Double values are stored; any other value is ignored.
         */
        @Override
        public void set(Object obj, Object value) {
            if (value instanceof Double) {
                setDouble(obj, ((Number) value).doubleValue());
            }
        }

        @Override
        public void setDouble(Object obj, double value) {
            // The delegate receives the raw value, NaN included; only finite values can raise the
            // maximum.
            this.delegate.setDouble(obj, value);
            if (Double.isInfinite(value) || Double.isNaN(value)) {
                return;
            }
            if (value > this.maxValue) {
                this.maxValue = value;
            }
        }

        /**
         * Returns the transformed value, boxed; getDelegateValue gives the raw stored one.
         */
        @Override
        public Object get(Object obj) {
            return getDouble(obj);
        }

        @Override
        public double getDouble(Object obj) {
            double value = this.delegate.getDouble(obj);
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return 0.0d;
            }
            return this.offset + Math.max(this.maxValue - value, 0.0d);
        }

        public Object getDelegateValue(Object obj) {
            return this.delegate.get(obj);
        }

        public double getDelegateDouble(Object obj) {
            return this.delegate.getDouble(obj);
        }

        @Override
        public void setInt(Object obj, int value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setBool(Object obj, boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getInt(Object obj) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean getBool(Object obj) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Wraps a graph edge with exactly two path points as a straight segment for
     * IntersectionAlgorithm and keeps the crossing points reported for it.
     */
    private static class EdgeSpan implements IPlaneObject {
        private final Edge edge;
        private final bb segment;
        private final YRectangle boundingBox;
        /**
         * Crossing points recorded by CrossingHandler; being a set, a point reported twice is kept
         * once.
         */
        private final Set<Object> points;

        /**
         * Both path points are snapped, and any other point count throws IllegalArgumentException.
         * The points are sorted in YPoint's natural order before the segment and bounding box are
         * built from them.
         */
        EdgeSpan(Edge edge) {
            YPoint[] pathPoints = BusRouterSupport.snapPoints(((LayoutGraph) edge.getGraph()).getPath(edge).toArray());
            if (pathPoints.length != 2) {
                throw new IllegalArgumentException("Edge path length must be equal to 2.");
            }
            Arrays.sort(pathPoints);
            this.edge = edge;
            this.segment = new bb(pathPoints[0].x, pathPoints[0].y, pathPoints[1].x, pathPoints[1].y);
            this.boundingBox = new YRectangle(pathPoints[0].x, pathPoints[0].y, pathPoints[1].x - pathPoints[0].x, pathPoints[1].y - pathPoints[0].y);
            this.points = new HashSet<>();
        }

        @Override
        public YRectangle getBoundingBox() {
            return this.boundingBox;
        }

        bb segment() {
            return this.segment;
        }

        Edge edge() {
            return this.edge;
        }

        void addPoint(YPoint yPoint) {
            this.points.add(yPoint);
        }

        /**
         * Returns the crossing points plus the snapped path end points not already among them,
         * sorted. More than two entries means the edge is crossed away from its ends and has to be
         * split there.
         */
        YList collectPoints() {
            YList yList = new YList(this.points);
            YPoint[] pathPoints = BusRouterSupport.snapPoints(((LayoutGraph) this.edge.getGraph()).getPath(this.edge).toArray());
            if (!this.points.contains(pathPoints[0])) {
                yList.add(pathPoints[0]);
            }
            if (!this.points.contains(pathPoints[pathPoints.length - 1])) {
                yList.add(pathPoints[pathPoints.length - 1]);
            }
            Comparators.sort(yList);
            return yList;
        }
    }

    /**
     * One event on a horizontal or vertical sweep line. A segment adds START and END events on its
     * own line and POINT events for its two ends on the crossing lines through them, so segments
     * passing those ends get a vertex there.
     */
    private static class SweepEvent implements Comparable {
        static final int TYPE_START = 0;
        static final int TYPE_POINT = 1;
        static final int TYPE_END = 2;
        private final int type;
        private final YPoint point;
        private final YPoint secondPoint;
        private final boolean horizontal;
        private final boolean fixed;

        /**
         * POINT event with no second point, never fixed.
         */
        SweepEvent(YPoint yPoint, boolean horizontal) {
            this(yPoint, null, 1, horizontal, false);
        }

        SweepEvent(YPoint yPoint, YPoint yPoint2, int type, boolean horizontal, boolean fixed) {
            this.secondPoint = yPoint2;
            this.type = type;
            this.point = yPoint;
            this.horizontal = horizontal;
            this.fixed = fixed;
        }

        final int type() {
            return this.type;
        }

        /**
         * x for horizontal events, y for vertical ones.
         */
        private double coordinate() {
            return BusRouterSupport.coordinateOf(this.point, this.horizontal);
        }

        final YPoint point() {
            return this.point;
        }

        final boolean isHorizontal() {
            return this.horizontal;
        }

        public boolean isFixed() {
            return this.fixed;
        }

        /**
         * Orders by the coordinate along the line and, on ties, by type: START before POINT before
         * END. At a shared coordinate a segment therefore opens before an adjacent one closes, so
         * the open count in processEvents stays above zero and both become one run.
         */
        @Override
        public int compareTo(Object obj) {
            SweepEvent sweepEvent = (SweepEvent) obj;
            int compareDoubles = BusRouterSupport.compareDoubles(coordinate(), sweepEvent.coordinate());
            return compareDoubles == 0 ? Comparators.compare(type(), sweepEvent.type()) : compareDoubles;
        }

        @Override
        public String toString() {
            return "SweepEvent [" + typeName(this.type) + ", horizontal=" + this.horizontal + ", fixed=" + this.fixed + ", " + this.point + ']';
        }

        /**
         * Maps 0, 1 and 2 to START, POINT and END and anything else to NONE.
         */
        private static String typeName(int type) {
            return type != 0 ? type != 1 ? type != 2 ? "NONE" : "END" : "POINT" : "START";
        }
    }

    /**
     * Holds a layout graph of axis-parallel segments in which equal points share one node;
     * segments are queued as sweep events per line and turned into edges by sweep.
     */
    static class BusGraph {
        final LayoutGraph graph = new DefaultLayoutGraph();
        /**
         * Maps each YPoint passed to nodeFor to its node, so equal points share one node.
         */
        final Map<Object, Object> nodesByPoint;
        /**
         * Event lists per sweep line: horizontal lines keyed by exact y as a Double, vertical
         * lines by exact x. Each holds its own segments' START and END events and the POINT events
         * of crossing segments' ends; keys compare exactly, so y values differing slightly form
         * separate lines.
         */
        final Map<Object, Object> horizontalSweeps = new HashMap<>();
        final Map<Object, Object> verticalSweeps = new HashMap<>();
        /**
         * True for edges built while a fixed segment was open in processEvents; intersectEdges
         * passes a set flag on to the pieces of a split edge, and createWeights(true) gives
         * flagged edges NaN.
         */
        final IEdgeMap wayFlags;
        /**
         * Points whose nodes are exempt from merging in removeDegreeTwo, from pruning in
         * removeLowDegree and removeCycles, and from selection in findDanglingNode.
         */
        final Set<Object> breakPoints;

        BusGraph() {
            this.nodesByPoint = new HashMap<>();
            this.wayFlags = Maps.createHashedEdgeMap();
            this.breakPoints = new HashSet<>();
        }

        /**
         * Builds edges for every horizontal line, then every vertical line, then splits edges at
         * their crossings and finally merges straight-through degree-two nodes.
         */
        void sweep() {
            boolean halted = Scope.c();
            Iterator<Object> it = this.horizontalSweeps.values().iterator();
            while (true) {
                if (it.hasNext()) {
                    processEvents((List<Object>) it.next());
                    if (halted) {
                        break;
                    }
                    continue;
                }
                it = this.verticalSweeps.values().iterator();
                break;
            }
            while (it.hasNext()) {
                processEvents((List<Object>) it.next());
                if (halted) {
                    return;
                }
            }
            intersectEdges();
            removeDegreeTwo();
        }

        /**
         * Order matters: removeCycles needs the swept graph and its chains, removeIsolated drops
         * nodes left without edges, splitSingleEdge gives a one-edge graph a middle node of degree
         * two, removeLowDegree peels leaves that are not break points, and orientFrom then directs
         * edges away from the node found by findDanglingNode.
         */
        void route() {
            sweep();
            removeCycles();
            removeIsolated();
            splitSingleEdge();
            removeLowDegree();
            orientFrom(1, null);
        }

        LayoutGraph graph() {
            return this.graph;
        }

        /**
         * Registers a point whose node must survive the pruning steps; matching is by YPoint
         * equality with node centers, snapped in removeLowDegree and raw in removeDegreeTwo,
         * removeCycles and findDanglingNode.
         */
        void addBreakPoint(YPoint yPoint) {
            this.breakPoints.add(yPoint);
        }

        /**
         * Adds each consecutive pair as a segment; an empty or single-point array adds nothing.
         */
        void addPolyline(YPoint[] yPointArr) {
            boolean running = Scope.b();
            if (yPointArr.length < 1) {
                return;
            }
            YPoint yPoint = yPointArr[0];
            int i = 1;
            while (i < yPointArr.length) {
                addSegment(yPoint, yPointArr[i]);
                yPoint = yPointArr[i];
                i++;
                if (!running) {
                    return;
                }
            }
        }

        void addSegment(YPoint yPoint, YPoint yPoint2) {
            addSegment(yPoint, yPoint2, false);
        }

        /**
         * Ignores segments whose ends match within EPSILON and throws IllegalStateException for
         * diagonal ones. nearlyEqual (equal y) marks a horizontal segment: its START and END go to
         * its own line ordered by x, while its two POINT events are flagged vertical so they land
         * on the vertical lines through its ends.
         */
        void addSegment(YPoint yPoint, YPoint yPoint2, boolean fixed) {
            boolean nearlyEqual = BusRouterSupport.nearlyEqual(yPoint.getY(), yPoint2.getY());
            boolean nearlyEqual2 = BusRouterSupport.nearlyEqual(yPoint.getX(), yPoint2.getX());
            if (nearlyEqual && nearlyEqual2) {
                return;
            }
            if (!nearlyEqual && !nearlyEqual2) {
                throw new IllegalStateException("Segment is not orthogonal: " + yPoint + " " + yPoint2);
            }
            YPoint[] orderedPoints = BusRouterSupport.orderedPoints(yPoint, yPoint2, nearlyEqual);
            addEvent(new SweepEvent(orderedPoints[0], !nearlyEqual));
            addEvent(new SweepEvent(orderedPoints[1], !nearlyEqual));
            addEvent(new SweepEvent(orderedPoints[0], orderedPoints[1], 0, nearlyEqual, fixed));
            addEvent(new SweepEvent(orderedPoints[1], orderedPoints[0], 2, nearlyEqual, fixed));
        }

        /**
         * Keys the event by y for horizontal events and by x for vertical ones, creating the
         * line's list on first use.
         */
        private void addEvent(SweepEvent sweepEvent) {
            boolean halted = Scope.c();
            Double key = sweepEvent.isHorizontal() ? sweepEvent.point().getY() : sweepEvent.point().getX();
            if (sweepEvent.isHorizontal()) {
                if (!this.horizontalSweeps.containsKey(key)) {
                    this.horizontalSweeps.put(key, new YList());
                }
                if (!halted) {
                    ((List<Object>) this.horizontalSweeps.get(key)).add(sweepEvent);
                    return;
                }
            }
            if (!this.verticalSweeps.containsKey(key)) {
                this.verticalSweeps.put(key, new YList());
            }
            ((List<Object>) this.verticalSweeps.get(key)).add(sweepEvent);
        }

        /**
         * Horizontal chains first, then vertical ones.
         */
        private List<Object> collectPaths() {
            YList yList = new YList();
            yList.addAll(findPaths(true));
            yList.addAll(findPaths(false));
            return yList;
        }

        /**
         * Collects chains of edges running toward larger x (horizontal) or larger y (vertical).
         * Start nodes are taken in the sorted order of their centers; each node on an edge of a
         * found chain is marked and not used as a start again, and nodes without such an edge give
         * empty chains that are dropped. The temporary node map is disposed before returning.
         */
        List<Object> findPaths(boolean horizontal) {
            YList yList = new YList();
            boolean halted = Scope.c();
            INodeCursor nodeCursor = this.graph.getNodeCursor();
            while (nodeCursor.ok()) {
                yList.add(this.graph.getCenter(nodeCursor.node()));
                nodeCursor.next();
                if (halted) {
                    break;
                }
            }
            if (!halted) {
                Comparators.sort(yList);
            }
            YList yList2 = new YList();
            INodeMap createNodeMap = this.graph.createNodeMap();
            Iterator<Object> it = yList.iterator();
            while (it.hasNext()) {
                Node nodeFor = nodeFor((YPoint) it.next());
                if (halted) {
                    return yList2;
                }
                if (createNodeMap.getBool(nodeFor)) {
                    continue;
                }
                PathChain chainFrom = PathChain.chainFrom(this.graph, nodeFor, horizontal);
                if (chainFrom.edges().isEmpty()) {
                    continue;
                }
                yList2.add(chainFrom);
                IEdgeCursor edges = chainFrom.edges().edges();
                while (edges.ok()) {
                    createNodeMap.setBool(edges.edge().source(), true);
                    createNodeMap.setBool(edges.edge().target(), true);
                    edges.next();
                }
            }
            this.graph.disposeNodeMap(createNodeMap);
            return yList2;
        }

        /**
         * Creates one edge per step between consecutive distinct nodes of the point list, directed
         * in list order; consecutive points mapping to the same node add no edge. Example: A, A,
         * B, C gives A to B and B to C; fewer than two points give no edges.
         */
        private Edge[] createEdges(List<Object> list) {
            boolean halted = Scope.c();
            if (list.size() < 2) {
                return new Edge[0];
            }
            Node node = null;
            YList yList = new YList();
            Iterator<Object> it = list.iterator();
            while (it.hasNext()) {
                Node nodeFor = nodeFor((YPoint) it.next());
                if (node != null && !nodeFor.equals(node)) {
                    yList.add(this.graph.createEdge(node, nodeFor));
                }
                if (node == null || !nodeFor.equals(node)) {
                    node = nodeFor;
                }
                if (halted) {
                    break;
                }
            }
            return (Edge[]) yList.toArray(new Edge[yList.size()]);
        }

        /**
         * Returns the node for an equal point, creating a 10 by 10 node centered there on first
         * use.
         */
        private Node nodeFor(YPoint yPoint) {
            if (this.nodesByPoint.containsKey(yPoint)) {
                return (Node) this.nodesByPoint.get(yPoint);
            }
            Node createNode = this.graph.createNode();
            this.graph.setSize(createNode, 10.0d, 10.0d);
            this.graph.setCenter(createNode, yPoint.getX(), yPoint.getY());
            this.nodesByPoint.put(yPoint, createNode);
            return createNode;
        }

        /**
         * Sweeps one line: events are sorted, i counts open segments and i2 open fixed ones. While
         * a run is open, each new distinct point is collected with a flag telling whether a fixed
         * segment was open; when the count drops to zero the run becomes edges, each taking the
         * flag of its starting point. Example on y 0 with segments 0..10 and 5..20: the count goes
         * 1, 2, 1, 0, giving edges 0-5, 5-10 and 10-20.
         */
        private void processEvents(List<Object> list) {
            Comparators.sort(list);
            // number of open segments and of open fixed segments
            int i = 0;
            int i2 = 0;
            boolean running = Scope.b();
            YList yList = new YList();
            YList yList2 = new YList();
            Iterator<Object> it = list.iterator();
            // ends as the number of open segments; any leftover means unmatched start events
            int pending;
            while (true) {
                if (!it.hasNext()) {
                    pending = i;
                    break;
                }
                SweepEvent sweepEvent = (SweepEvent) it.next();
                pending = sweepEvent.type();
                if (!running) {
                    break;
                }
                switch (pending) {
                    case SweepEvent.TYPE_START:
                        if (sweepEvent.isFixed()) {
                            i2++;
                        }
                        // A START at the same point as the last collected one only merges its
                        // fixed state into that point's flag.
                        if (yList.isEmpty() || !sweepEvent.point().equals(yList.last())) {
                            yList.add(sweepEvent.point());
                            yList2.add(Boolean.valueOf(i2 > 0));
                        } else {
                            Boolean bool = (Boolean) yList2.last();
                            yList2.lastCell().setInfo(bool || i2 > 0);
                        }
                        i++;
                        break;
                    case SweepEvent.TYPE_END:
                        if (yList.isEmpty() || !sweepEvent.point().equals(yList.last())) {
                            yList.add(sweepEvent.point());
                            yList2.add(Boolean.valueOf(i2 > 0));
                        }
                        i--;
                        if (i == 0) {
                            Edge[] createEdges = createEdges(yList);
                            // One flag per point means one more flag than edges; the last flag
                            // belongs to the run's end point and is dropped before the flags are
                            // copied onto the edges in order.
                            if (yList2.size() != createEdges.length + 1) {
                                throw new IllegalStateException("Path list and way edge array size inconsistent.");
                            }
                            yList2.pop();
                            int i4 = 0;
                            ICursor cursor = yList2.cursor();
                            while (cursor.ok()) {
                                Boolean bool2 = (Boolean) cursor.current();
                                this.wayFlags.setBool(createEdges[i4++], bool2);
                                cursor.next();
                            }
                            yList.clear();
                            yList2.clear();
                        } else if (i < 0) {
                            throw new IllegalStateException("Event list contains too many end events.");
                        }
                        if (sweepEvent.isFixed()) {
                            i2--;
                        }
                        break;
                    // POINT events add a vertex only inside an open run; outside any segment they
                    // are ignored.
                    default:
                        if (!yList.isEmpty() && !sweepEvent.point().equals(yList.last())) {
                            yList.add(sweepEvent.point());
                            yList2.add(Boolean.valueOf(i2 > 0));
                        }
                        break;
                }
            }
            // After the loop pending holds the open count, so a positive value means starts
            // without matching ends.
            if (pending > 0) {
                throw new IllegalStateException("Event list contains too many start events.");
            }
        }

        /**
         * Wraps every current edge in an EdgeSpan, lets IntersectionAlgorithm report crossings
         * through CrossingHandler, then splits each edge with interior crossings into a chain
         * through its sorted points. New pieces inherit a set way flag, and the original edge is
         * moved onto the first piece's ends while that piece is removed, so the original edge
         * object lives on as the first piece.
         */
        private void intersectEdges() {
            YList yList = new YList();
            boolean halted = Scope.c();
            IEdgeCursor edgeCursor = this.graph.getEdgeCursor();
            while (true) {
                if (edgeCursor.ok()) {
                    yList.add(new EdgeSpan(edgeCursor.edge()));
                    edgeCursor.next();
                    if (halted) {
                        break;
                    }
                    continue;
                }
                IntersectionAlgorithm.intersect(yList, new CrossingHandler());
                break;
            }
            ICursor cursor = yList.cursor();
            while (cursor.ok()) {
                EdgeSpan edgeSpan = (EdgeSpan) cursor.current();
                YList collectPoints = edgeSpan.collectPoints();
                if (collectPoints.size() > 2) {
                    // the edge is split at its crossings
                    Edge[] createEdges = createEdges(collectPoints);
                    split:
                    {
                        if (this.wayFlags.getBool(edgeSpan.edge())) {
                            for (int i = 0; i < createEdges.length; i++) {
                                this.wayFlags.setBool(createEdges[i], true);
                                if (halted) {
                                    break split;
                                }
                            }
                        }
                        this.graph.changeEdge(edgeSpan.edge(), createEdges[0].source(), createEdges[0].target());
                    }
                    this.graph.removeEdge(createEdges[0]);
                }
                cursor.next();
                if (halted) {
                    break;
                }
            }
        }

        /**
         * Walks a copy of the node list because nodes are removed during the walk. A degree-two
         * node that is not a break point and lies on the line through its two neighbors is
         * bypassed: firstEdge is reattached from the node to lastEdge's far end, and lastEdge and
         * the node are removed, so A-B-C on one line becomes a single edge A-C. The node's point
         * is also dropped from nodesByPoint.
         */
        private void removeDegreeTwo() {
            boolean halted = Scope.c();
            INodeCursor cursor = new NodeList(this.graph.getNodeCursor()).nodes();
            while (cursor.ok()) {
                Node node = cursor.node();
                if (node.degree() == 2 && !this.breakPoints.contains(this.graph.getCenter(node))) {
                    EdgeList edgeList = new EdgeList(node.getEdgeCursor());
                    Edge firstEdge = edgeList.firstEdge();
                    Edge lastEdge = edgeList.lastEdge();
                    if (Geom.collinear(this.graph.getCenter(firstEdge.opposite(node)), this.graph.getCenter(lastEdge.opposite(node)), this.graph.getCenter(node))) {
                        if (firstEdge.source().equals(node)) {
                            this.graph.changeEdge(firstEdge, edgeList.lastEdge().opposite(node), firstEdge.target());
                            if (halted) {
                                this.graph.changeEdge(firstEdge, firstEdge.target(), edgeList.lastEdge().opposite(node));
                            }
                        } else {
                            this.graph.changeEdge(firstEdge, firstEdge.source(), edgeList.lastEdge().opposite(node));
                        }
                        this.graph.removeEdge(lastEdge);
                        this.graph.removeNode(node);
                        this.nodesByPoint.remove(BusRouterSupport.snapPoint(this.graph.getCenter(node)));
                    }
                }
                cursor.next();
                if (halted) {
                    break;
                }
            }
        }

        /**
         * Gathers the nodes of degree zero first and removes them afterwards, walking a copy of
         * the node list.
         */
        private void removeIsolated() {
            NodeList nodeList = new NodeList();
            boolean running = Scope.b();
            INodeCursor cursor = new NodeList(this.graph.getNodeCursor()).nodes();
            while (cursor.ok()) {
                int degree = cursor.node().degree();
                if (!running) {
                    if (degree != 0) {
                        this.graph.removeNode(cursor.node());
                    }
                    return;
                }
                if (degree == 0) {
                    nodeList.add(cursor.node());
                }
                cursor.next();
            }
            cursor = nodeList.nodes();
            while (cursor.ok()) {
                this.graph.removeNode(cursor.node());
                cursor.next();
                if (!running) {
                    return;
                }
            }
        }

        /**
         * Runs only when at most one edge remains; that edge is replaced by a new node at its
         * midpoint with an edge from it to each former end, so the graph has a node of degree two
         * for findDanglingNode.
         */
        private void splitSingleEdge() {
            if (this.graph.edgeCount() > 1) {
                return;
            }
            Edge firstEdge = this.graph.firstEdge();
            this.graph.removeEdge(firstEdge);
            Node createNode = this.graph.createNode();
            this.graph.setCenter(createNode, YPoint.midPoint(this.graph.getCenter(firstEdge.source()), this.graph.getCenter(firstEdge.target())));
            this.graph.createEdge(createNode, firstEdge.source());
            this.graph.createEdge(createNode, firstEdge.target());
        }

        /**
         * Peels leaves: non-break-point nodes are queued by degree, and while the smallest
         * priority is at most one that node is taken out and each neighbor still queued has its
         * priority lowered by one, so removing a leaf can expose the next. Nodes leave the graph
         * only afterwards. Example: in the path A-B-C with C a break point, A goes first, B then
         * drops to one and goes, and C stays.
         */
        private void removeLowDegree() {
            NodePriorityQueue nodePriorityQueue = new NodePriorityQueue(this.graph);
            boolean halted = Scope.c();
            INodeCursor nodeCursor = this.graph.getNodeCursor();
            while (nodeCursor.ok()) {
                Node node = nodeCursor.node();
                if (!this.breakPoints.contains(BusRouterSupport.snapPoint(this.graph.getCenter(node)))) {
                    nodePriorityQueue.add(node, node.degree());
                }
                nodeCursor.next();
                if (halted) {
                    break;
                }
            }
            NodeList nodeList = new NodeList();
            outer:
            while (!nodePriorityQueue.isEmpty() && nodePriorityQueue.getMinPriority() <= 1) {
                Node removeMin = nodePriorityQueue.removeMin();
                INodeCursor neighborCursor = removeMin.getNeighborCursor();
                while (neighborCursor.ok()) {
                    Node node2 = neighborCursor.node();
                    boolean contains = nodePriorityQueue.contains(node2);
                    if (halted) {
                        break outer;
                    }
                    if (contains) {
                        nodePriorityQueue.decreasePriority(node2, nodePriorityQueue.getPriority(node2) - 1);
                    }
                    neighborCursor.next();
                }
                nodeList.add(removeMin);
                if (halted) {
                    break;
                }
            }
            INodeCursor nodes = nodeList.nodes();
            while (nodes.ok()) {
                Node node3 = nodes.node();
                this.graph.removeNode(node3);
                nodes.next();
                if (halted) {
                    break;
                }
            }
        }

        /**
         * Gives each edge of every chain the chain's length, or NaN for way-flagged edges when
         * useWayFlags is set, through an OffsetEdgeMap with offset 1. Read back, the longest
         * chain's edges weigh 1, shorter chains weigh more and flagged edges weigh 0, so a minimum
         * spanning tree prefers flagged edges and long straight runs.
         */
        private OffsetEdgeMap createWeights(boolean useWayFlags) {
            OffsetEdgeMap offsetEdgeMap = new OffsetEdgeMap(this.graph.createEdgeMap(), 1.0d);
            List<Object> paths = collectPaths();
            boolean halted = Scope.c();
            Iterator<Object> it = paths.iterator();
            while (it.hasNext()) {
                PathChain pathChain = (PathChain) it.next();
                IEdgeCursor edges = pathChain.edges().edges();
                while (edges.ok()) {
                    if (halted) {
                        return offsetEdgeMap;
                    }
                    if (useWayFlags && this.wayFlags.getBool(edges.edge())) {
                        offsetEdgeMap.setDouble(edges.edge(), Double.NaN);
                    } else {
                        offsetEdgeMap.setDouble(edges.edge(), pathChain.length());
                    }
                    edges.next();
                }
                if (halted) {
                    return offsetEdgeMap;
                }
            }
            return offsetEdgeMap;
        }

        /**
         * Keeps a minimum spanning tree under createWeights(true) and prunes what is left
         * dangling. Example: a 10 by 4 rectangle has horizontal chains of weight 1 and vertical
         * chains of weight 7, so the tree keeps both long sides and one short side and drops the
         * other; its end nodes still have degree two and are not pruned.
         */
        private void removeCycles() {
            OffsetEdgeMap createWeights = createWeights(true);
            EdgeList minimum = SpanningTrees.minimum(this.graph, createWeights);
            IEdgeMap createEdgeMap = this.graph.createEdgeMap();
            boolean running = Scope.b();
            BusRouterSupport.markAll(createEdgeMap, minimum);
            EdgeList edgeList = new EdgeList();
            IEdgeCursor edgeCursor = this.graph.getEdgeCursor();
            boolean finished = false;
            boolean checked = false;
            while (edgeCursor.ok()) {
                finished = createEdgeMap.getBool(edgeCursor.edge());
                if (!running) {
                    checked = true;
                    break;
                }
                if (!finished) {
                    edgeList.add(edgeCursor.edge());
                }
                edgeCursor.next();
            }
            if (!checked) {
                finished = edgeList.isEmpty();
            }
            // removes the edges outside the spanning tree and the dangling edges left behind
            while (!finished) {
                // Each removal can leave an end node with a single edge; unless that node is a
                // break point, its remaining edge is queued too, so whole dangling branches
                // disappear.
                Edge edge = edgeList.popEdge();
                this.graph.removeEdge(edge);
                Node[] nodeArr = {edge.source(), edge.target()};
                if (!running) {
                    return;
                }
                for (Node node : nodeArr) {
                    if (node.degree() == 1 && !this.breakPoints.contains(this.graph.getCenter(node))) {
                        edgeList.addLast(node.firstInEdge() != null ? node.firstInEdge() : node.firstOutEdge());
                    }
                }
                finished = edgeList.isEmpty();
            }
            // Disposes the edge map created for the weights, reached through the wrapper's
            // delegate.
            this.graph.disposeEdgeMap((IEdgeMap) createWeights.delegate());
        }

        private void unsupported() {
            throw new UnsupportedOperationException();
        }

        /**
         * Depth-first from a start node, findDanglingNode when edge is null and the edge's target
         * otherwise: every incoming edge except the one arrived by is reversed, then the walk
         * recurses along each outgoing edge. In-edges are copied into an EdgeList first because
         * reversing changes the node's in-edge list. It keeps no visited marks and so relies on
         * the tree left by the earlier steps of route.
         */
        private void orientFrom(int depth, Edge edge) {
            boolean running = Scope.b();
            Node node = edge == null ? findDanglingNode() : edge.target();
            IEdgeCursor cursor = new EdgeList(node.getInEdgeCursor((Edge) null)).edges();
            while (cursor.ok()) {
                boolean isEdge = cursor.edge().equals(edge);
                if (!running) {
                    if (isEdge) {
                        orientFrom(depth + 1, cursor.edge());
                    }
                    return;
                }
                if (!isEdge) {
                    this.graph.reverseEdge(cursor.edge());
                }
                cursor.next();
            }
            IEdgeCursor outEdgeCursor = node.getOutEdgeCursor((Edge) null);
            while (outEdgeCursor.ok()) {
                orientFrom(depth + 1, outEdgeCursor.edge());
                outEdgeCursor.next();
                if (!running) {
                    return;
                }
            }
        }

        /**
         * Returns the last node in cursor order with degree above one that is not a break point,
         * or null when there is none.
         */
        private Node findDanglingNode() {
            Node node = null;
            boolean halted = Scope.c();
            INodeCursor nodeCursor = this.graph.getNodeCursor();
            while (nodeCursor.ok()) {
                Node current = nodeCursor.node();
                if (halted) {
                    return current;
                }
                if (current.degree() > 1 && !this.breakPoints.contains(this.graph.getCenter(current))) {
                    node = current;
                }
                nodeCursor.next();
            }
            return node;
        }

        /**
         * Called by IntersectionAlgorithm.intersect with pairs of EdgeSpans; computes their
         * intersection with ends included and records the point on both spans, so spans that only
         * touch also get the shared point, and collectPoints does not add an end point again when
         * it equals a recorded one.
         */
        private static final class CrossingHandler implements IntersectionAlgorithm.IIntersectionHandler {
            public CrossingHandler() {
            }

            @Override
            public final void checkIntersection(Object obj, Object obj2) {
                EdgeSpan edgeSpan = (EdgeSpan) obj;
                EdgeSpan edgeSpan2 = (EdgeSpan) obj2;
                Point2D segmentIntersection = BusRouterSupport.segmentIntersection(edgeSpan.segment(), edgeSpan2.segment(), true);
                if (segmentIntersection != null) {
                    YPoint yPoint = new YPoint(segmentIntersection.getX(), segmentIntersection.getY());
                    edgeSpan.addPoint(yPoint);
                    edgeSpan2.addPoint(yPoint);
                }
            }
        }
    }

    /**
     * A maximal run of edges leading from a start node toward larger x or y along one line, with
     * its end nodes and the straight distance between their centers; the empty chain has no ends
     * and length negative infinity.
     */
    static class PathChain {
        private final Node first;
        private final Node last;
        private final double length;
        private final EdgeList edges;

        /**
         * Follows nextEdge until none is left; each step moves to a strictly larger coordinate, so
         * the walk ends. Example: nodes at x 0, 5 and 12 on one horizontal line, started from x 0,
         * give two edges and length 12.
         */
        static final PathChain chainFrom(LayoutGraph layoutGraph, Node node, boolean horizontal) {
            EdgeList edgeList = new EdgeList();
            boolean running = Scope.b();
            Node node2 = node;
            Edge nextEdge = nextEdge(layoutGraph, node2, horizontal);
            while (nextEdge != null) {
                node2 = nextEdge.opposite(node2);
                edgeList.add(nextEdge);
                nextEdge = nextEdge(layoutGraph, node2, horizontal);
                if (!running) {
                    break;
                }
            }
            if (edgeList.isEmpty()) {
                return new PathChain();
            }
            return new PathChain(edgeList, node, node2, layoutGraph.getCenter(node).distanceTo(layoutGraph.getCenter(node2)));
        }

        /**
         * Returns the first incident edge, in either direction, whose other node shares the y (or
         * the x when not horizontal) within EPSILON and lies strictly further along; null when
         * none does.
         */
        private static Edge nextEdge(LayoutGraph layoutGraph, Node node, boolean horizontal) {
            YPoint center = layoutGraph.getCenter(node);
            boolean running = Scope.b();
            IEdgeCursor edgeCursor = node.getEdgeCursor();
            while (edgeCursor.ok()) {
                YPoint center2 = layoutGraph.getCenter(edgeCursor.edge().opposite(node));
                if (horizontal && BusRouterSupport.nearlyEqual(center.getY(), center2.getY()) && center.getX() < center2.getX()
                        || !horizontal && BusRouterSupport.nearlyEqual(center.getX(), center2.getX()) && center.getY() < center2.getY()) {
                    return edgeCursor.edge();
                }
                edgeCursor.next();
                if (!running) {
                    break;
                }
            }
            return null;
        }

        private PathChain() {
            this.edges = new EdgeList();
            this.first = null;
            this.last = null;
            this.length = Double.NEGATIVE_INFINITY;
        }

        private PathChain(EdgeList edgeList, Node first, Node last, double length) {
            this.edges = edgeList;
            this.first = first;
            this.last = last;
            this.length = length;
        }

        EdgeList edges() {
            return this.edges;
        }

        Node first() {
            return this.first;
        }

        Node last() {
            return this.last;
        }

        double length() {
            return this.length;
        }

        @Override
        public String toString() {
            return "[first=" + this.first + " last=" + this.last + " length=" + this.length + "]";
        }
    }

    /**
     * Set backed by a map from each element to its list cell, so removal needs no search; new
     * elements go to the front, so iteration runs from newest to oldest. Adding a present element
     * or removing an absent one does nothing.
     */
    private static class OrderedSet {
        final Map<Object, Object> cells = new HashMap<>();
        final YList list = new YList();

        OrderedSet() {
        }

        void clear() {
            this.cells.clear();
            this.list.clear();
        }

        void add(Object obj) {
            if (!this.cells.containsKey(obj)) {
                ListCell addFirst = this.list.addFirst(obj);
                this.cells.put(obj, addFirst);
            }
        }

        void remove(Object obj) {
            if (this.cells.containsKey(obj)) {
                ListCell listCell = (ListCell) this.cells.remove(obj);
                this.list.removeCell(listCell);
            }
        }

        Iterator iterator() {
            return this.list.iterator();
        }

        int size() {
            return this.cells.size();
        }
    }

    /**
     * All edges sharing one bus id, with their fixed and movable subsets, the nodes they touch and
     * the NodeGroup of each edge end.
     */
    static class Bus implements Comparable {
        private final LayoutGraph graph;
        private final Object id;
        /**
         * Sum of the truncated x plus y of each node location, used only to break ties in
         * compareTo.
         */
        private long centerSum;
        final EdgeList edges;
        final EdgeList fixedEdges;
        final EdgeList movableEdges;
        final NodeList nodes;
        /**
         * Per node a HashMap from group id to NodeGroup; a null entry means the node is not part
         * of the bus.
         */
        private final INodeMap nodeGroups;
        private final INodeMap portCandidates;
        /**
         * Edge to the NodeGroup at its source, and at its target below; containsEdge tests the
         * source map.
         */
        private final IEdgeMap sourceGroups;
        private final IEdgeMap targetGroups;
        /**
         * Every group in creation order.
         */
        private final YList groups;
        /**
         * Groups without a fixed edge end; a group leaves it when a fixed edge joins and comes
         * back on reset.
         */
        private final OrderedSet movableGroups;

        Bus(LayoutGraph layoutGraph, Object id) {
            this.graph = layoutGraph;
            this.id = id;
            this.centerSum = 0L;
            this.edges = new EdgeList();
            this.fixedEdges = new EdgeList();
            this.movableEdges = new EdgeList();
            this.nodes = new NodeList();
            this.nodeGroups = Maps.createHashedNodeMap();
            this.portCandidates = Maps.createHashedNodeMap();
            this.sourceGroups = Maps.createHashedEdgeMap();
            this.targetGroups = Maps.createHashedEdgeMap();
            this.movableGroups = new OrderedSet();
            this.groups = new YList();
        }

        /**
         * Throws IllegalArgumentException for an edge already in the bus, records it as fixed or
         * movable according to the descriptor, then attaches both ends to their groups.
         */
        void addEdge(Edge edge, BusDescriptor busDescriptor) {
            boolean running = Scope.b();
            if (containsEdge(edge)) {
                throw new IllegalArgumentException("Edge is already part of this bus: " + edge);
            }
            this.edges.add(edge);
            if (busDescriptor.isFixed()) {
                this.fixedEdges.add(edge);
                if (!running) {
                    this.movableEdges.add(edge);
                }
            } else {
                this.movableEdges.add(edge);
            }
            addEdgeEnd(edge, busDescriptor, true);
            addEdgeEnd(edge, busDescriptor, false);
        }

        /**
         * Finds or creates the group for this end's node and group id; new groups start movable. A
         * fixed descriptor makes the group non-movable and pins its point to the snapped absolute
         * port point, so the last fixed edge added decides the point. The edge is then recorded in
         * the end map and the group, and candidates are replaced by the collection from jb.b only
         * when it is non-empty.
         */
        private void addEdgeEnd(Edge edge, BusDescriptor busDescriptor, boolean atSource) {
            Node node = atSource ? edge.source() : edge.target();
            Object groupId = atSource ? busDescriptor.getSourceGroupId() : busDescriptor.getTargetGroupId();
            addNode(node);
            NodeGroup groupAt = groupAt(node, groupId);
            if (groupAt == null) {
                groupAt = new NodeGroup(node, groupId);
                ((Map) this.nodeGroups.get(node)).put(groupId, groupAt);
                this.groups.add(groupAt);
                this.movableGroups.add(groupAt);
            }
            if (busDescriptor.isFixed()) {
                this.movableGroups.remove(groupAt);
                groupAt.setPoint(BusRouterSupport.snapPoint(atSource ? this.graph.getSourcePointAbs(edge) : this.graph.getTargetPointAbs(edge)));
            }
            IEdgeMap iEdgeMap = atSource ? this.sourceGroups : this.targetGroups;
            iEdgeMap.set(edge, groupAt);
            groupAt.edges.add(edge);
            Collection candidates = jb.c(this.graph, edge, atSource);
            Collection selected = jb.b(this.graph, edge, candidates, atSource);
            if (selected == null || selected.isEmpty()) {
                return;
            }
            groupAt.candidates = selected;
        }

        /**
         * Throws IllegalArgumentException for a node outside the bus graph; repeated calls for the
         * same node do nothing. Example for centerSum: a node located at (12.7, 3.2) adds 12 plus
         * 3, so 15.
         */
        void addNode(Node node) {
            if (!this.graph.contains(node)) {
                throw new IllegalArgumentException("This graph does not contain the node " + node.toString());
            }
            if (containsNode(node)) {
                return;
            }
            this.nodes.add(node);
            this.nodeGroups.set(node, new HashMap<>());
            YPoint location = ((LayoutGraph) node.getGraph()).getLocation(node);
            this.centerSum += (long) location.getX() + (long) location.getY();
        }

        /**
         * Moves all fixed edges back to the movable list, clears every group's point and makes
         * each group movable again; edge-to-group assignments stay as they are.
         */
        void reset() {
            this.movableEdges.addAll(this.fixedEdges);
            boolean halted = Scope.c();
            this.fixedEdges.clear();
            ICursor cursor = this.groups.cursor();
            while (cursor.ok()) {
                NodeGroup nodeGroup = (NodeGroup) cursor.current();
                nodeGroup.setPoint(null);
                this.movableGroups.add(nodeGroup);
                cursor.next();
                if (halted) {
                    return;
                }
            }
        }

        void setPortCandidates(Node node, PortCandidateSet portCandidateSet) {
            this.portCandidates.set(node, portCandidateSet);
        }

        INodeMap portCandidates() {
            return this.portCandidates;
        }

        boolean containsEdge(Edge edge) {
            return this.sourceGroups.get(edge) != null;
        }

        boolean containsNode(Node node) {
            return this.nodeGroups.get(node) != null;
        }

        /**
         * The node must belong to the bus, since its group map is read without a null check.
         */
        Collection<Object> groupsOf(Node node) {
            return ((Map) this.nodeGroups.get(node)).values();
        }

        NodeGroup groupAt(Node node, Object groupId) {
            return (NodeGroup) ((Map) this.nodeGroups.get(node)).get(groupId);
        }

        NodeGroup sourceGroup(Edge edge) {
            return (NodeGroup) this.sourceGroups.get(edge);
        }

        NodeGroup targetGroup(Edge edge) {
            return (NodeGroup) this.targetGroups.get(edge);
        }

        Object id() {
            return this.id;
        }

        LayoutGraph graph() {
            return this.graph;
        }

        IEdgeCursor edgeCursor() {
            return this.edges.edges();
        }

        IEdgeCursor fixedEdgeCursor() {
            return this.fixedEdges.edges();
        }

        IEdgeCursor movableEdgeCursor() {
            return this.movableEdges.edges();
        }

        INodeCursor nodeCursor() {
            return this.nodes.nodes();
        }

        /**
         * Read-only views that reflect later changes to the bus.
         */
        Collection<Object> groups() {
            return Collections.unmodifiableCollection(this.groups);
        }

        Collection<Object> movableGroups() {
            return Collections.unmodifiableCollection(this.movableGroups.list);
        }

        /**
         * Buses with more nodes sort first; equal counts sort by ascending centerSum. Example: a
         * 5-node bus precedes a 3-node one, and with equal counts a centerSum of 100 precedes 250.
         */
        @Override
        public int compareTo(Object obj) {
            Bus other = (Bus) obj;
            int compare = Comparators.compare(other.nodes.size(), this.nodes.size());
            if (compare != 0) {
                return compare;
            }
            if (this.centerSum == other.centerSum) {
                return 0;
            }
            return this.centerSum < other.centerSum ? -1 : 1;
        }

        @Override
        public String toString() {
            return "[n=" + this.nodes.size() + " e=" + this.edges.size() + " movable=" + this.movableGroups.size() + "]";
        }
    }

    /**
     * Edge ends of one bus at a single node that share a group id, with an optional pinned point
     * and port candidates. byTarget and ordered both receive each edge passed to addEdge; ordered
     * also allows removing an entry through the cell addEdge returns.
     */
    static class NodeGroup {
        private final Node node;
        private final Object groupId;
        private final EdgeList byTarget;
        private final EdgeList ordered;
        /**
         * Every edge whose end belongs to this group, filled by Bus.addEdgeEnd and separate from
         * the lists filled by addEdge.
         */
        final EdgeList edges;
        Collection<Object> candidates;
        /**
         * Pinned location from a fixed edge, or null while the group is movable.
         */
        YPoint point;

        NodeGroup(Node node, Object groupId) {
            this.node = node;
            this.groupId = groupId;
            this.edges = new EdgeList();
            this.candidates = null;
            this.point = null;
            this.byTarget = new EdgeList();
            this.ordered = new EdgeList();
        }

        Object groupId() {
            return this.groupId;
        }

        Node node() {
            return this.node;
        }

        EdgeList edges() {
            return this.edges;
        }

        Collection<Object> candidates() {
            return this.candidates;
        }

        YPoint point() {
            return this.point;
        }

        void setPoint(YPoint yPoint) {
            this.point = yPoint;
        }

        IEdgeCursor byTargetCursor() {
            return this.byTarget.edges();
        }

        IEdgeCursor orderedCursor() {
            return this.ordered.edges();
        }

        EdgeList ordered() {
            return this.ordered;
        }

        Edge firstOrdered() {
            return this.ordered.firstEdge();
        }

        /**
         * Sorts both lists with the same comparator so their orders agree.
         */
        void sortBy(Comparator<Object> comparator) {
            this.byTarget.sort(comparator);
            this.ordered.sort(comparator);
        }

        ListCell addEdge(Edge edge) {
            this.byTarget.add(edge);
            return this.ordered.addLast(edge);
        }

        void removeCell(ListCell listCell) {
            this.ordered.removeCell(listCell);
        }

        /**
         * Compares the snapped absolute target point of each byTarget edge with that of the first
         * one; at least one edge must have been added through addEdge.
         */
        boolean allSameTarget() {
            LayoutGraph graph = (LayoutGraph) this.node.getGraph();
            boolean halted = Scope.c();
            YPoint snapPoint = BusRouterSupport.snapPoint(graph.getTargetPointAbs(this.byTarget.firstEdge()));
            IEdgeCursor cursor = this.byTarget.edges();
            while (cursor.ok()) {
                boolean equals = snapPoint.equals(BusRouterSupport.snapPoint(graph.getTargetPointAbs(cursor.edge())));
                if (halted) {
                    return equals;
                }
                if (!equals) {
                    return false;
                }
                cursor.next();
            }
            return true;
        }

        @Override
        public String toString() {
            return "[node=" + this.node + " id=" + this.groupId + "]";
        }
    }
}
