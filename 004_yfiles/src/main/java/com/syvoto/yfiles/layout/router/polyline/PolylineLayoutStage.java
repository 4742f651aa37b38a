package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.router.Scope;

/**
 * Layout stage that turns the orthogonal paths of edges into octilinear ones: every bend between a
 * horizontal and a vertical segment is replaced by a diagonal segment. The diagonal has the
 * preferred octilinear segment length if the adjacent segments allow it; it takes at most the
 * maximum octilinear segment ratio of each adjacent segment, and it is shortened (or the bend kept)
 * where it would come closer to a node than the minimum node to edge distance.
 * <p>
 * The two lengths are taken from the edge layout descriptor of an edge in {@link #ev}, and from
 * {@link #f(double)} and {@link #e(double)} for edges without one.
 * </p>
 */
class PolylineLayoutStage extends AbstractLayoutStage {
  private static final double EPSILON = 1e-6;
  private static final double SQRT_2 = Math.sqrt(2);
  // a diagonal that does not keep its distance to the nodes is halved at most this often
  private static final int MAX_SHORTENINGS = 3;

  /**
   * The edge layout descriptor of each edge, or <code>null</code>.
   */
  IEdgeMap ev;

  private double minimumNodeToEdgeDistance = 10;
  private Object affectedEdgesDpKey;
  private Scope scope = Scope.ROUTE_ALL_EDGES;
  private double preferredSegmentLength = 30;
  private double maximumSegmentRatio = 0.3;

  PolylineLayoutStage(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeToEdgeDistance;
  }

  public void setMinimumNodeToEdgeDistance(double distance) {
    this.minimumNodeToEdgeDistance = distance;
  }

  public Object getAffectedEdgesDpKey() {
    return affectedEdgesDpKey;
  }

  /**
   * Sets the key of the provider that marks the edges to change with the scope
   * {@link Scope#ROUTE_AFFECTED_EDGES}.
   */
  public void setAffectedEdgesDpKey(Object key) {
    this.affectedEdgesDpKey = key;
  }

  public Scope getScope() {
    return scope;
  }

  public void setScope(Scope scope) {
    this.scope = scope;
  }

  /**
   * Sets the preferred length of the diagonal segments of edges without an edge layout descriptor.
   */
  void f(double length) {
    this.preferredSegmentLength = length;
  }

  /**
   * Sets the share of an adjacent segment that a diagonal segment may take at most, for edges
   * without an edge layout descriptor.
   */
  void e(double ratio) {
    this.maximumSegmentRatio = ratio;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    // The core layout runs first, so the diagonals are cut into the paths it produced.
    applyLayoutCore(graph);
    IDataProvider affected = scope == Scope.ROUTE_AFFECTED_EDGES && affectedEdgesDpKey != null
        ? graph.getDataProvider(affectedEdgesDpKey) : null;
    // With the affected-edges scope and no key or no provider, no edge is changed; with any other
    // scope, every edge is.
    if (scope == Scope.ROUTE_AFFECTED_EDGES && affected == null) {
      return;
    }
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      if (affected == null || affected.getBool(edge)) {
        makeOctilinear(graph, edge);
      }
    }
  }

  private void makeOctilinear(LayoutGraph graph, Edge edge) {
    EdgeLayoutDescriptor descriptor = ev != null ? (EdgeLayoutDescriptor) ev.get(edge) : null;
    double preferred = descriptor != null ? descriptor.getPreferredOctilinearSegmentLength() : preferredSegmentLength;
    double ratio = descriptor != null ? descriptor.getMaximumOctilinearSegmentRatio() : maximumSegmentRatio;
    // A non-positive length or ratio turns the diagonals off for this edge.
    if (preferred <= 0 || ratio <= 0) {
      return;
    }
    YPoint[] points = graph.getPath(edge).toArray();
    // Fewer than three points leave no inner point to cut.
    if (points.length < 3) {
      return;
    }
    YList path = new YList();
    path.add(points[0]);
    boolean changed = false;
    // The neighbours are always read from the original points, never from the cut points added
    // before.
    for (int i = 1; i < points.length - 1; i++) {
      YPoint before = points[i - 1];
      YPoint bend = points[i];
      YPoint after = points[i + 1];
      double inLength = YPoint.distance(before, bend);
      double outLength = YPoint.distance(bend, after);
      // Zero-length segments are left alone, because pointTowards divides by the segment length.
      if (!isCorner(before, bend, after) || inLength < EPSILON || outLength < EPSILON) {
        path.add(bend);
        continue;
      }
      // a diagonal of length d has legs of length d / sqrt(2) on the two segments
      double leg = Math.min(preferred / SQRT_2, ratio * Math.min(inLength, outLength));
      YPoint[] cut = null;
      // There are at most MAX_SHORTENINGS + 1 tries, e.g. legs of 12, 6, 3 and 1.5; the loop stops
      // early once the leg is no longer above EPSILON.
      for (int attempt = 0; attempt <= MAX_SHORTENINGS && cut == null && leg > EPSILON; attempt++) {
        YPoint start = pointTowards(bend, before, leg, inLength);
        YPoint end = pointTowards(bend, after, leg, outLength);
        if (keepsNodeDistance(graph, edge, new LineSegment(start, end))) {
          cut = new YPoint[]{start, end};
        } else {
          leg *= 0.5;
        }
      }
      if (cut != null) {
        path.add(cut[0]);
        path.add(cut[1]);
        changed = true;
      } else {
        // No try kept the node distance, so the bend stays as it was.
        path.add(bend);
      }
    }
    path.add(points[points.length - 1]);
    // The path is only replaced when at least one bend was cut.
    if (changed) {
      graph.setPath(edge, path);
    }
  }

  /**
   * Whether one of the two segments at the bend is horizontal and the other vertical.
   */
  private static boolean isCorner(YPoint before, YPoint bend, YPoint after) {
    // A zero-length segment counts as both horizontal and vertical, which is why the caller checks
    // the lengths separately.
    boolean inHorizontal = Math.abs(before.y - bend.y) < EPSILON;
    boolean inVertical = Math.abs(before.x - bend.x) < EPSILON;
    boolean outHorizontal = Math.abs(bend.y - after.y) < EPSILON;
    boolean outVertical = Math.abs(bend.x - after.x) < EPSILON;
    return (inHorizontal && outVertical) || (inVertical && outHorizontal);
  }

  /**
   * Returns the point at the given distance from <code>from</code> on the way to <code>to</code>.
   */
  private static YPoint pointTowards(YPoint from, YPoint to, double distance, double length) {
    // Length must be positive; a factor of 0 gives from, and 1 gives to.
    double factor = distance / length;
    return new YPoint(from.x + (to.x - from.x) * factor, from.y + (to.y - from.y) * factor);
  }

  /**
   * Whether the segment keeps the minimum node to edge distance to all nodes. The end nodes of the
   * edge only must not be crossed, since the edge comes close to them anyway.
   */
  private boolean keepsNodeDistance(LayoutGraph graph, Edge edge, LineSegment segment) {
    // A negative distance counts as zero, so boxes are never shrunk.
    double distance = Math.max(0, minimumNodeToEdgeDistance);
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node node = cursor.node();
      YRectangle box = graph.getBoundingBox(node);
      if (node != edge.source() && node != edge.target()) {
        box = new YRectangle(box.getX() - distance, box.getY() - distance,
            box.getWidth() + 2 * distance, box.getHeight() + 2 * distance);
      }
      if (segment.intersects(box)) {
        return false;
      }
    }
    return true;
  }
}
