/*
 * Routes the edges of a laid-out graph after an optional core layout has run. applyLayout first
 * decides which edges are in scope. routeAllEdges then builds an edge layout context and routes
 * either all edges in one pass or each bus bundle in its own pass, every pass going through
 * routeEdgesWithPartition. That method partitions the graph area, searches paths for groups of
 * edges under time quotas, hands the found paths to channel routing, may reroute a few poor edges,
 * and then restores, simplifies and post-processes the paths. The path search, obstacle partition
 * and channel routing are created lazily and are dropped at the end of applyLayout unless
 * keepState was called.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILabelLayoutDpKey;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.ObjectDpKey;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LabelLayoutTranslator;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.RemoveCollinearBendsStage;
import com.syvoto.yfiles.layout.router.AutoScopeInfo;
import com.syvoto.yfiles.layout.router.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A layout stage that routes the edges of a graph using a path search on a partition of the graph area.
 */
public class EdgeRouter extends AbstractLayoutStage {
  /**
   * Tolerance below which a coordinate difference counts as zero. It is used to test axis
   * alignment, to skip coinciding points and to drop degenerate segments.
   */
  static final double EPSILON = 1e-06;
  /**
   * Looser tolerance of just over one unit. isOrthogonalEdgeLoose accepts segments that are off
   * axis by less than this, and isAlmostAligned picks differences between EPSILON and this value
   * so that storeOrthogonalPath can snap them.
   */
  static final double LOOSE_EPSILON = 1.000001;

  /**
   * Optional per-edge descriptor. getDataProviderLayoutDescriptor falls back to the default
   * descriptor when this provider is missing or returns null for an edge.
   */
  public static final EdgeDpKey<EdgeLayoutDescriptor> EDGE_LAYOUT_DESCRIPTOR_DPKEY =
          new EdgeDpKey<EdgeLayoutDescriptor>(EdgeLayoutDescriptor.class, EdgeRouter.class, "EdgeLayoutDescriptorDpKey");
  public static final EdgeDpKey<BusDescriptor> BUS_DESCRIPTOR_DPKEY = new EdgeDpKey<BusDescriptor>(BusDescriptor.class, EdgeRouter.class, "BusDescriptorDpKey");
  public static final ILabelLayoutDpKey<Double> LABEL_CROSSING_PENALTY_FACTOR_DPKEY =
          new ILabelLayoutDpKey<Double>(Double.class, EdgeRouter.class, "LabelCrossingPenaltyFactorDpKey");
  static final boolean ROUTING_FLAG_1 = false;
  static final boolean ROUTING_FLAG_2 = false;
  static final boolean ROUTING_FLAG_3 = false;
  static final boolean ROUTING_FLAG_4 = false;
  static final boolean ROUTING_FLAG_5 = false;
  /**
   * Key of a hashed data map that routeEdgesWithPartition registers empty at the start of each
   * pass and removes in its finally block. routeEdgeList reads lists of cell registrations from
   * it, keyed by each edge's path request, so it can release and restore obstacles.
   */
  static final ObjectDpKey<List<Object>> REGISTERED_EDGE_INFO_DPKEY =
          new ObjectDpKey<List<Object>>((Class<List<Object>>) (Class) List.class, EdgeRouter.class, "RegisteredEdgeInfoDpKey");
  /**
   * Key of the edge map that holds the {@link GroupedEdgeExtension.EdgeGroup} of each grouped edge
   * while the edges are routed.
   */
  static final EdgeDpKey<Object> EDGE_GROUP_DPKEY =
          new EdgeDpKey<Object>(Object.class, EdgeRouter.class, "EdgeGroupDpKey");
  /**
   * Lower bound for the per-edge time slice when a maximum duration is set. With a 1000 ms limit
   * and 50 routed edges the slice would be 20 ms, but it is raised to 100 ms.
   */
  private static final int MIN_ROUTING_MILLIS = 100;
  /**
   * isOrthogonalPolyline accepts these angles between consecutive segments, each within
   * ANGLE_TOLERANCE.
   */
  private static final double ANGLE_135 = 2.356194490192345;
  private static final double ANGLE_90 = 1.5707963267948966;
  private static final double ANGLE_180 = 3.141592653589793;
  private static final double ANGLE_360 = 6.283185307179586;
  /**
   * About 0.57 degrees either side of each accepted angle.
   */
  private static final double ANGLE_TOLERANCE = 0.01;
  /**
   * Set by keepState. While it is false, applyLayout drops the path search, obstacle partition and
   * channel routing in its finally block, so the next call creates new ones.
   */
  private boolean stateRetained;
  private GraphPartition graphPartition;
  private IObstaclePartition obstaclePartition;
  private PathSearch pathSearch;
  private ChannelBasedPathRouting channelRouting;
  /**
   * Built by routeAllEdges and set back to null in its finally block. While it is set,
   * getEdgeLayoutDescriptor asks the context instead of the data provider.
   */
  private x edgeLayoutContext;
  private EdgeLayoutDescriptor defaultEdgeLayoutDescriptor;
  private byte scopeValue;
  private Object affectedEdgesKey;
  private Object affectedNodesKey;
  private boolean nodeLabelConsidered;
  private boolean ignoreInnerNodeLabels;
  private boolean edgeLabelConsidered;
  private boolean integratedEdgeLabeling;
  private Grid grid;
  private boolean reroutingEnabled;
  /**
   * Long.MAX_VALUE means no limit. getRemainingTime and routeEdgesWithPartition test for exactly
   * this value to skip the time arithmetic.
   */
  private long maximumDuration = Long.MAX_VALUE;
  /**
   * Set at the start of routeAllEdges. getRemainingTime measures elapsed time from this value, so
   * all bus passes and the final pass share one time budget.
   */
  private long startTime;
  private AbortHandler abortHandler;
  /**
   * Default distance of 10. The octilinear stage in routeEdgesWithPartition is given half of this
   * value.
   */
  private double minimumNodeDistance = 10;
  private List<Object> partitionExtensions;
  private List<Object> pathSearchExtensions;
  private Comparator<Object> edgeComparator;
  /**
   * Copy of the caller's affected-edge marks, made once in applyLayout and read by isAffected.
   * Edges without a provider value stay false. The map is disposed before applyLayout returns.
   */
  private IEdgeMap affectedEdges;
  /**
   * Result of isAffected for each edge. It is passed to the edge layout context and used by
   * createLabelLayoutStage to find the labels of edges that are not routed.
   */
  private IEdgeMap affectedEdgeMap;
  /**
   * When set, applyLayout routes through the stage returned by createLabelLayoutStage instead of
   * routing directly, and routeEdgesWithPartition may integrate label placement.
   */
  boolean labelTranslationEnabled;
  /**
   * Set on the internal router of the integrated labeling, which routes the edges that are left
   * over while the labels are placed.
   */
  boolean integratedLabelingActive;
  // the routing scope information of the edges, see t(Edge)
  private IDataProvider segmentRouteInfos;

  /**
   * Uses no core layout, so applyLayout only routes.
   */
  public EdgeRouter() {
    this((ILayoutAlgorithm) null);
  }

  /**
   * Creates an instance of <code>EdgeRouter</code> with an initial core layout.
   * @param coreLayout Any layout algorithm being executed prior to the <code>EdgeRouter</code>.
   */
  public EdgeRouter(ILayoutAlgorithm coreLayout) {
    // By default the standard affected-node and affected-edge keys are used, together with one
    // fresh descriptor that applies to every edge that has none of its own.
    super(coreLayout);
    affectedEdgesKey = LayoutKeys.AFFECTED_EDGES_DPKEY;
    affectedNodesKey = LayoutKeys.AFFECTED_NODES_DPKEY;
    defaultEdgeLayoutDescriptor = new EdgeLayoutDescriptor();
  }

  public long getMaximumDuration() {
    return maximumDuration;
  }

  /**
   * Zero is accepted and leaves no time at all: getRemainingTime then returns 0 from the start.
   */
  public void setMaximumDuration(long maximumDuration) {
    if (maximumDuration < 0) {
      throw new IllegalArgumentException("Negative Maximum Duration");
    }
    this.maximumDuration = maximumDuration;
  }

