/*
 * Collects the orthogonal polylines of the bus into a segment graph and records, for each bus
 * node, the point where it touches the bus. It then weights each segment-graph edge by its
 * Manhattan length and routes every movable edge along a shortest path between its two attachment
 * points. Attachments come from the terminals first, then from fixed edges, and the first point
 * recorded for a node wins. Edges that cannot be routed this way are left unchanged and returned.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.ShortestPaths;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a placed bus into the paths of its edges: the paths of the terminals and links of the bus and
 * the given segments form a {@link BusRouterSupport.SegmentGraph graph of segments}, and every movable edge
 * of the bus gets the shortest way through it from the point where its source connects to the bus to the
 * point where its target connects.
 */
final class BusRepresentations {

  private BusRepresentations() {
  }

  /**
   * Sets the paths of the movable edges of the bus along the bus.
   * @param group the bus
   * @param busTerminals the out edges of the bus nodes: the terminals to the nodes of the bus and the
   *                     connections between bus points
   * @param segments further {@link LineSegment}s that belong to the bus, such as the segments of fixed edges
   * @return the movable edges that the bus could not take; they have to be routed separately
   */
  static EdgeList b(BusRouterSupport._g group, EdgeList busTerminals, Collection segments) {
    final LayoutGraph graph = group.d();
    // Movable edges handed back for separate routing.
    final EdgeList postConnections = new EdgeList();
    final BusRouterSupport.SegmentGraph segmentGraph = new BusRouterSupport.SegmentGraph();
    // the point where each node of the bus connects to it
    final Map<Node, YPoint> attachments = new HashMap<Node, YPoint>();

    for (IEdgeCursor ec = busTerminals.edges(); ec.ok(); ec.next()) {
      final Edge terminal = ec.edge();
      final YPoint[] points = BusRouterSupport.c(graph.getPath(terminal).toArray());
      // A non-orthogonal polyline is left out of the segment graph entirely, and its end does not
      // become an attachment.
      if (!isOrthogonal(points)) {
        continue;
      }
      segmentGraph.addPoints(points);
      // The last point of a terminal is where its target node meets the bus; a node reached by
      // several terminals keeps the first.
      if (group.containsNode(terminal.target()) && !attachments.containsKey(terminal.target())) {
        final YPoint end = points[points.length - 1];
        attachments.put(terminal.target(), end);
        segmentGraph.addPoint(end);
      }
    }
    // Every element must be a LineSegment, or the cast throws; each becomes a two-point polyline.
    for (Object o : segments) {
      final LineSegment segment = (LineSegment) o;
      final YPoint[] points = BusRouterSupport.c(
          new YPoint[]{segment.getFirstEndPoint(), segment.getSecondEndPoint()});
      if (isOrthogonal(points)) {
        segmentGraph.addPoints(points);
      }
    }
    // fixed edges connect their end nodes to the bus where they end
    for (IEdgeCursor ec = group.k(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      if (!graph.contains(edge)) {
        continue;
      }
      final YPoint[] points = BusRouterSupport.c(graph.getPath(edge).toArray());
      if (!isOrthogonal(points)) {
        continue;
      }
      segmentGraph.addPoints(points);
      // Both ends of a fixed edge become attachments, but only for nodes that have none yet.
      addAttachment(attachments, segmentGraph, edge.source(), points[0]);
      addAttachment(attachments, segmentGraph, edge.target(), points[points.length - 1]);
    }

    // Runs only after all points, including every attachment point, have been added.
    segmentGraph.createGraph();
    final LayoutGraph busGraph = segmentGraph.getGraph();
    final IEdgeMap lengths = busGraph.createEdgeMap();
    for (IEdgeCursor ec = busGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final YPoint s = busGraph.getCenter(e.source());
      final YPoint t = busGraph.getCenter(e.target());
      // For an axis-parallel edge this equals its Euclidean length; centers (0, 0) and (0, 30)
      // give 30.
      lengths.setDouble(e, Math.abs(s.getX() - t.getX()) + Math.abs(s.getY() - t.getY()));
    }

    for (IEdgeCursor ec = group.e(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final YPoint sourcePoint = attachments.get(edge.source());
      final YPoint targetPoint = attachments.get(edge.target());
      // A missing attachment, or a point with no entry in pointNodes, leaves that end null.
      final Node start = sourcePoint != null ? (Node) segmentGraph.pointNodes.get(sourcePoint) : null;
      final Node end = targetPoint != null ? (Node) segmentGraph.pointNodes.get(targetPoint) : null;
      // Falls back when the edge is gone from graph, is a self-loop, lacks a node at either end,
      // has both ends attached at one node, or those nodes are not in busGraph.
      if (!graph.contains(edge) || edge.isSelfLoop() || start == null || end == null || start == end
          || !busGraph.contains(start) || !busGraph.contains(end)) {
        postConnections.add(edge);
        continue;
      }
      // Undirected search (false) weighted by lengths; an empty result means the two points are
      // not connected through the bus.
      final EdgeList way = ShortestPaths.singleSourceSingleSink(busGraph, start, end, false, lengths);
      if (way.isEmpty()) {
        postConnections.add(edge);
        continue;
      }
      // Runs from the exact source attachment point through the centers of the intermediate
      // segment nodes to the exact target attachment point.
      final YList path = new YList();
      path.add(sourcePoint);
      Node current = start;
      for (IEdgeCursor wc = way.edges(); wc.ok(); wc.next()) {
        // opposite walks the path edge by edge from start, whatever the stored direction of each
        // edge.
        current = wc.edge().opposite(current);
        path.add(current == end ? targetPoint : busGraph.getCenter(current));
      }
      // Collinear points are removed first, so only real bends are written.
      graph.setPath(edge, withoutStraightBends(path));
    }
    // Frees the edge map that was created on busGraph.
    busGraph.disposeEdgeMap(lengths);
    return postConnections;
  }

  private static void addAttachment(Map<Node, YPoint> attachments, BusRouterSupport.SegmentGraph segmentGraph,
                                    Node node, YPoint point) {
    // Keeps the first point seen for a node and adds only that point to the segment graph.
    if (!attachments.containsKey(node)) {
      attachments.put(node, point);
      segmentGraph.addPoint(point);
    }
  }

  /**
   * Returns the path without the inner points at which it runs straight on.
   */
  private static YList withoutStraightBends(YList path) {
    final YList result = new YList();
    final YPoint[] points = path.toArray(new YPoint[path.size()]);
    for (int i = 0; i < points.length; i++) {
      // The first and last points are always kept; an inner point is dropped when it lines up with
      // both neighbours on x or on y, so (0, 0), (0, 5), (0, 10) loses (0, 5) while (0, 0), (0,
      // 5), (5, 5) keeps it.
      if (i > 0 && i < points.length - 1) {
        final YPoint p = points[i - 1];
        final YPoint q = points[i + 1];
        final boolean straight =
            BusRouterSupport.isEqualCoordinate(p.getX(), points[i].getX()) && BusRouterSupport.isEqualCoordinate(points[i].getX(), q.getX())
            || BusRouterSupport.isEqualCoordinate(p.getY(), points[i].getY()) && BusRouterSupport.isEqualCoordinate(points[i].getY(), q.getY());
        if (straight) {
          continue;
        }
      }
      result.add(points[i]);
    }
    return result;
  }

  /**
   * Returns whether consecutive points differ in one coordinate only.
   */
  private static boolean isOrthogonal(YPoint[] points) {
    // A path with fewer than two points counts as not orthogonal, so every caller skips it.
    if (points.length < 2) {
      return false;
    }
    for (int i = 1; i < points.length; i++) {
      // Each step must keep x or y, as BusRouterSupport.isEqualCoordinate judges equality; a step
      // that repeats a point also passes.
      if (!BusRouterSupport.isEqualCoordinate(points[i - 1].getX(), points[i].getX())
          && !BusRouterSupport.isEqualCoordinate(points[i - 1].getY(), points[i].getY())) {
        return false;
      }
    }
    return true;
  }
}