  public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    return defaultEdgeLayoutDescriptor;
  }

  /**
   * During routing the edge layout context answers. Outside routing, the answer comes from the
   * data provider or the default descriptor. EdgeDescriptorProvider and simplifyEdgePaths both
   * read descriptors through this method.
   */
  protected EdgeLayoutDescriptor getEdgeLayoutDescriptor(Edge e) {
    if (edgeLayoutContext != null) {
      return edgeLayoutContext.i(e);
    }
    else {
      return getDataProviderLayoutDescriptor(e);
    }
  }

  /**
   * NeedsRoutingProvider calls this method directly, so it reads intermediate routing points from
   * the provider or the default even while the context is set.
   */
  private EdgeLayoutDescriptor getDataProviderLayoutDescriptor(Edge e) {
    // a descriptor registered for the edge replaces the default settings
    IDataProvider provider = e.getGraph().getDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    if (provider != null) {
      EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor) provider.get(e);
      if (descriptor != null) {
        return descriptor;
      }
    }
    return defaultEdgeLayoutDescriptor;
  }

  /**
   * Returns whether edge labels are placed together with the routing of the edges.
   */
  public boolean isIntegratedEdgeLabelingEnabled() {
    return integratedEdgeLabeling;
  }

  /**
   * Configures whether edge labels are placed together with the routing of the edges.
   */
  public void setIntegratedEdgeLabelingEnabled(boolean value) {
    this.integratedEdgeLabeling = value;
  }

  /**
   * Returns whether edges should be polylines.
   */
  @Deprecated
  public boolean isPolylineRoutingEnabled() {
    // Compares the byte values of the routing styles. Only the octilinear style reads as true;
    // every other style, not just orthogonal, reads as false.
    return (byte) getDefaultEdgeLayoutDescriptor().getRoutingStyle().value() == (byte) EdgeRoutingStyle.OCTILINEAR.value();
  }

  @Deprecated
  public void setPolylineRoutingEnabled(boolean polylineRoutingEnabled) {
    // The flag maps onto two styles only. True selects octilinear and false selects orthogonal,
    // replacing whatever style the default descriptor had before.
    if (polylineRoutingEnabled) {
      getDefaultEdgeLayoutDescriptor().setRoutingStyle(EdgeRoutingStyle.OCTILINEAR);
    } else {
      getDefaultEdgeLayoutDescriptor().setRoutingStyle(EdgeRoutingStyle.ORTHOGONAL);
    }
  }

  /**
   * Returns the preferred length of curve segments in polyline mode.
   */
  @Deprecated
  public double getPreferredPolylineSegmentLength() {
    return getDefaultEdgeLayoutDescriptor().getPreferredOctilinearSegmentLength();
  }

  @Deprecated
  public void setPreferredPolylineSegmentLength(double value) {
    getDefaultEdgeLayoutDescriptor().setPreferredOctilinearSegmentLength(value);
  }

  /**
   * Returns the maximum polyline segment ratio of the default edge layout descriptor.
   */
  @Deprecated
  public double getMaximumPolylineSegmentRatio() {
    return getDefaultEdgeLayoutDescriptor().getMaximumOctilinearSegmentRatio();
  }

  /**
   * Sets the maximum polyline segment ratio of the default edge layout descriptor.
   */
  @Deprecated
  public void setMaximumPolylineSegmentRatio(double value) {
    getDefaultEdgeLayoutDescriptor().setMaximumOctilinearSegmentRatio(value);
  }

  /**
   * Returns whether the algorithm reroutes some of the edges after the first routing pass.
   */
  public boolean isReroutingEnabled() {
    return reroutingEnabled;
  }

  /**
   * Configures whether the algorithm reroutes some of the edges after the first routing pass.
   *
   * @param value True to enable rerouting, false otherwise.
   */
  public void setReroutingEnabled(boolean value) {
    this.reroutingEnabled = value;
  }

  /**
   * Returns which parts of the graph should be taken into account.
   */
  @Nonnull
  public Scope getScope() {
    return Scope.fromOrdinal(scopeValue);
  }

  /**
   * Sets which parts of the graph should be taken into account.
   */
  public void setScope(@Nonnull Scope value) {
    // Only the three listed scopes are stored, as their byte values. Any other scope throws, so
    // after a successful call getScope returns one of these three.
    switch (value) {
      case ROUTE_ALL_EDGES:
      case ROUTE_AFFECTED_EDGES:
      case ROUTE_EDGES_AT_AFFECTED_NODES:
        scopeValue = (byte) value.value();
        break;
      default:
        throw new IllegalArgumentException("Not a valid scope: " + (byte) value.value());
    }
  }

  /**
   * Returns the key used to identify the data provider that marks the affected nodes.
   */
  public Object getAffectedNodesDpKey() {
    return affectedNodesKey;
  }

  /**
   * Sets the key used to identify the data provider that marks the affected nodes.
   */
  public void setAffectedNodesDpKey(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("The given data provider key is null.");
    }
    affectedNodesKey = value;
  }

  /**
   * Returns the key used to identify the data provider that marks the affected edges.
   */
  public Object getAffectedEdgesDpKey() {
    return affectedEdgesKey;
  }

  /**
   * Sets the key used to identify the data provider that marks the affected edges.
   */
  public void setAffectedEdgesDpKey(Object value) {
    // Null is rejected because applyLayout passes this key straight to getDataProvider.
    if (value == null) {
      throw new IllegalArgumentException("The given data provider key is null.");
    }
    affectedEdgesKey = value;
  }

  /**
   * Returns the comparator to be used for sorting edges during routing or null
   * if the algorithm should apply a default comparator.
   */
  public Comparator<Object> getEdgeComparator() {
    return edgeComparator;
  }

  /**
   * Sets the comparator to be used for sorting edges during routing or null
   * if the algorithm should apply a default comparator.
   */
  public void setEdgeComparator(Comparator<Object> value) {
    edgeComparator = value;
  }

  /**
   * Under ROUTE_ALL_EDGES every edge counts. Otherwise an edge counts only if it was marked true
   * in the map that applyLayout copied from the affected-edges provider.
   */
  protected boolean isAffected(Edge e, Graph g) {
    if (getScope() == Scope.ROUTE_ALL_EDGES) {
      return true;
    }
    return affectedEdges != null && affectedEdges.getBool(e);
  }

  /**
   * Checks whether all segments of the edge path are axis-parallel.
   * @param e the edge to check
   * @param graph the source graph
   */
  final static boolean isOrthogonalEdge(Edge e, LayoutGraph graph) {
    // A step fails only when it differs by more than EPSILON in both x and y. For example, (0,0)
    // to (5,0.0000005) passes and (0,0) to (5,3) fails. A path with a single point passes.
    YPointPath path = graph.getPath(e);
    YPoint lastPoint = null;
    for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
      YPoint currentPoint = pc.point();
      if (lastPoint != null && (Math.abs(lastPoint.x - currentPoint.x) > EPSILON)
              && (Math.abs(lastPoint.y - currentPoint.y) > EPSILON)) {
        return false;
      }
      lastPoint = currentPoint;
    }
    return true;
  }

  /**
   * Same test as isOrthogonalEdge but with LOOSE_EPSILON, so a 0.5 drift in y along a horizontal
   * run passes here and fails there. storeOrthogonalPath uses the pair of tests to find paths that
   * are almost, but not exactly, orthogonal.
   */
  final static boolean isOrthogonalEdgeLoose(Edge e, LayoutGraph graph) {
    YPointPath path = graph.getPath(e);
    YPoint lastPoint = null;
    for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
      YPoint currentPoint = pc.point();
      if (lastPoint != null && (Math.abs(lastPoint.x - currentPoint.x) > LOOSE_EPSILON)
              && (Math.abs(lastPoint.y - currentPoint.y) > LOOSE_EPSILON)) {
        return false;
      }
      lastPoint = currentPoint;
    }
    return true;
  }

  /**
   * True if the two points share an x or a y coordinate within EPSILON, that is, if the segment
   * between them is axis-parallel or empty.
   */
  private static boolean sharesAxis(YPoint p1, YPoint p2) {
    return Math.abs(p1.x - p2.x) < EPSILON || Math.abs(p1.y - p2.y) < EPSILON;
  }

  // Tests if p and q differ by slightly more than EPSILON but less than LOOSE_EPSILON in x or in y
  private static boolean isAlmostAligned(YPoint p, YPoint q) {
    return Math.abs(p.x - q.x) > EPSILON && Math.abs(p.x - q.x) < LOOSE_EPSILON
            || Math.abs(p.y - q.y) > EPSILON && Math.abs(p.y - q.y) < LOOSE_EPSILON;
  }

  /**
   * Obtains the angular distance between the input vectors.
   * @param vec1    an un-normalized vector.
   * @param vec2    an un-normalized vector
   * @return        the angle in radians in [0, PI]
   */
  private static double angleBetween(final YVector vec1, final YVector vec2) {
    // Reversing vec1 measures the angle at the shared corner, so a path that continues straight
    // yields 180 degrees. Results above 180 degrees are folded back, so 270 becomes 90.
    double angle = YVector.angle(vec2, new YVector(-vec1.getX(), -vec1.getY()));
    if (angle > ANGLE_180) {
      angle = ANGLE_360 - angle;
    }
    return angle;
  }

  /**
   * Returns true if the angle is about 90 degrees.
   * @param angle The angle in radians.
   */
  private static boolean isRightAngle(final double angle) {
    // Accepts the open interval from ANGLE_90 - 0.01 to ANGLE_90 + 0.01 radians.
    return angle - ANGLE_TOLERANCE < ANGLE_90 && angle + ANGLE_TOLERANCE > ANGLE_90;
  }

  /**
   * Returns true if the angle is about 135 degrees.
   * @param angle The angle in radians.
   */
  private static boolean isDiagonalAngle(final double angle) {
    return angle - ANGLE_TOLERANCE < ANGLE_135 && angle + ANGLE_TOLERANCE > ANGLE_135;
  }

  /**
   * Returns true if the angle is about 180 degrees.
   * @param angle The angle in radians.
   */
  private static boolean isStraightAngle(final double angle) {
    return angle - ANGLE_TOLERANCE < ANGLE_180 && angle + ANGLE_TOLERANCE > ANGLE_180;
  }

  /**
   * Returns true if the angle is about 360 or 0 degrees.
   * @param angle The angle in radians.
   */
  private static boolean isFullTurn(final double angle) {
    // Both ends of the circle count, so 0.005 radians and 2*PI - 0.005 radians both pass.
    return angle - ANGLE_TOLERANCE < ANGLE_360 && angle + ANGLE_TOLERANCE > ANGLE_360
            || angle - ANGLE_TOLERANCE < 0 && angle + ANGLE_TOLERANCE > 0;
  }

  /**
   * Determines if the given path consists only of non-empty axis-parallel segments whose orientation alternates
   * between horizontal and vertical.
   *
   * @param path the path to test
   */
  private static boolean isZigZagPath(YPointPath path) {
    // Fails at the first segment that is diagonal, has zero length, or runs in the same
    // orientation as its predecessor. A path without segments passes. For example,
    // (0,0),(10,0),(10,5),(20,5) passes, while (0,0),(10,0),(20,0) fails. simplifyEdgePaths hides
    // such paths from bend removal.
    boolean ok = true;
    LineSegment last = null;
    for (ILineSegmentCursor lsc = path.lineSegments(); lsc.ok(); lsc.next()) {
      LineSegment segment = lsc.lineSegment();
      if (!isAxisAligned(segment) || segment.getDeltaX() == 0 && segment.getDeltaY() == 0) {
        ok = false;
        break;
      }
      if (last != null
              && !(isHorizontalSegment(last) && isVerticalSegment(segment))
              && !(isVerticalSegment(last) && isHorizontalSegment(segment))) {
        ok = false;
        break;
      }
      last = segment;
    }
    return ok;
  }

  /**
   * Determines if all points of the given path lie on one straight axis-parallel line and at least one point
   * lies outside the range spanned by the first and the last point.
   *
   * @param path the path to test
   */
  private static boolean isCollinearWithOvershoot(YPointPath path) {
    // Also false for an empty path.
    if (path.length() == 0) {
      return false;
    }
    // The orientation is taken from the first segment only. Every point must then match the first
    // point's x (vertical case) or y (horizontal case) within EPSILON.
    boolean vertical = isVerticalSegment(path.getLineSegment(0));
    YPoint first = path.getFirst();
    for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
      YPoint point = pc.point();
      if (vertical) {
        if (Math.abs(point.getX() - first.getX()) > EPSILON) {
          return false;
        }
      } else if (Math.abs(point.getY() - first.getY()) > EPSILON) {
        return false;
      }
    }
    // Example: the horizontal path (0,0),(20,0),(10,0) spans 0 to 10 between its ends, but its
    // middle point at x=20 lies outside that range, so the result is true.
    if (vertical) {
      double yMin = Math.min(path.getFirst().y, path.getLast().y);
      double yMax = Math.max(path.getFirst().y, path.getLast().y);
      for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
        YPoint point = pc.point();
        if (point.y + EPSILON < yMin || point.y - EPSILON > yMax) {
          return true;
        }
      }
    } else {
      double xMin = Math.min(path.getFirst().x, path.getLast().x);
      double xMax = Math.max(path.getFirst().x, path.getLast().x);
      for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
        YPoint point = pc.point();
        if (point.x + EPSILON < xMin || point.x - EPSILON > xMax) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Determines the points of the given edge path, skipping points that nearly coincide with their predecessor.
   *
   * @param e the edge
   * @param graph the underlying graph
   * @return an array of points
   */
  final static YPoint[] getDistinctPoints(Edge e, LayoutGraph graph) {
    // A point is dropped when it lies within EPSILON of the point just before it in the path, even
    // if that point was dropped itself. So for x positions 0, 0.0000006 and 0.0000012 both later
    // points are dropped, although the last one is 0.0000012 away from the first.
    List<YPoint> list = new ArrayList<YPoint>();
    YPoint lastPoint = null;
    for (IPointCursor pc = graph.getPath(e).points(); pc.ok(); pc.next()) {
      YPoint currentPoint = pc.point();
      if (lastPoint == null || YPoint.distance(lastPoint, currentPoint) > EPSILON) {
        list.add(currentPoint);
      }
      lastPoint = currentPoint;
    }
    return list.toArray(new YPoint[list.size()]);
  }

  // Checks whether the edge path consists of axis-parallel and 45 degree segments
  final static boolean hasOrthogonalShape(Edge e, LayoutGraph graph) {
    // Diagonal-to-diagonal turns are allowed here because false is passed.
    return isOrthogonalPolyline(getDistinctPoints(e, graph), false);
  }

  /**
   * Fewer than two distinct points never count as orthogonal. The first and last segments must be
   * axis-parallel, while inner segments may also be 45-degree diagonals.
   */
  final static boolean isOrthogonalPolyline(final YPoint[] points, final boolean forbidDiagonalTurns) {
    if (points.length < 2) {
      return false;
    }
    // the first and the last segment have to be axis-parallel
    if (!sharesAxis(points[0], points[1])) {
      return false;
    }
    if (!sharesAxis(points[points.length - 2], points[points.length - 1])) {
      return false;
    }
    // lastSegment starts as the first segment, which has just been checked to be axis-parallel.
    // Each later non-empty segment is compared with the last non-empty one.
    YVector lastSegment = new YVector(points[1], points[0]);
    boolean lastSegmentWasAxisAligned = true;
    for (int i = 1; i < points.length - 1; i++) {
      double dx = Math.abs(points[i].getX() - points[i + 1].getX());
      double dy = Math.abs(points[i].getY() - points[i + 1].getY());
      // Uses a fixed 0.01 tolerance rather than EPSILON, so small drift in the inner points is
      // tolerated.
      boolean axisAligned = dx < 0.01 || dy < 0.01;
      // segments that are (almost) empty are skipped
      if (dx > 0.01 || dy > 0.01) {
        // non axis-parallel segments have to be diagonal
        if (!axisAligned && Math.abs(dx - dy) > 0.01) {
          return false;
        }
        YVector currSegment = new YVector(points[i + 1], points[i]);

        // the angle between 2 segments must be 90, 135, 180 or 360 degrees
        double angle = angleBetween(lastSegment, currSegment);
        if (!isRightAngle(angle) && !isDiagonalAngle(angle) && !isStraightAngle(angle) && !isFullTurn(angle)) {
          return false;
        }
        // With forbidDiagonalTurns set, two consecutive diagonals must continue straight. A
        // diagonal followed by another diagonal at 90 degrees fails.
        if (forbidDiagonalTurns && !lastSegmentWasAxisAligned && !axisAligned && !isStraightAngle(angle)) {
          return false;
        }
        lastSegment = currSegment;
      }
      // This flag is also updated for skipped empty segments, which count as axis-aligned. So a
      // diagonal, then an empty segment, then another diagonal is not caught by the diagonal-turn
      // test.
      lastSegmentWasAxisAligned = axisAligned;
    }
    return true;
  }

  /**
   * Whether the segment takes room that other paths have to avoid: it is longer than
   * {@link #EPSILON}.
   */
  final static boolean isObstacleSegment(LineSegment segment) {
    return segment.length() > EPSILON;
  }

  /**
   * Whether the end points of the segment differ in y by less than {@link #EPSILON}.
   */
  final static boolean isHorizontal(LineSegment segment) {
    return Math.abs(segment.getFirstEndPoint().getY() - segment.getSecondEndPoint().getY()) < EPSILON;
  }

  /**
   * Whether the end points of the segment differ in x by less than {@link #EPSILON}.
   */
  final static boolean isVertical(LineSegment segment) {
    return Math.abs(segment.getFirstEndPoint().getX() - segment.getSecondEndPoint().getX()) < EPSILON;
  }

  /**
   * Returns the point that replaces <code>target</code> so that the segment from
   * <code>source</code> becomes axis-parallel. The segment keeps its longer extent: it becomes
   * horizontal if it is at least as wide as high, vertical otherwise.
   */
  final static YPoint createOrthogonalPoint(YPoint source, YPoint target) {
    // Example: with source (0,0), target (10,4) gives (10,0) and target (3,8) gives (0,8). A tie
    // such as (5,5) becomes horizontal and gives (5,0).
    if (Math.abs(target.getX() - source.getX()) >= Math.abs(target.getY() - source.getY())) {
      return new YPoint(target.getX(), source.getY());
    }
    return new YPoint(source.getX(), target.getY());
  }

  /**
   * Whether a segment of the given slope rises from left to right in a coordinate system whose y
   * grows downwards, that is, whether the slope is positive.
   */
  final static boolean hasPositiveSlope(double slope) {
    return slope > 0;
  }

  // Tests whether -1.000001 < d < -0.999999
  final static boolean isNearNegativeOne(double d) {
    return -1.000001 < d && d < -0.999999;
  }

  /**
   * Keeps the segments longer than EPSILON together with the dirs entry at the same position, then
   * rewrites dirs in place so the caller's list stays parallel to the returned array. Null or
   * empty segs returns an empty array and leaves dirs as it is. If dirs is shorter than segs,
   * later kept segments get no entry.
   */
  private static LineSegment[] filterDegenerateSegments(List<Object> segs, List<Object> dirs) {
    if (segs == null || segs.size() == 0) {
      return new LineSegment[0];
    } else {
      ArrayList<Object> non = new ArrayList<Object>();
      ArrayList<Object> dir = new ArrayList<Object>(dirs.size());
      Iterator<Object> jobs = dirs.iterator();
      for (Object o : segs) {
        LineSegment seg = (LineSegment) o;
        if (seg.length() > EPSILON) {
          non.add(seg);
          if (jobs.hasNext()) {
            dir.add(jobs.next());
          }
        } else if (jobs.hasNext()) {
          jobs.next();
        }
      }
      dirs.clear();
      dirs.addAll(dir);
      return (LineSegment[]) non.toArray(new LineSegment[non.size()]);
    }
  }

  /**
   * Drops only exact repeats of the immediately preceding point, compared with equals. Null and
   * paths of at most one point are returned as given; any other path yields a new YPointPath.
   */
  private static YPointPath removeDuplicatePoints(YPointPath points) {
    if (points == null || points.length() <= 1) {
      return points;
    } else {
      YPoint preceding = null;
      List<Object> arrayList = new ArrayList<Object>(points.length());
      for (IPointCursor pc = points.points(); pc.ok(); pc.next()) {
        YPoint current = pc.point();
        if (preceding == null || !preceding.equals(current)) {
          arrayList.add(current);
        }
        preceding = current;
      }
      return new YPointPath(arrayList);
    }
  }

  /**
   * Same segments as createRoutingSegments, with the per-segment values thrown away.
   */
  final static LineSegment[] getRoutingSegments(Edge e, LayoutGraph graph) {
    return createRoutingSegments(e, graph, new ArrayList<Object>());
  }

  /**
   * Determines orthogonal routing segments that approximate the path of the given edge.
   *
   * @param e the edge
   * @param graph the underlying graph
   * @param dirs receives a length value for each created segment
   * @return an array of routing segments
   */
  final static LineSegment[] createRoutingSegments(Edge e, LayoutGraph graph, List<Object> dirs) {
    // Walks the path and keeps the end of the current run (lastEndPoint) and its orientation
    // (lastSeg). A segment in the same orientation only extends the run. A segment that turns
    // closes the run at a corner aligned with the segment's start. A diagonal is replaced by a run
    // toward its end point, or toward a point set back by half its delta. The final run ends at
    // the path's last point. A single-segment path is returned as that one segment, even if
    // diagonal, with no entry in dirs.
    List<Object> result = new ArrayList<Object>();
    // whether the current routing direction is vertical
    boolean lastSeg = false;
    YPoint lastEndPoint = null;
    LineSegment unadjusted = null;
    LineSegment[] lineSegments = getPathSegments(e, graph);
    if (lineSegments.length == 0) {
      return lineSegments;
    }
    // The first segment only seeds the run: its start becomes lastEndPoint and its orientation
    // becomes lastSeg.
    for (int i = 0; i < lineSegments.length; i++) {
      unadjusted = lineSegments[i];
      if (lastEndPoint == null) {
        lastEndPoint = unadjusted.getFirstEndPoint();
        lastSeg = isVerticalSegment(unadjusted);
        continue;
      }

      // the segment changes the direction: add a segment up to its start
      if (isVerticalSegment(unadjusted) && !lastSeg || isHorizontalSegment(unadjusted) && lastSeg) {
        // Example: for path (0,0),(10,0),(10,10) the second segment turns. The corner is (10,0),
        // the value stored is the y offset 0 between the run and that segment's start, and the run
        // (0,0)-(10,0) is emitted.
        YPoint cornerPoint;
        if (lastSeg) {
          cornerPoint = new YPoint(lastEndPoint.getX(), unadjusted.getFirstEndPoint().getY());
          dirs.add(Double.valueOf(Math.abs(lastEndPoint.getX() - unadjusted.getFirstEndPoint().getX())));
        } else {
          cornerPoint = new YPoint(unadjusted.getFirstEndPoint().getX(), lastEndPoint.getY());
          dirs.add(Double.valueOf(Math.abs(lastEndPoint.getY() - unadjusted.getFirstEndPoint().getY())));
        }
        result.add(new LineSegment(lastEndPoint, cornerPoint));
        lastEndPoint = cornerPoint;
        lastSeg = !lastSeg;
        continue;
      }

      // An axis-parallel segment in the current orientation adds nothing; the run is emitted only
      // at the next turn or at the end.
      if (isAxisAligned(unadjusted)) {
        continue;
      }

      // a diagonal segment is replaced by an orthogonal one
      LineSegment next;
      // If the next segment turns away from the current orientation, the run goes all the way to
      // the diagonal's end. Otherwise it stops half the diagonal's delta short, and the stored
      // value is halved to match.
      if (i + 1 < lineSegments.length) {
        next = lineSegments[i + 1];
      } else {
        next = null;
      }
      boolean successor = next != null && isVerticalSegment(next) != lastSeg;
      YPoint currSegPoint = unadjusted.getSecondEndPoint();

      YPoint secondPoint;
      if (successor) {
        secondPoint = lastSeg
                ? new YPoint(lastEndPoint.getX(), currSegPoint.getY())
                : new YPoint(currSegPoint.getX(), lastEndPoint.getY());
      } else {
        secondPoint = lastSeg
                ? new YPoint(lastEndPoint.getX(), currSegPoint.getY() - unadjusted.getDeltaY() / 2.0)
                : new YPoint(currSegPoint.getX() - unadjusted.getDeltaX() / 2.0, lastEndPoint.getY());
      }
      result.add(new LineSegment(lastEndPoint, secondPoint));

      double val = Math.abs(unadjusted.getFirstEndPoint().getX() - currSegPoint.getX());
      if (!successor) {
        val /= 2.0;
      }
      dirs.add(Double.valueOf(val));

      lastEndPoint = secondPoint;
      lastSeg = !lastSeg;
    }
    // unadjusted still holds the last path segment, so the result always ends at the path's last
    // point.
    result.add(new LineSegment(lastEndPoint, unadjusted.getSecondEndPoint()));
    return filterDegenerateSegments(result, dirs);
  }

  /**
   * Returns an array of line segments that represent the path of the given edge.
   *
   * @return an array of line segments
   */
  final static LineSegment[] getPathSegments(Edge e, LayoutGraph graph) {
    // Duplicate points are removed first, so repeated points never produce zero-length segments. A
    // path with at most one point gives an empty array.
    YPointPath path = removeDuplicatePoints(graph.getPath(e));
    LineSegment[] res;
    if (path.length() <= 1) {
      return new LineSegment[0];
    }
    int cnt = 0;
    ILineSegmentCursor lsc = path.lineSegments();
    res = new LineSegment[lsc.size()];
    while (lsc.ok()) {
      res[cnt++] = lsc.lineSegment();
      lsc.next();
    }
    return res;
  }

  /**
   * Returns whether node labels are considered during routing.
   */
  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsidered;
  }

  /**
   * Sets whether node labels are considered during routing.
   */
  public void setNodeLabelConsiderationEnabled(boolean value) {
    nodeLabelConsidered = value;
  }

  /**
   * Returns whether inner node labels are ignored.
   */
  public boolean isIgnoringInnerNodeLabelsEnabled() {
    return ignoreInnerNodeLabels;
  }

  /**
   * Configures whether inner node labels are ignored.
   * @param ignoreInnerNodeLabels Whether to ignore inner node labels.
   */
  public void setIgnoringInnerNodeLabelsEnabled(boolean ignoreInnerNodeLabels) {
    this.ignoreInnerNodeLabels = ignoreInnerNodeLabels;
  }

  /**
   * Returns whether edge labels are considered during routing.
   */
  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsidered;
  }

  /**
   * Sets whether edge labels are considered during routing.
   */
  public void setEdgeLabelConsiderationEnabled(boolean consider) {
    edgeLabelConsidered = consider;
  }

  /**
   * Returns the grid used by the routing.
   */
  public Grid getGrid() {
    return grid;
  }

  /**
   * Sets the grid used by the routing.
   */
  public void setGrid(Grid newGrid) {
    this.grid = newGrid;
  }

  /**
   * Gets the minimum distance edges should keep to nodes.
   */
  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeDistance;
  }

  /**
   * Sets the minimum distance edges should keep to nodes.
   *
   * @param minNodeDistance the minimum node to edge distance, must not be negative.
   */
  public void setMinimumNodeToEdgeDistance(double minNodeDistance) {
    if (minNodeDistance < 0) {
      throw new IllegalArgumentException("Negative minimum node-to-edge distance: " + minNodeDistance);
    }
    this.minimumNodeDistance = minNodeDistance;
  }

  /**
   * Called once per routing pass, so each pass gets a new partition built over the obstacle
   * partition, which is shared between passes.
   */
  protected GraphPartition createGraphPartition(IObstaclePartition obsTracker) {
    return new GraphPartition(obsTracker);
  }

  /**
   * Each registered extension is added as a dynamic decomposition listener. cleanUpGraphPartition
   * removes the same list again, so the list must not change between the two calls.
   */
  protected void configureGraphPartition(GraphPartition partition) {
    for (Object o: this.getRegisteredPartitionExtensions()) {
      IGraphPartitionExtension ext = (IGraphPartitionExtension) o;
      partition.addDynamicDecompositionListener(ext);
    }
  }

  /**
   * Clears and nulls the graphPartition field, not only the given argument. getPartition returns
   * null after this until the next pass creates a new partition.
   */
  protected void cleanUpGraphPartition(GraphPartition partition) {
    for (Object o: this.getRegisteredPartitionExtensions()) {
      IGraphPartitionExtension ext = (IGraphPartitionExtension) o;
      ext.cleanUp();
      partition.removeDynamicDecompositionListener(ext);
    }
    graphPartition.clear();
    graphPartition = null;
  }

  /**
   * Built lazily on the first call with seven default extensions. The live list is returned, so a
   * caller can add or remove extensions before routing.
   */
  public List<Object> getRegisteredPartitionExtensions() {
    if (partitionExtensions == null) {
      partitionExtensions = new ArrayList<Object>();
      partitionExtensions.add(new nb());
      partitionExtensions.add(new mc());
      partitionExtensions.add(new gc());
      partitionExtensions.add(new p());
      partitionExtensions.add(new e());
      partitionExtensions.add(new ab());
      partitionExtensions.add(new rb());
    }
    return partitionExtensions;
  }

  /**
   * Creates a path search.
   *
   * @return a path search
   */
  protected PathSearch createPathSearch() {
      return new PathSearch();
  }

  /**
   * Adds every registered extension to the given search in list order.
   */
  protected void configurePathSearch(PathSearch pathSearch) {
    for (Object o: this.getRegisteredPathSearchExtensions()) {
      PathSearchExtension ext = (PathSearchExtension) o;
      pathSearch.addPathSearchExtension(ext);
    }
  }

  /**
   * Returns a mutable list of registered path search extensions.
   */
  public List<Object> getRegisteredPathSearchExtensions() {
    // Built lazily on the first call and returned live. configurePathSearch hands the extensions
    // to the search in this list order.
    if (pathSearchExtensions == null) {
      pathSearchExtensions = new ArrayList<Object>();
      pathSearchExtensions.add(new BusPathSearchExtension());
      pathSearchExtensions.add(new GroupContentPathSearchExtension());
      pathSearchExtensions.add(new pb());
      pathSearchExtensions.add(new fb());
      pathSearchExtensions.add(new cc());
      pathSearchExtensions.add(new mb());
      pathSearchExtensions.add(new nc());
      pathSearchExtensions.add(new ac());
      pathSearchExtensions.add(new ib());
      pathSearchExtensions.add(new o());
      pathSearchExtensions.add(new eb());
      // this extension is shared with the wrapping extension created next and registered again later
      hb sharedExtension = new hb();
      pathSearchExtensions.add(new gb(sharedExtension));
      pathSearchExtensions.add(new jb());
      pathSearchExtensions.add(new l());
      pathSearchExtensions.add(new kb());
      pathSearchExtensions.add(new xb());
      pathSearchExtensions.add(new lb());
      pathSearchExtensions.add(new tb());
      pathSearchExtensions.add(new ub());
      pathSearchExtensions.add(new vb());
      pathSearchExtensions.add(new zb());
      pathSearchExtensions.add(new cb());
      // The shared instance wrapped above is also registered here by itself.
      pathSearchExtensions.add(sharedExtension);
      pathSearchExtensions.add(new y());
      pathSearchExtensions.add(new bc());
    }

    return pathSearchExtensions;
  }

  protected ChannelBasedPathRouting createPathRouting() {
      return new ChannelBasedPathRouting();
  }

  protected DynamicObstacleDecomposition createObstacleDecomposition() {
    return new DynamicObstacleDecomposition();
  }

  protected PathSearchContext createPathSearchContext(PathSearch pathSearch, PathSearchConfiguration configuration) {
    return new PathSearchContext(pathSearch, configuration);
  }

  /**
   * The preliminary run and the main run each get their own configuration, built on their own
   * grouping support.
   */
  protected PathSearchConfiguration createConfiguration(LayoutGraph graph, GroupingSupport support) {
    return new PathSearchConfiguration(graph, support, this);
  }

  /**
   * Splits the cursor's edges into lists that the path search handles together. isDirtyPass takes
   * every edge; otherwise only edges accepted by context.f are taken. When context.h() is false,
   * each edge forms its own list, in cursor order.
   */
  private List<Object> collectEdgeGroups(IEdgeCursor edgeCursor, x context, boolean isDirtyPass) {
    YList result = new YList();

    if (context.h()) {
      HashMap<Object, EdgeList> configurationsMap = new HashMap<Object, EdgeList>();
      YList edgeLists = new YList();
      for (Object o1 : context.e()) {
        ec pec = (ec) o1;
        EdgeList edgeList = new EdgeList();
        configurationsMap.put(pec, edgeList);
        if (pec.g()) {
          Edge edge = pec.f();
          if (context.f(edge)) {
            edgeLists.add(new EdgeList(edge));
          }
        }
      }

      // Edges without an ec entry become single lists. Member edges other than the entry's own f()
      // edge join that entry's list. The entry's own edge is never added in this loop.
      while (edgeCursor.ok()) {
        Edge edge = edgeCursor.edge();
        if (isDirtyPass || context.f(edge)) {
          ec configuration = context.d(edge);
          if (configuration == null) {
            result.add(new EdgeList(edge));
          } else if (configuration.f() != edge) {
            EdgeList edgeList = configurationsMap.get(configuration);
            edgeList.add(edge);
          }
        }
        edgeCursor.next();
      }

      // addFirst places the entry lists ahead of the single lists, in reverse order of
      // context.e().
      for (Object o1 : context.e()) {
        ec pec = (ec) o1;
        EdgeList edgeList = configurationsMap.get(pec);
        if (!edgeList.isEmpty()) {
          if (pec.g()) {
              sortEdgeGroup(edgeList, context);
          }
          result.addFirst(edgeList);
        }
      }
      // Final order: the single lists for entries' own edges collected above, then the entry
      // lists, then single lists for edges that have no entry.
      edgeLists.splice(result);
      return edgeLists;
    } else {
      // each edge forms its own group
      while (edgeCursor.ok()) {
        Edge edge = edgeCursor.edge();
        if (isDirtyPass || context.f(edge)) {
          result.add(new EdgeList(edge));
        }
        edgeCursor.next();
      }
      return result;
    }

  }

  /**
   * Lists with fewer than two edges are left unsorted. Larger lists are ordered by
   * EndpointComparator.
   */
  private void sortEdgeGroup(EdgeList edgeList, x context) {
    if (edgeList.size() > 1) {
        edgeList.sort(new EndpointComparator(context));
    }
  }

  /**
   * A candidate open to any direction yields just ANY. Otherwise each accepted side is listed
   * once, in the order north, east, west, south, with each flow-relative direction merged into the
   * side checked alongside it. The array is trimmed to the number of sides found, so it can be
   * empty.
   */
  private static int[] getPortDirectionOrdinals(PortCandidate pc) {
    if (pc.getDirection().value() == PortDirections.ANY.value()) {
      return new int[]{PortDirections.ANY.value()};
    } else {
      int[] result = new int[4];
      int pos = 0;
      if (pc.isInDirection(PortDirections.NORTH) || pc.isInDirection(PortDirections.AGAINST_THE_FLOW)) {
        result[pos++] = PortDirections.NORTH.value();
      }
      if (pc.isInDirection(PortDirections.EAST) || pc.isInDirection(PortDirections.LEFT_IN_FLOW)) {
        result[pos++] = PortDirections.EAST.value();
      }
      if (pc.isInDirection(PortDirections.WEST) || pc.isInDirection(PortDirections.RIGHT_IN_FLOW)) {
        result[pos++] = PortDirections.WEST.value();
      }
      if (pc.isInDirection(PortDirections.SOUTH) || pc.isInDirection(PortDirections.WITH_THE_FLOW)) {
        result[pos++] = PortDirections.SOUTH.value();
      }
      if (pos == result.length) {
        return result;
      } else {
        int[] tmp = new int[pos];
        for (int i = 0; i < pos; i++) {
          tmp[i] = result[i];
        }
        return tmp;
      }
    }
  }

  /**
   * Resets the state that the context keeps for the edges of the graph.
   */
  private static void resetEdgeState(LayoutGraph graph, x context) {
    // Calls context.h for every edge of the graph, but only when at least one of context.g,
    // context.i or context.l holds. routeEdgesWithPartition runs this at the start of every pass.
    if (context.g() || context.i() || context.l()) {
      IEdgeCursor edgeCursor = graph.getEdgeCursor();
      while (edgeCursor.ok()) {
        Edge edge = edgeCursor.edge();
        context.h(edge);
        edgeCursor.next();
      }
    }
  }

  /**
   * Replaces each port candidate that allows several directions by one candidate per direction.
   */
  private static void applyPortCandidates(LayoutGraph graph, x context, boolean takeSources) {
    // Example: a fixed candidate at offset (5,0) that accepts north and south becomes two fixed
    // candidates at (5,0) with the same cost, one per side. Candidates that yield a single
    // direction, ANY included, are kept as they are, and their order is kept.
    if (context.g()) {
      IEdgeCursor edgeCursor = graph.getEdgeCursor();
      while (edgeCursor.ok()) {
        Edge edge = edgeCursor.edge();
        Iterable portCandidates = context.d(edge, takeSources);
        if (portCandidates != null) {
          boolean toModify = false;
          YList arrayList = new YList();
          for (Object o : portCandidates) {
            PortCandidate pc = (PortCandidate) o;
            int[] dirs = getPortDirectionOrdinals(pc);
            if (dirs.length > 1) {
              toModify = true;
              for (int i = 0; i < dirs.length; i++) {
                PortCandidate split;
                if (pc.isFixed()) {
                  split = PortCandidate.createCandidate(pc.getXOffset(), pc.getYOffset(), PortDirections.fromOrdinal(dirs[i]), pc.getCost());
                } else {
                  split = PortCandidate.createCandidate(PortDirections.fromOrdinal(dirs[i]), pc.getCost());
                }
                arrayList.add(split);
              }
            } else {
              arrayList.add(pc);
            }
          }

          // The list is written back through context.b only if at least one candidate was split,
          // so edges without multi-side candidates keep their original list object.
          if (toModify) {
            context.b(edge, arrayList, takeSources);
          }
        }
        edgeCursor.next();
      }
    }
  }

  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    // The core layout runs first, so routing sees its node positions. A graph without edges then
    // returns before any map or preparer is created.
    if (getCoreLayout() != null) {
      getCoreLayout().applyLayout(graph);
    }

    if(graph.edgeCount() == 0) {
      return;
    }

    // Fetched once per call. getRemainingTime and the routing loops query it to decide whether to
    // stop.
    abortHandler = AbortHandler.getFromGraph(graph);

    checkNodeSize(graph);

    // The preparer's b and d run before the affected-edge maps are built. Its c runs on both
    // normal exits, including the early return when no edge is in scope.
    sb preparer = new sb(graph, this);
    preparer.b();
    preparer.d();

    // The affected marks are copied into a map owned by this router so isAffected does not depend
    // on the provider later. Without a provider, every copied value stays false.
    this.affectedEdges = graph.createEdgeMap();
    IDataProvider affectedEdges = graph.getDataProvider(getAffectedEdgesDpKey());
    if (affectedEdges != null) {
      for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();
        this.affectedEdges.setBool(edge, affectedEdges.getBool(edge));
      }
    }

    boolean anyAffectedEdges = false;
    affectedEdgeMap = graph.createEdgeMap();
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      boolean affected = isAffected(edge, graph);
      if (affected) {
        affectedEdgeMap.setBool(edge, true);
        anyAffectedEdges = true;
      }
    }

    // When nothing is in scope, both maps are disposed and the preparer is finished without
    // touching any edge path.
    if (!anyAffectedEdges) {
        graph.disposeEdgeMap(this.affectedEdges);
        graph.disposeEdgeMap(affectedEdgeMap);
        preparer.c();
        return;
    }

    // The ignored-labels provider is also registered under e.lb for the run and removed again in
    // the finally block.
    IDataProvider ignoredLabels = graph.getDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY);
    if (ignoredLabels != null) {
        graph.addDataProvider(e.lb, ignoredLabels);
    }
    try {
      // With label translation, routing runs inside the stage returned by createLabelLayoutStage.
      // Otherwise an n object takes the affected map, routeAllEdges and optional integrated
      // labeling run, and the n object's od step gets only the time that is left.
      if (labelTranslationEnabled) {
          createLabelLayoutStage(graph).applyLayout(graph);
      } else {
          n routingRun = new n(graph, this);
          routingRun.d(affectedEdgeMap);
          this.routeAllEdges(graph);
          if (integratedEdgeLabeling) {
              IntegratedLabelingHelper.applyIntegratedLabeling(graph, this);
          }
          routingRun.setMaximumDuration(this.getRemainingTime());
          routingRun.od();
      }
    } finally {
      if (ignoredLabels != null) {
          graph.removeDataProvider(e.lb);
      }
      // Both maps are disposed even if routing throws.
      graph.disposeEdgeMap(this.affectedEdges);
      graph.disposeEdgeMap(this.affectedEdgeMap);

      // release the routing objects unless the state should be kept
      if (!this.stateRetained) {
        this.pathSearch = null;
        this.graphPartition = null;
        this.obstaclePartition = null;
        this.channelRouting = null;
      }
    }

    preparer.c();
  }

  /**
   * Returns the bare routing stage when the graph already supplies edge label layouts or
   * integrated labeling is off. Otherwise it wraps the stage in a translator that writes edge
   * labels back and does not auto-flip them.
   */
  private ILayoutAlgorithm createLabelLayoutStage(LayoutGraph graph) {
    LabelRoutingStage routingStage = new LabelRoutingStage(this);
    if (graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY) != null || !integratedEdgeLabeling) {
      return routingStage;
    }

    // integrate the label placement
    LabelLayoutTranslator translator = new LabelLayoutTranslator();
    translator.setEdgeLabelTranslationEnabled(true);
    translator.setWritingBackEdgeLabelsEnabled(true);
    translator.setAutoFlippingEnabled(false);
    translator.setCoreLayout(routingStage);
    // ignore the labels of edges that are not routed
    IDataMap unaffectedLabels = Maps.createHashedDataMap();
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        Edge e = cursor.edge();
        if (!this.affectedEdgeMap.getBool(e)) {
            IEdgeLabelLayout[] edgeLabels = graph.getLabelLayout(e);
            if (edgeLabels != null) {
                for (int i = 0; i < edgeLabels.length; i++) {
                    unaffectedLabels.setBool(edgeLabels[i], true);
                }
            }
        }
    }

    // The current provider is wrapped so labels it already ignores stay ignored. It is also handed
    // to the routing stage, which puts it back, or removes the key if there was none, once routing
    // ends, even if routing throws.
    IDataProvider ignoredLabels = graph.getDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY);
    graph.addDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY, new IgnoredLabelsProvider(unaffectedLabels, ignoredLabels));
    routingStage.rememberProvider(ignoredLabels);

    return translator;
  }

  void routeAllEdges(LayoutGraph graph) {
    // The start time anchors getRemainingTime for the whole call. PartitionCell ids are reset for
    // each call.
    startTime = System.currentTimeMillis();
    recordStartTime(startTime);
    PartitionCell.resetIdCounter();

    // The context is built from the default descriptor and the affected map, and is disposed in
    // the finally block, so it exists only while this method runs.
    this.edgeLayoutContext = new x(graph, this.getDefaultEdgeLayoutDescriptor(), this.affectedEdgeMap);

    try {
      // Without buses, all edges are routed in one pass with no bundle set. Otherwise, edges
      // accepted by context.f are hidden first. Each bundle's edges are then unhidden and routed
      // in their own pass, and a last pass routes whatever is still hidden.
      List buses = BusPathSearchExtension.collectBusDescriptors(graph, this.edgeLayoutContext);
      if (buses.isEmpty()) {
        this.edgeLayoutContext.b((Bundle) null);
        this.routeEdgesWithPartition(graph, this.startTime);
      } else {
        LayoutGraphHider hider = new LayoutGraphHider(graph);
        // Largest minimum edge-to-edge distance among descriptors that actually penalize that
        // distance, or 0 if none does. It is passed to routeBundle for every bundle.
        double maxBusEdgeDistance = 0;
        for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
          Edge busEdge = cursor.edge();
          EdgeLayoutDescriptor busDescriptor = this.edgeLayoutContext.i(busEdge);
          if (busDescriptor != null && (busDescriptor.getPenaltySettings().getMinimumEdgeToEdgeDistancePenalty() > 0)) {
              maxBusEdgeDistance = Math.max(maxBusEdgeDistance, busDescriptor.getMinimumEdgeToEdgeDistance());
          }
          // Only edges accepted by context.f are hidden; the others stay visible as fixed geometry
          // during the bus passes.
          if (this.edgeLayoutContext.f(busEdge)) {
            // hide the edges that are routed in the bus runs
            hider.hide(busEdge);
          }
        }

        IEdgeMap pathBackup = graph.createEdgeMap();

        // normalization value for the cost components, based on the current graph size
        Rectangle2D graphSize = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
        // Width plus height of the node bounds divides the summed path length in computePenalty,
        // so the length cost does not grow with the graph's scale. For example, 300 units of path
        // in a 200 by 100 graph count as 1.0 times the length penalty.
        double maxGraphSize = graphSize.getWidth() + graphSize.getHeight();

        for (Object o : buses) {
          Bundle bundle = (Bundle) o;
          this.edgeLayoutContext.b(bundle);
          // unhide the edges that are included in the current bus run
          hider.unhideEdges(bundle.f());

          BusPathSearchExtension.routeBundle(graph, this.edgeLayoutContext, this, bundle, maxBusEdgeDistance);

          this.routeEdgesWithPartition(graph, System.currentTimeMillis());

          double unmodifiedCosts = computePenalty(bundle, graph, this.edgeLayoutContext, maxGraphSize);

          BusPathSearchExtension.applyBundleRouting(graph, bundle, edgeLayoutContext);

          // One backbone segment per two bundle entries, up to three. Five entries give 2, eight
          // or more give 3, and fewer than four give at most 1, which skips the retry.
          int segmentCount = Math.min(3, bundle.d().size() / 2);
          BusDescriptor busDescriptor = bundle.i();
          // The retry runs only when bundle.k() is false, the descriptor allows several backbone
          // segments, at least two segments result and time is left. The paths and the computed
          // bus points are saved first so the cheaper result can be kept.
          if (!bundle.k() && busDescriptor.isMultipleBackboneSegmentsAllowed() && segmentCount > 1 && getRemainingTime() > 0) {
            // try again with several backbone segments and keep the cheaper result
            YPointPath segments = busDescriptor.getComputedBusPoints();
            backupPaths(bundle.f(), pathBackup, graph);
            Bundle bundleCopy = new Bundle(bundle.f(), busDescriptor);
            bundleCopy.b(segmentCount);
            edgeLayoutContext.b(bundleCopy);

            BusPathSearchExtension.routeBundle(graph, this.edgeLayoutContext, this, bundleCopy, maxBusEdgeDistance);

            this.routeEdgesWithPartition(graph, System.currentTimeMillis());

            distributeBusEdges(bundleCopy, graph, this.edgeLayoutContext);

            double perturbed = computePenalty(bundleCopy, graph, this.edgeLayoutContext, maxGraphSize);
            BusPathSearchExtension.applyBundleRouting(graph, bundleCopy, edgeLayoutContext);

            // Ties keep the new routing. Only a strictly higher penalty restores the saved paths,
            // the bus points and the original bundle in the context.
            if (perturbed > unmodifiedCosts) {
              restorePaths(bundle.f(), pathBackup, graph);
              busDescriptor.b(segments);
              this.edgeLayoutContext.b(bundle);
            }
          }

          // Once a bundle is done, context.c(edge, false) is called for each of its edges before
          // the next bundle is routed.
          IEdgeCursor busEdges = bundle.f().edges();
          while (busEdges.ok()) {
            this.edgeLayoutContext.c(busEdges.edge(), false);
            busEdges.next();
          }
        }

        graph.disposeEdgeMap(pathBackup);

        // Clearing the bundle makes the final pass run in the same mode as a graph without buses.
        this.edgeLayoutContext.b((Bundle) null);

        // This pass runs only if some hidden edge was not unhidden by any bundle. All edges are
        // back in the graph during it.
        if (hider.getHiddenEdgeCursor().size() > 0) {
          hider.unhideAll();
          this.routeEdgesWithPartition(graph, System.currentTimeMillis());
        }
      }
    } finally {
      // context.d() runs even after an exception. Clearing the field makes getEdgeLayoutDescriptor
      // fall back to the data provider.
      this.edgeLayoutContext.d();
      this.edgeLayoutContext = null;
    }
  }

  /**
   * Returns the routing scope information of the edge (which of its segments and labels are
   * rerouted), or <code>null</code> if there is none.
   */
  AutoScopeInfo t(Edge edge) {
    return segmentRouteInfos != null ? (AutoScopeInfo) segmentRouteInfos.get(edge) : null;
  }

  AutoScopeInfo getSegmentRouteInfo(Edge edge) {
    return t(edge);
  }

  /**
   * Sets the provider of the routing scope information of the edges, see {@link #t(Edge)}.
   */
  void g(IDataProvider routeInfos) {
    this.segmentRouteInfos = routeInfos;
  }

  /**
   * Returns 0 as soon as the abort handler's check is true, Long.MAX_VALUE when no limit is set,
   * and otherwise the budget minus the time since startTime, never below 0. For example, a 5000 ms
   * budget with 1200 ms elapsed gives 3800.
   */
  long getRemainingTime() {
      return this.abortHandler != null && this.abortHandler.check() ? 0 : (this.maximumDuration == Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(0, this.maximumDuration - (System.currentTimeMillis() - this.startTime)));
  }

  private static double getTotalLength(YPointPath path) {
    double lengthSum = 0;
    for (ILineSegmentCursor segments = path.lineSegments(); segments.ok(); segments.next()) {
      lengthSum += segments.lineSegment().length();
    }
    return lengthSum;
  }

  // evaluates the bends and the length of the paths of the given bus
  private static double computePenalty(Bundle bundle, LayoutGraph graph, x context, double maxGraphSize) {
    // The penalty settings of the bundle's first edge apply to every member. Example: two edge
    // paths of four points each with bend penalty 3 add 2*(4-2)*3 = 12. A total length of 600 in a
    // graph of size 300 with length penalty 2 adds 4, giving 16 in all.
    PenaltySettings penaltySettings = context.i(bundle.f().firstEdge()).getPenaltySettings();

    double bendSum = 0;
    double lengthSum = 0;
    for (Object o : bundle.j()) {
      BundleMember member = (BundleMember) o;
      lengthSum += member.c().length();
      for (IEdgeCursor cursor = member.g().getEdgeCursor(); cursor.ok(); cursor.next()) {
        YPointPath edgePath = graph.getPath(cursor.edge());
        // don't count the end points
        bendSum += (edgePath.length() - 2) * penaltySettings.getBendPenalty();
        lengthSum += getTotalLength(edgePath);
      }
    }

    return bendSum + lengthSum / maxGraphSize * penaltySettings.getEdgeLengthPenalty();
  }

  /**
   * Stores the current path of each listed edge under that edge. restorePaths writes exactly these
   * stored values back.
   */
  private static void backupPaths(EdgeList edgeList, IEdgeMap map, LayoutGraph graph) {
    for (IEdgeCursor cursor = edgeList.edges(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      map.set(e, graph.getPath(e));
    }
  }

  private static void restorePaths(EdgeList edgeList, IDataProvider map, LayoutGraph graph) {
    for (IEdgeCursor cursor = edgeList.edges(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      graph.setPath(e, (YPointPath) map.get(e));
    }
  }

  /**
   * Returns at once if any member has no d() value. Otherwise members are grouped by equal d()
   * values, with HashMap equality deciding what counts as equal.
   */
  private void distributeBusEdges(Bundle bundle, LayoutGraph graph, x context) {
    for (Object member : bundle.j()) {
        if (((BundleMember) member).d() == null) {
            return;
        }
    }

    HashMap<Object, EdgeBundle> tmp = new HashMap<Object, EdgeBundle>();
    List<EdgeBundle> blocks = new ArrayList<EdgeBundle>();
    for (Object o : bundle.j()) {
      BundleMember member = (BundleMember) o;
      Object topology = member.d();
      EdgeBundle edgeBundle = tmp.get(topology);
      if (edgeBundle == null) {
        edgeBundle = new EdgeBundle();
        tmp.put(topology, edgeBundle);
        blocks.add(edgeBundle);
      }
      edgeBundle.addEntry(member);
    }

    // getEntryCount counts edges, not members. So only groups whose members hold exactly one edge
    // between them get b(false) and are routed again in an extra pass with the bundle set. Edges
    // of larger groups get context.c(edge, false) first. After the pass, the single groups'
    // members get b(true) again.
    List<EdgeBundle> toRestore = new ArrayList<EdgeBundle>();
    for (EdgeBundle current : blocks) {
      int eCnt = current.getEntryCount();
      if (eCnt == 1) {
        toRestore.add(current);
        current.setAllEntries(false);
      } else {
        current.applyEdgeState(false, context);
      }
    }
    if (!toRestore.isEmpty()) {
      context.b(bundle);
      this.routeEdgesWithPartition(graph, System.currentTimeMillis());
      context.b((Bundle) null);
      for (EdgeBundle current : toRestore) {
        current.setAllEntries(true);
      }
    }
  }

  /**
   * An object of type w, created on the current context, runs applyLayout on the graph while two
   * providers are registered under w's keys. One provider answers each edge's descriptor and the
   * other is a NeedsRoutingProvider. Both are removed afterwards.
   */
  private void applyPostProcessing(final LayoutGraph graph, final boolean labelLayoutIntegrated) {
    graph.addDataProvider(w.bv, new EdgeDescriptorProvider(this));
    final x context = this.getEdgeLayoutContext();
    graph.addDataProvider(w.zu, new NeedsRoutingProvider(this, context, labelLayoutIntegrated, graph));
    new w(this.edgeLayoutContext).applyLayout(graph);
    graph.removeDataProvider(w.bv);
    graph.removeDataProvider(w.zu);
  }

  private void routeEdgesWithPartition(LayoutGraph graph, long startTime) {
      abortHandler.check();

      // Each pass starts from reset edge state and with multi-side port candidates split at both
      // ends, so the path search sees one direction per candidate.
      resetEdgeState(graph, edgeLayoutContext);
      applyPortCandidates(graph, edgeLayoutContext, true);
      applyPortCandidates(graph, edgeLayoutContext, false);

      // These marks are shared by the preliminary group-edge run and by the group-content port
      // candidates applied later in the main run.
      IEdgeMap hints = GroupContentPathSearchExtension.createDirectGroupEdgeMap(graph, this, this.edgeLayoutContext);

      // The obstacle partition is created once and reused by every pass of this call, while a new
      // graph partition is built on top of it each time.
      this.graphPartition = this.createGraphPartition(this.getObstaclePartition());

      this.configureGraphPartition(this.graphPartition);

      ArrayList staticBuses = lb.collectGroupEdges(graph, this.edgeLayoutContext, hints);
      HashMap staticObstacles = lb.collectEntranceGroups(graph, this.edgeLayoutContext);
      // The preliminary run takes place only when lb finds group edges or entrance groups. It uses
      // its own grouping support and configuration. context.m() runs after it, and the path search
      // and partition are cleared before the main run initializes them again.
      if (!staticBuses.isEmpty() || !staticObstacles.isEmpty()) {
          // preliminary run on a separate configuration
          GroupingSupport preRunGrouping = new GroupingSupport(graph);
          PathSearchConfiguration preRunConfig = this.createConfiguration(graph, preRunGrouping);
          preRunConfig.setStartTime(startTime);
          this.graphPartition.init(preRunConfig);

          this.pathSearch = this.getPathSearch();
          this.configurePathSearch(this.pathSearch);
          this.pathSearch.init(preRunConfig);

          lb.assignEntranceGroupPorts(graph, this, this.edgeLayoutContext, hints, staticObstacles, staticBuses);
          lb.routeGroupEdges(graph, preRunGrouping, this, this.edgeLayoutContext, hints, staticBuses);
          this.edgeLayoutContext.m();

          this.pathSearch.clear();
          this.graphPartition.clear();
          preRunGrouping.dispose();
      }

      // register a place holder, filled during execution
      graph.addDataProvider(REGISTERED_EDGE_INFO_DPKEY, Maps.createHashedDataMap());
      // The main run initializes the partition before the path search, both on the same
      // configuration. The search object is the cached one from getPathSearch.
      GroupingSupport grouping = new GroupingSupport(graph);
      PathSearchConfiguration defConfig = this.createConfiguration(graph, grouping);
      defConfig.setStartTime(startTime);
      this.graphPartition.init(defConfig);

      this.pathSearch = this.getPathSearch();
      this.configurePathSearch(this.pathSearch);
      this.pathSearch.init(defConfig);

      this.channelRouting = this.getChannelRouting();

      pb.d(graph, this.edgeLayoutContext, this);

      // Label placement is integrated into this pass only when label translation is on, integrated
      // labeling is on, a label layout provider exists and the partition is a
      // DynamicObstacleDecomposition. Only then is an EdgeLabelOrientationSupport handed to f.c
      // before routing and to f.b after it.
      boolean labelLayoutIntegrated = this.labelTranslationEnabled && this.isIntegratedEdgeLabelingEnabled()
              && graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY) != null
              && this.graphPartition.getPartition() instanceof DynamicObstacleDecomposition;

      EdgeLabelOrientationSupport labelRecorder = null;
      if (labelLayoutIntegrated) {
        labelRecorder = new EdgeLabelOrientationSupport();
        f.c(defConfig, labelRecorder);
      }

      GroupContentPathSearchExtension.applyGroupContentPortCandidates(graph, grouping, this, this.edgeLayoutContext, hints, getRemainingTime() > 0);

      // sort the edges with the user given or the default comparator
      graph.sortEdges(this.getEdgeComparator() != null ? this.getEdgeComparator() : this.createDefaultEdgeOrderComparator(graph, defConfig));

      try {
        // "Unlimited" means exactly Long.MAX_VALUE. Any finite duration switches on the
        // time-slicing below.
        boolean isUnlimited = this.getMaximumDuration() == Long.MAX_VALUE;

        int edgeCount = 0;
        IEdgeMap polylineEdges = null;
        IEdgeMap originalPaths = Maps.createHashedEdgeMap();
        // Counts the edges to route and marks the octilinear ones for the later polyline stage.
        // Edges that are not routed go through storeOrthogonalPath, which snaps almost-orthogonal
        // paths and saves the originals so restoreOriginalPaths can put them back.
        for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
          Edge edge = cursor.edge();
          if (!this.edgeLayoutContext.f(edge)) {
            storeOrthogonalPath(graph, edge, originalPaths);
            continue;
          }
          edgeCount++;
          byte routingStyle = (byte) this.edgeLayoutContext.i(edge).getRoutingStyle().value();
          if (routingStyle == (byte) EdgeRoutingStyle.OCTILINEAR.value()) {
            if (polylineEdges == null) {
              polylineEdges = Maps.createHashedEdgeMap();
            }
            polylineEdges.setBool(edge, true);
          }
        }

        PathSearchContext pathSearchContext = this.createPathSearchContext(this.pathSearch, defConfig);
        if (isUnlimited) {
          pathSearchContext.b(Long.MAX_VALUE);
        } else {
          // The per-edge slice is the duration divided by the number of routed edges, but at least
          // MIN_ROUTING_MILLIS. With no routed edges the divisor is 1.
          long timeSlice = Math.max((long) MIN_ROUTING_MILLIS, this.getMaximumDuration() / Math.max(1, edgeCount));
          pathSearchContext.b(timeSlice);
        }
        IEdgeMap segregatedEdges = Maps.createHashedEdgeMap();
        EdgeList deferredEdges = new EdgeList();
        Iterator<Object> edges = this.collectEdgeGroups(graph.getEdgeCursor(), this.edgeLayoutContext, false).iterator();
        while (edges.hasNext()) {
          abortHandler.check();
          EdgeList distributionedEdges = (EdgeList) edges.next();

          pathSearchContext.setEdges(distributionedEdges);
          if (isUnlimited) {
            pathSearchContext.c(Long.MAX_VALUE);
          } else {
            // distribute the remaining time among the remaining edges
            int scheduledEdges = edgeCount - deferredEdges.size();
            // Example: with 40 routed edges, 10 of which already have paths, a group of 3 edges
            // gets 3/30 of the remaining time. When nothing is left to schedule, the group gets
            // all of it.
            double quota = scheduledEdges > 0 ? (double) distributionedEdges.size() / scheduledEdges : 1;
            pathSearchContext.c((long) (quota * defConfig.getRemainingTime()));
          }

          this.pathSearch.findPaths(pathSearchContext);

          PathSearchResult result = pathSearchContext.getPathSearchResult();
          // Edges with a found path are marked true in segregatedEdges and queued for channel
          // routing. Edges without one are marked false.
          for (IEdgeCursor selectedEdges = distributionedEdges.edges(); selectedEdges.ok(); selectedEdges.next()) {
            Edge edge = selectedEdges.edge();
            Path path = result.getPath(edge);
            if (path == null) {
              segregatedEdges.setBool(edge, false);
            } else {
              segregatedEdges.setBool(edge, true);
              deferredEdges.add(edge);
            }
          }
        }
        abortHandler.check();

        // Channel routing is initialized on every pass, even when no edge got a path, and routes
        // only the queued edges from the shared search result.
        ChannelBasedPathRouting channelRouting = this.getChannelRouting();
        channelRouting.initialize(defConfig);
        if (!deferredEdges.isEmpty()) {
          channelRouting.route(deferredEdges, pathSearchContext.getPathSearchResult());
        }

        // Share of queued edges considered for rerouting: 0.5 for graphs of up to 20 edges,
        // otherwise (m - 20)/m but at least 0.1. So 25 edges give 0.2 and 100 give 0.8.
        // selectRerouteCandidates also caps the count at three.
        double reroutingFactor = graph.edgeCount() > 20 ? Math.max(0.1, (graph.edgeCount() - 20.0) / graph.edgeCount()) : 0.5;

        // At most two rerouting rounds. Each needs rerouting enabled, no abort and time left, and
        // candidates are selected again from the current paths for every round.
        if (!abortHandler.check() && isReroutingEnabled() && defConfig.getRemainingTime() > 0) {
          this.routeEdgeList(this.selectRerouteCandidates(deferredEdges, segregatedEdges, reroutingFactor, pathSearchContext), pathSearchContext, defConfig);
          if (!abortHandler.check() && defConfig.getRemainingTime() > 0) {
            this.routeEdgeList(this.selectRerouteCandidates(deferredEdges, segregatedEdges, reroutingFactor, pathSearchContext), pathSearchContext, defConfig);
          }
        }

        // layout octilinear edges
        if (polylineEdges != null) {
          // The octilinear stage sees only the marked edges, through a temporary provider key that
          // is removed right after, and keeps half the minimum node distance.
          PolylineLayoutStage polylineStage = new PolylineLayoutStage(null);
          polylineStage.setMinimumNodeToEdgeDistance(this.getMinimumNodeToEdgeDistance() * 0.5);
          polylineStage.setAffectedEdgesDpKey("EdgeRouter.PolylineEdges");
          polylineStage.f(this.edgeLayoutContext.n());
          polylineStage.e(this.edgeLayoutContext.q());
          polylineStage.setScope(Scope.ROUTE_AFFECTED_EDGES);
          polylineStage.ev = this.edgeLayoutContext.p();
          graph.addDataProvider("EdgeRouter.PolylineEdges", polylineEdges);
          polylineStage.applyLayout(graph);
          graph.removeDataProvider("EdgeRouter.PolylineEdges");
        }
        if (labelLayoutIntegrated) {
          f.b(defConfig, labelRecorder);
        }

        lb.mergeNodeEdges(graph, this.edgeLayoutContext);

        // Puts back the exact original paths of unrouted edges whose points storeOrthogonalPath
        // snapped before routing.
        restoreOriginalPaths(graph, originalPaths);

        // Runs while the edge layout context is still set, because simplifyEdgePaths asks it which
        // edges were routed and which routing points they have.
        simplifyEdgePaths(graph);

        cleanUpGraphPartition(graphPartition);
        this.pathSearch.clear();
        this.channelRouting.cleanUp();
        this.edgeLayoutContext.o();

        applyPostProcessing(graph, labelLayoutIntegrated);
      } finally {
        // The grouping support and the registered-info placeholder are released even if routing
        // throws.
        grouping.dispose();
        graph.removeDataProvider(REGISTERED_EDGE_INFO_DPKEY);
      }
  }

  private static void restoreOriginalPaths(LayoutGraph graph, IEdgeMap originalPaths) {
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        Edge e = cursor.edge();
        YList points = (YList) originalPaths.get(e);
        if (points != null) {
            graph.setPath(e, points);
        }
    }
  }

  // Stores the original path of an almost orthogonal edge and snaps its nearly aligned points
  private static void storeOrthogonalPath(LayoutGraph graph, Edge edge, IEdgeMap originalPaths) {
    // Only paths that pass the loose test but fail the strict one are changed. Exactly orthogonal
    // paths and clearly non-orthogonal paths get no entry in originalPaths.
    if (isOrthogonalEdge(edge, graph) || !isOrthogonalEdgeLoose(edge, graph)) {
      return;
    }
    YList points = graph.getPathList(edge);
    originalPaths.set(edge, new YList(points));

    // Each point is compared with the point before it, which may already have been snapped, so
    // corrections carry along the path. Example: (0,0) then (50,0.5) differ only by 0.5 in y, so
    // the second point becomes (50,0).
    for (ListCell lc = points.firstCell(); lc.succ() != null; lc = lc.succ()) {
      YPoint p1 = (YPoint) lc.getInfo();
      YPoint p2 = (YPoint) lc.succ().getInfo();
      if (!sharesAxis(p1, p2) && isAlmostAligned(p1, p2)) {
        points.setInfo(lc.succ(), createCornerPoint(p1, p2));
      }
    }
    graph.setPath(edge, points);
  }

  /**
   * Moves p2 onto the axis through p1 along which the two points differ less.
   */
  final static YPoint createCornerPoint(YPoint p1, YPoint p2) {
    if(Math.abs(p1.getX() - p2.getX()) < Math.abs(p1.getY() - p2.getY())) {
      return new YPoint(p1.getX(),p2.getY());
    }else {
      return new YPoint(p2.getX(),p1.getY());
    }
  }

  /**
   * Creates a default edge comparator instance.
   *
   * @return a default edge comparator
   */
  protected Comparator<Object> createDefaultEdgeOrderComparator(LayoutGraph graph, PathSearchConfiguration configuration) {
      return new EdgeOrderComparator(graph, configuration);
  }

  /**
   * Hook called early in applyLayout, before any routing state is built. A subclass can replace
   * the check.
   */
  protected void checkNodeSize(LayoutGraph graph) {
    LayoutGraphUtilities.checkNodeSize(graph);
  }

  /**
   * RemoveCollinearBendsStage runs on the whole visible graph, so edges whose bends must stay are
   * hidden first. These are unrouted edges, self loops without routing points and with at most
   * three segments, collinear paths with overshoot, and zigzag paths. Edges with intermediate
   * routing points stay visible, but their point lists are saved.
   */
  private void simplifyEdgePaths(LayoutGraph graph) {
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    EdgeList finalPathList = new EdgeList();

    // paths of edges with intermediate routing points, restored if the simplification drops such a point
    IEdgeMap pathBackup = Maps.createHashedEdgeMap();

    IDataProvider compoundNodes = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      if (!this.edgeLayoutContext.f(e)) {
        // edges that were not routed are not simplified
        hider.hide(e);
        continue;
      }
      YPointPath originalPath = graph.getPath(e);
      Collection routingPoints = this.edgeLayoutContext.i(e).getIntermediateRoutingPoints();
      boolean hasRoutingPoints = routingPoints != null && !routingPoints.isEmpty();

      if (e.isSelfLoop() && !hasRoutingPoints && originalPath.getLineSegmentCount() <= 3) {
        hider.hide(e);
        continue;
      }

      YRectangle b1 = graph.getBoundingBox(e.source());
      YRectangle b2 = graph.getBoundingBox(e.target());
      YPointPath path;
      boolean allowGroupReturn = this.edgeLayoutContext.i(e).isDirectGroupContentEdgeRoutingEnabled();
      // For an edge between a group node and a node inside its bounds, the overshoot test uses the
      // path clipped at the group bounds. Self loops, edges that allow direct group-content
      // routing, and graphs without group data use the unclipped path. The zigzag test always uses
      // the unclipped path.
      if (compoundNodes == null || e.isSelfLoop() || allowGroupReturn) {
        path = originalPath;
      } else if (compoundNodes.getBool(e.source()) && b1.contains(b2)) {
        // clip at the source group
        path = LayoutGraphUtilities.clipPathOnBounds(originalPath, b1, b1);
      } else if (compoundNodes.getBool(e.target()) && b2.contains(b1)) {
        // clip at the target group
        path = LayoutGraphUtilities.clipPathOnBounds(originalPath, b2, b2);
      } else {
        path = originalPath;
      }

      if (isCollinearWithOvershoot(path)) {
        hider.hide(e);
      } else if (isZigZagPath(originalPath)) {
        hider.hide(e);
      } else if (hasRoutingPoints) {
        finalPathList.add(e);
        pathBackup.set(e, graph.getPointList(e));
      }
    }

    new RemoveCollinearBendsStage().applyLayout(graph);

    // restore the path of edges that no longer pass all their intermediate routing points
    for (IEdgeCursor cursor = finalPathList.edges(); cursor.ok(); cursor.next()) {
      // Descriptors are read through getEdgeLayoutDescriptor, which still answers from the live
      // context at this point.
      Edge e = cursor.edge();
      final Iterable iterable = this.getEdgeLayoutDescriptor(e).getIntermediateRoutingPoints();

      for (Object o : iterable) {
        YPoint routingPoint = (YPoint) o;
        boolean onPath = false;
        for (ILineSegmentCursor seg = graph.getPath(e).lineSegments(); seg.ok(); seg.next()) {
          if (seg.lineSegment().contains(routingPoint)) {
            onPath = true;
            break;
          }
        }
        // A single routing point that is no longer on the simplified path is enough to restore the
        // whole saved point list of that edge.
        if (!onPath) {
          graph.setPoints(e, (YList) pathBackup.get(e));
          break;
        }
      }
    }

    hider.unhideAll();
  }

  private EdgeList selectRerouteCandidates(EdgeList deferredEdges, IEdgeMap routedEdges, double reroutingFactor, PathSearchContext pathCtx) {
    // A factor of 1 or more returns the deferred list itself, without scoring, overlap tests or
    // shuffling.
    if (reroutingFactor >= 1.0) {
      return deferredEdges;
    } else {
      LayoutGraph graph = pathCtx.getConfiguration().getGraph();
      EdgeList selectedEdges = new EdgeList();
      IEdgeMap processed = graph.createEdgeMap();
      IEdgeMap scoreMap = graph.createEdgeMap();
      YList endpoints = new YList();
      // Every edge of the graph gets a score entry from its point count and port relation. Only
      // edges of orthogonal or octilinear shape contribute segments to the overlap test.
      for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();
        EdgeScore score = new EdgeScore();
        score.pointCount = graph.getPointList(edge).size();
        score.portCost = computeCrossingCost(edge, pathCtx);
        scoreMap.set(edge, score);
        if (hasOrthogonalShape(edge, graph)) {
            for (ILineSegmentCursor lsc = graph.getPath(edge).lineSegments(); lsc.ok(); lsc.next()) {
                endpoints.add(new EdgeSegment(edge, lsc.lineSegment()));
            }
        }
      }
      // For the segment pairs that IntersectionAlgorithm passes to it, OverlapChecker adds one
      // edge of each overlapping parallel pair to selectedEdges and counts crossings into the
      // scores.
      IntersectionAlgorithm.intersect(endpoints, new OverlapChecker(this, routedEdges, processed, selectedEdges, scoreMap));

      // Sorted by descending score, see ScoreComparator.
      deferredEdges.sort(new ScoreComparator(scoreMap));

      // At most three edges in total, and at most the rounded-up share of the deferred list. With
      // 10 deferred edges, a factor of 0.2 allows 2, and 0.5 allows 3 because of the cap. Edges
      // already picked by OverlapChecker count toward the limit.
      int maxRerouteCount = Math.min(3, (int) Math.ceil(deferredEdges.size() * reroutingFactor));

      // add the edges with the highest scores
      for (IEdgeCursor cursor = deferredEdges.edges(); cursor.ok() && selectedEdges.size() < maxRerouteCount; cursor.next()) {
          Edge e = cursor.edge();
          // Because scores are sorted in descending order, the first score below 1 ends the
          // selection.
          if (((EdgeScore) scoreMap.get(e)).getScore() < 1) {
            break;
          }
          if (!this.isEdgeInBus(e) && !processed.getBool(e)) {
            processed.setBool(e, true);
            selectedEdges.add(e);
          }
      }

      // Shuffled with a fixed seed, so the reroute order differs from the score order but is the
      // same in every run.
      shuffleList(selectedEdges);
      graph.disposeEdgeMap(processed);
      graph.disposeEdgeMap(scoreMap);

      return selectedEdges;
    }
  }

  /**
   * An edge is treated as a bus member when the context has an ec entry for it whose i() is false.
   * Such edges are never picked for rerouting.
   */
  private boolean isEdgeInBus(Edge edge) {
    ec configuration = this.edgeLayoutContext.d(edge);
    return configuration != null && !configuration.i();
  }

  /**
   * A zero-length segment is both vertical and horizontal under these tests.
   */
  final static boolean isVerticalSegment(LineSegment segment) {
    return Math.abs(segment.getDeltaX()) < EPSILON;
  }

  final static boolean isHorizontalSegment(LineSegment segment) {
    return Math.abs(segment.getDeltaY()) < EPSILON;
  }

  final static boolean isAxisAligned(LineSegment s) {
    return isHorizontalSegment(s) || isVerticalSegment(s);
  }

  /**
   * For each pair of a source interval and a target interval, computeIntervalRelation is
   * evaluated, and the minimum over all pairs is returned, so the best-placed pair decides.
   * Without candidates, all four sides are tried. Free candidates cover their whole side, while
   * fixed ones shrink to the single coordinate of the port.
   */
  private int computeCrossingCost(Edge e, PathSearchContext ctx) {
    EdgeState ready = ctx.getConfiguration().b(e);

    // source side
    final List<OrthogonalInterval> sourceIntervals = new ArrayList<OrthogonalInterval>();
    final List<Direction> sourceDirections = new ArrayList<Direction>();
    INodeLayout sourcePortHost = ((LayoutGraph) e.source().getGraph()).getNodeLayout(e.source());
    List sourcePortCandidates = ready != null ? ready.c(true) : null;
    if (sourcePortCandidates == null || sourcePortCandidates.size() == 0) {
      // no side constraint
      sourceIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfExitDirection(Direction.UP), sourcePortHost));
      sourceDirections.add(Direction.UP);
      sourceIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfExitDirection(Direction.DOWN), sourcePortHost));
      sourceDirections.add(Direction.DOWN);
      sourceIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfExitDirection(Direction.RIGHT), sourcePortHost));
      sourceDirections.add(Direction.RIGHT);
      sourceIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfExitDirection(Direction.LEFT), sourcePortHost));
      sourceDirections.add(Direction.LEFT);
    } else {
      for (Object o : sourcePortCandidates) {
        PortCandidate pc = (PortCandidate) o;
        // A fixed candidate gives a zero-length interval at the port's y for horizontal exits and
        // at its x for vertical exits.
        final Direction exit = this.toDirection(pc.getDirection().value());
        if (!pc.isFixed()) {
          sourceIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfPortCandidate(pc), sourcePortHost));
          sourceDirections.add(exit);
        } else {
          final YPoint location = ready.b(pc, true);
          final double val = exit.isHorizontal() ? location.getY() : location.getX();
          sourceIntervals.add(this.createInterval(PartitionCell.PartitionCellBorder.valueOfPortCandidate(pc), sourcePortHost, val, val));
          sourceDirections.add(exit);
        }
      }
    }

    // target side
    final List<OrthogonalInterval> targetIntervals = new ArrayList<OrthogonalInterval>();
    final List<Direction> targetDirections = new ArrayList<Direction>();
    INodeLayout targetPortHost = ((LayoutGraph) e.target().getGraph()).getNodeLayout(e.target());
    List targetPortCandidates = ready != null ? ready.c(false) : null;
    if (targetPortCandidates == null || targetPortCandidates.size() == 0) {
      // no side constraint
      targetIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfEnterDirection(Direction.UP), targetPortHost));
      targetDirections.add(Direction.UP);
      targetIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfEnterDirection(Direction.DOWN), targetPortHost));
      targetDirections.add(Direction.DOWN);
      targetIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfEnterDirection(Direction.RIGHT), targetPortHost));
      targetDirections.add(Direction.RIGHT);
      targetIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfEnterDirection(Direction.LEFT), targetPortHost));
      targetDirections.add(Direction.LEFT);
    } else {
      for (Object o : targetPortCandidates) {
        PortCandidate pc = (PortCandidate) o;
        // The mirror of the candidate's direction is used, so on the target side the interval
        // describes the direction in which the edge travels when it enters.
        final Direction enter = this.toDirection(pc.getDirection().value()).getMirror();
        if (!pc.isFixed()) {
          targetIntervals.add(this.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfEnterDirection(enter), targetPortHost));
          targetDirections.add(enter);
        } else {
          final YPoint location = ready.b(pc, false);
          final double val = enter.isHorizontal() ? location.getY() : location.getX();
          targetIntervals.add(this.createInterval(PartitionCell.PartitionCellBorder.valueOfEnterDirection(enter), targetPortHost, val, val));
          targetDirections.add(enter);
        }
      }
    }

    int relation = Integer.MAX_VALUE;
    int cnt = 0;
    // cnt and jcnt stay equal to i and j, since the interval and direction lists of each side are
    // filled in pairs.
    for (int i = 0; i < sourceIntervals.size() && cnt < sourceDirections.size(); i++, cnt++) {
      OrthogonalInterval srcInterval = sourceIntervals.get(i);
      Direction srcDir = sourceDirections.get(cnt);

      int jcnt = 0;
      for (int j = 0; j < targetIntervals.size() && jcnt < targetDirections.size(); j++, jcnt++) {
        OrthogonalInterval trgInterval = targetIntervals.get(j);
        Direction trgDir = targetDirections.get(jcnt);
        final int tmp = computeIntervalRelation(srcInterval, srcDir, trgInterval, trgDir);
        relation = Math.min(relation, tmp);
      }
    }
    return relation;
  }

  /**
   * Only the values 1, 4 and 8 map to UP, RIGHT and LEFT; every other value maps to DOWN.
   */
  private Direction toDirection(final int portDirValue) {
    switch (portDirValue) {
      case 1:
        return Direction.UP;
      case 4:
        return Direction.RIGHT;
      case 8:
        return Direction.LEFT;
      default:
        return Direction.DOWN;
    }
  }

  /**
   * East and west borders give a vertical interval spanning the node's height; north and south
   * borders give one spanning its width.
   */
  private OrthogonalInterval createBorderInterval(PartitionCell.PartitionCellBorder portBorder, INodeLayout hostBounds) {
    boolean isVertical =
            portBorder == PartitionCell.PartitionCellBorder.EAST ||
            portBorder == PartitionCell.PartitionCellBorder.WEST;

    final double min = isVertical ? hostBounds.getY() : hostBounds.getX();
    final double max = isVertical ? hostBounds.getY() + hostBounds.getHeight() : hostBounds.getX() + hostBounds.getWidth();

    return this.createInterval(portBorder, hostBounds, min, max);
  }

  /**
   * The caller supplies min and max. Only the border decides the fixed coordinate and whether the
   * interval is vertical.
   */
  private OrthogonalInterval createInterval(PartitionCell.PartitionCellBorder portBorder, INodeLayout hostBounds, double min, double max) {
    boolean isVertical =
      portBorder == PartitionCell.PartitionCellBorder.EAST ||
      portBorder == PartitionCell.PartitionCellBorder.WEST;

    double location;
    if (portBorder == PartitionCell.PartitionCellBorder.EAST) {
            location = hostBounds.getX();
    } else if (portBorder == PartitionCell.PartitionCellBorder.WEST) {
            location = hostBounds.getX() + hostBounds.getWidth();
    } else if (portBorder == PartitionCell.PartitionCellBorder.NORTH) {
            location = hostBounds.getY();
    } else {
            location = hostBounds.getY() + hostBounds.getHeight();
    }

    return new OrthogonalInterval(min, max, location, isVertical);
  }

  /**
   * Classifies the relative position of a source and a target port interval.
   *
   * @param srcInterval the source interval
   * @param srcDir the direction in which the edge leaves the source
   * @param trgInterval the target interval
   * @param trgDir the direction in which the edge enters the target
   * @return a value between 0 and 4 depending on the relation between the two given intervals
   */
  private int computeIntervalRelation(OrthogonalInterval srcInterval, Direction srcDir, OrthogonalInterval trgInterval, Direction trgDir) {
    // RIGHT and DOWN travel toward larger coordinates, and the incoming flags record that. For
    // parallel intervals, 0 means the source faces the target, their ranges overlap and the target
    // does not face back. Example: a source at y=50 leaving DOWN and a target at y=100 entering
    // DOWN, with overlapping x ranges, give 0.
    boolean incomingSrc = srcDir == Direction.RIGHT || srcDir == Direction.DOWN;
    boolean incomingTrg = trgDir == Direction.RIGHT || trgDir == Direction.DOWN;

    if (srcInterval.isVertical() == trgInterval.isVertical()) {
      // parallel intervals
      boolean sourceTowardsTarget =
              incomingSrc && srcInterval.getLocation() < trgInterval.getLocation()
              || !incomingSrc && srcInterval.getLocation() > trgInterval.getLocation();
      boolean targetTowardsSource =
              incomingTrg && srcInterval.getLocation() > trgInterval.getLocation()
              || !incomingTrg && srcInterval.getLocation() < trgInterval.getLocation();
      if (sourceTowardsTarget) {
        if (!srcInterval.intersects(trgInterval, 0.0)) {
          return 2;
        }
        if (!targetTowardsSource) {
          return 0;
        }
        return srcInterval.coveredBy(trgInterval) ? 4 : 2;
      }
      return !targetTowardsSource && !trgInterval.coveredBy(srcInterval) ? 2 : 4;
    }

    // perpendicular intervals
    boolean sourceReachesTarget =
            incomingSrc && srcInterval.getLocation() < trgInterval.getMax()
            || !incomingSrc && srcInterval.getLocation() > trgInterval.getMin();
    boolean targetReachesSource =
            incomingTrg && srcInterval.getMin() > trgInterval.getLocation()
            || !incomingTrg && srcInterval.getMax() < trgInterval.getLocation();
    // Perpendicular intervals give 1 when neither side's location reaches into the other's range,
    // and 3 otherwise.
    return !sourceReachesTarget && !targetReachesSource ? 1 : 3;
  }

  private static void shuffleList(YList edges) {
    // fixed seed for reproducible results
    YRandom rng = new YRandom(42L);
    // The list is permuted in place by copying it to an array and refilling it.
    Object[] arr = edges.toArray();
    rng.permutate(arr);
    edges.clear();
    for (int i = 0; i < arr.length; i++) {
      edges.add(arr[i]);
    }
  }

  /**
   * The search's finalized path is passed to the edge state twice, once with true and once with
   * false. routeEdgeList does this before removing an edge's route.
   */
  private void applyFinalizedPath(Edge e, PathSearchContext pathContext) {
    final Path finalizedPath = pathContext.getPathSearch().getFinalizedPath(e);
    final EdgeState ready = pathContext.getConfiguration().b(e);
    ready.c(finalizedPath, true);
    ready.c(finalizedPath, false);
  }

  private void routeEdgeList(EdgeList deferred, PathSearchContext pathCtx, PathSearchConfiguration configuration) {
    LayoutGraph graph = configuration.getGraph();
    PathSearchResult result = pathCtx.getPathSearchResult();

    // Set at the start and set back to false at the end of this method.
    pathCtx.b(true);

    IDataMap registeredInfo = (IDataMap) graph.getDataProvider(REGISTERED_EDGE_INFO_DPKEY);
    // getEdgeInfo(e).c() runs for every edge that already has a path in the result, before any
    // group is rerouted.
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      if (result.getPath(e) != null) {
        result.getEdgeInfo(e).c();
      }
    }

    EdgeList requeue = new EdgeList();

    // Groups are formed with isDirtyPass true, so every given edge is included regardless of
    // context.f.
    for (Iterator<Object> iterator = this.collectEdgeGroups(deferred.edges(), this.edgeLayoutContext, true).iterator(); iterator.hasNext(); ) {
      EdgeList currentEdges = (EdgeList) iterator.next();

      // remove the current routes and release their registered obstacles
      IDataMap tmp = Maps.createHashedDataMap();
      for (IEdgeCursor selectedEdges = currentEdges.edges(); selectedEdges.ok(); selectedEdges.next()) {
        Edge edge = selectedEdges.edge();
        // For each edge, the finalized path is stored, the search receives b(pathCtx, edge, null),
        // and the edge's cell registrations are unregistered. The registration list is kept in tmp
        // so it can be registered again.
        EdgePathRequest partitionInfo = pathCtx.b(edge);

        this.applyFinalizedPath(edge, pathCtx);

        pathCtx.getPathSearch().b(pathCtx, edge, null);
        ArrayList releases = (ArrayList) registeredInfo.get(partitionInfo);
        tmp.set(partitionInfo, releases);
        registeredInfo.set(partitionInfo, null);
        for (int i = 0; i < releases.size(); i++) {
          CellIntervalTracker.EdgeCellRegistration release = (CellIntervalTracker.EdgeCellRegistration) releases.get(i);
          release.unregister();
        }
      }

      pathCtx.setEdges(currentEdges);
      this.getPathSearch().findPaths(pathCtx);

      // A group fails if any of its edges has no registration list after the search. In that case
      // every edge of the group gets its old registrations back.
      boolean failure = false;
      for (IEdgeCursor cursor = currentEdges.edges(); cursor.ok(); cursor.next()) {
        Object edgeInfo = registeredInfo.get(pathCtx.b(cursor.edge()));
        if (edgeInfo == null) {
          failure = true;
          break;
        }
      }
      if (failure) {
        // restore the previous routes
        for (IEdgeCursor selectedEdges = currentEdges.edges(); selectedEdges.ok(); selectedEdges.next()) {
          Edge edge = selectedEdges.edge();
          EdgePathRequest partitionInfo = pathCtx.b(edge);

          ArrayList releases = (ArrayList) tmp.get(partitionInfo);
          registeredInfo.set(partitionInfo, releases);
          for (int i = 0; i < releases.size(); i++) {
            CellIntervalTracker.EdgeCellRegistration release = (CellIntervalTracker.EdgeCellRegistration) releases.get(i);
            release.register();
          }
        }
      } else {
        // Successful groups are collected and routed through channel routing together after the
        // loop, using the same result object.
        requeue.addAll(currentEdges);
      }
    }

    if (!requeue.isEmpty()) {
        this.getChannelRouting().route(requeue, result);
    }

    pathCtx.b(false);
  }

  public GraphPartition getPartition() {
    return graphPartition;
  }

  void setPartition(GraphPartition p) {
    graphPartition = p;
  }

  /**
   * Created on first use and shared by all passes of one call. It is dropped at the end of
   * applyLayout unless keepState was called.
   */
  private IObstaclePartition getObstaclePartition() {
    if (obstaclePartition == null) {
        obstaclePartition = createObstacleDecomposition();
    }
    return obstaclePartition;
  }

  void setEdgeLayoutContext(x edgeLayoutContext) {
    this.edgeLayoutContext = edgeLayoutContext;
  }

  x getEdgeLayoutContext() {
    return edgeLayoutContext;
  }

  /**
   * Created on first use. routeEdgesWithPartition reuses this same object for the preliminary and
   * the main run, clearing it in between.
   */
  PathSearch getPathSearch() {
    if (pathSearch == null) {
        pathSearch = createPathSearch();
    }
    return pathSearch;
  }

  /**
   * Makes applyLayout keep the path search, obstacle partition and channel routing after it
   * finishes.
   */
  void keepState() {
    stateRetained = true;
  }

  private ChannelBasedPathRouting getChannelRouting() {
    if (channelRouting == null) {
        channelRouting = createPathRouting();
    }
    return channelRouting;
  }

  private static void recordStartTime(long startTime) {
  }

  /**
   * Runs routeAllEdges as the core of the label translator. Afterwards it restores the
   * ignored-labels provider saved by rememberProvider: the old provider is put back, or the key is
   * removed if there was none. Without a call to rememberProvider, the key is left untouched.
   */
  private static class LabelRoutingStage implements ILayoutAlgorithm {
    private IDataProvider savedProvider;
    private boolean providerSaved;
    private final EdgeRouter router;

    @Override
    public void applyLayout(LayoutGraph graph) {
        try {
            this.router.routeAllEdges(graph);
        } finally {
            if (this.providerSaved) {
                if (this.savedProvider != null) {
                    graph.addDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY, this.savedProvider);
                } else {
                    graph.removeDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY);
                }
            }
        }
    }

    void rememberProvider(IDataProvider savedProvider) {
        this.savedProvider = savedProvider;
        this.providerSaved = true;
    }

    LabelRoutingStage(EdgeRouter router) {
      this.router = router;
    }
  }

  /**
   * A label counts as ignored if the explicit map marks it or the previous provider does. A null
   * previous provider means only the explicit marks count.
   */
  private static class IgnoredLabelsProvider extends DataProviderAdapter {
    private final IDataMap explicitLabels;
    private final IDataProvider fallbackProvider;

    public IgnoredLabelsProvider(IDataMap explicitLabels, IDataProvider fallbackProvider) {
      this.explicitLabels = explicitLabels;
      this.fallbackProvider = fallbackProvider;
    }

    // first check the explicit labels, then the previously registered provider
    @Override
    public boolean getBool(Object dataHolder) {
        if (this.explicitLabels.getBool(dataHolder)) {
            return true;
        }
      if (this.fallbackProvider == null) {
          return false;
      }
      return this.fallbackProvider.getBool(dataHolder);
    }
  }

  /**
   * Pairs a path segment with its edge so overlap handling can tell which edges meet. The
   * segment's bounding box is the only geometry it exposes.
   */
  private static class EdgeSegment implements IPlaneObject {
    final LineSegment segment;
    final Edge edge;

    EdgeSegment(Edge edge, LineSegment segment) {
      this.edge = edge;
      this.segment = segment;
    }

    @Override
    public YRectangle getBoundingBox() {
      return this.segment.getBoundingBox();
    }
  }

  /**
   * Higher scores mark better reroute candidates: more points and crossings raise the score, and a
   * higher port relation lowers it. For example, 6 points, relation 2 and 3 crossings with no
   * bends give 7.
   */
  private static class EdgeScore {
    int pointCount;
    int portCost;
    int crossingCount;
    private int bendCount;

    public int getScore() {
      return pointCount - portCost + crossingCount + 8 * bendCount;
    }
  }

  /**
   * Orders by descending score, and equal scores compare as 0.
   */
  private static class ScoreComparator implements Comparator<Object> {
    private IDataProvider scores;

    ScoreComparator(IDataProvider scores) {
      this.scores = scores;
    }

    @Override
    public int compare(final Object arg0, final Object arg1) {
      final int o1 = ((EdgeScore) this.scores.get(arg0)).getScore();
      final int o2 = ((EdgeScore) this.scores.get(arg1)).getScore();
      return o1 < o2 ? 1 : (o1 > o2 ? -1 : 0);
    }
  }

  /**
   * Receives segment pairs from the overlap test. It may pick edges for rerouting and counts
   * crossings into each edge's score.
   */
  private final static class OverlapChecker implements IntersectionAlgorithm.IIntersectionHandler {
    private final IEdgeMap eligibleEdges;
    private final IEdgeMap processed;
    private final EdgeList neededRerouting;
    private final IEdgeMap scoreMap;
    private final EdgeRouter router;

    public OverlapChecker(EdgeRouter r, IEdgeMap eligibleEdges, IEdgeMap processed, EdgeList neededRerouting, IEdgeMap scoreMap) {
      this.router = r;
      this.eligibleEdges = eligibleEdges;
      this.processed = processed;
      this.neededRerouting = neededRerouting;
      this.scoreMap = scoreMap;
    }

    @Override
    public final void checkIntersection(Object o1, Object o2) {
      EdgeSegment seg1 = (EdgeSegment) o1;
      EdgeSegment seg2 = (EdgeSegment) o2;

      // overlapping parallel segments make one of the two edges a reroute candidate
      if (isHorizontalSegment(seg1.segment) == isHorizontalSegment(seg2.segment) ||
          isVerticalSegment(seg1.segment) == isVerticalSegment(seg2.segment)) {

        // seg1's box is grown by EPSILON on every side, so segments that only touch also count as
        // overlapping.
        YRectangle box = seg1.segment.getBoundingBox();
        box = new YRectangle(box.getX() - EPSILON, box.getY() - EPSILON, box.getWidth() + 2 * EPSILON, box.getHeight() + 2 * EPSILON);
        if (seg2.segment.intersects(box)) {
          // seg1's edge is preferred. seg2's edge is taken only when seg1's is not eligible or is
          // in a bus. Neither is taken once either edge has already been picked.
          if (this.eligibleEdges.getBool(seg1.edge) && !router.isEdgeInBus(seg1.edge)) {
            if (!this.processed.getBool(seg1.edge) && !this.processed.getBool(seg2.edge)) {
              neededRerouting.add(seg1.edge);
              this.processed.setBool(seg1.edge, true);
            }
          } else if (this.eligibleEdges.getBool(seg2.edge) && !router.isEdgeInBus(seg2.edge)
                  && !this.processed.getBool(seg1.edge) && !this.processed.getBool(seg2.edge)) {
            this.neededRerouting.add(seg2.edge);
            this.processed.setBool(seg2.edge, true);
          }
        }
      }

      // Every intersecting pair adds one crossing to each edge. A self-crossing adds one crossing
      // and makes the edge a candidate if it is eligible, not in a bus and not yet picked.
      if (LineSegment.getIntersection(seg1.segment, seg2.segment) != null) {
        if (seg1.edge == seg2.edge) {
          // the edge crosses itself
          ((EdgeScore) this.scoreMap.get(seg1.edge)).crossingCount++;
          if (this.eligibleEdges.getBool(seg1.edge) && !router.isEdgeInBus(seg1.edge) && !this.processed.getBool(seg1.edge)) {
            neededRerouting.add(seg1.edge);
            processed.setBool(seg1.edge, true);
          }
          return;
        }
        ((EdgeScore) this.scoreMap.get(seg1.edge)).crossingCount++;
        ((EdgeScore) this.scoreMap.get(seg2.edge)).crossingCount++;
      }
    }
  }

  /**
   * Marks the edges that are excluded from the post-processing.
   */
  private final static class NeedsRoutingProvider extends DataProviderAdapter {
    private final x layoutContext;
    private final boolean checkLabels;
    private final LayoutGraph graph;
    private final EdgeRouter router;

    public NeedsRoutingProvider(final EdgeRouter router, final x layoutContext, final boolean checkLabels, final LayoutGraph graph) {
      this.router = router;
      this.layoutContext = layoutContext;
      this.checkLabels = checkLabels;
      this.graph = graph;
    }

    @Override
    public boolean getBool(Object dataHolder) {
      // True for edges not accepted by context.f, for edges with intermediate routing points in
      // the provider or default descriptor and, when checkLabels is set, for edges with at least
      // one label.
      final Edge e = (Edge) dataHolder;
      if (!this.layoutContext.f(e)) {
        return true;
      }
      final Collection routingPoints = router.getDataProviderLayoutDescriptor(e).getIntermediateRoutingPoints();
      if ((routingPoints != null) && (!routingPoints.isEmpty())) {
        return true;
      }
      if (checkLabels) {
        IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(e);
        if (labels != null && labels.length > 0) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Provides the edge layout descriptor of each edge.
   */
  private final static class EdgeDescriptorProvider extends DataProviderAdapter {
    private final EdgeRouter router;

    public EdgeDescriptorProvider(EdgeRouter r) {
      this.router = r;
    }

    @Override
    public Object get(Object dataHolder) {
      // Reads through getEdgeLayoutDescriptor, so it answers from the live context during
      // post-processing.
      return router.getEdgeLayoutDescriptor((Edge) dataHolder);
    }
  }

  /**
   * Collects the members with equal d() values together with the edges of what each member's g()
   * returns. distributeBusEdges decides by the edge count, not by the member count.
   */
  private static class EdgeBundle {
    private ArrayList entries = new ArrayList();
    private EdgeList edges = new EdgeList();

    EdgeBundle() {
    }

    EdgeList getEdges() {
      return edges;
    }

    int getEntryCount() {
      return edges.size();
    }

    void addEntry(BundleMember bundleMember) {
      entries.add(bundleMember);
      edges.addAll(bundleMember.g().getEdgeCursor());
    }

    void applyEdgeState(boolean affected, x context) {
      for (IEdgeCursor cursor = edges.edges(); cursor.ok(); cursor.next()) {
        context.c(cursor.edge(), affected);
      }
    }

    void setAllEntries(boolean value) {
      for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
        BundleMember bundleMember = (BundleMember) iterator.next();
        bundleMember.b(value);
      }
    }
  }

  /**
   * Orders edges by how many of their two end nodes pass context.b, a value from 0 to 2, comparing
   * the two counts with Comparators.compare.
   */
  private static final class EndpointComparator implements Comparator<Object> {
    private final x context;

    public EndpointComparator(x context) {
      this.context = context;
    }

    @Override
    public final int compare(final Object arg0, final Object arg1) {
      final Edge e1 = (Edge) arg0;
      final Edge e2 = (Edge) arg1;
      return Comparators.compare(this.countFixedEndpoints(e1, this.context), this.countFixedEndpoints(e2, this.context));
    }

    final int countFixedEndpoints(Edge e, x context) {
      int count = 0;
      if (context.b(e.source())) {
        count++;
      }
      if (context.b(e.target())) {
        count++;
      }
      return count;
    }
  }
}
