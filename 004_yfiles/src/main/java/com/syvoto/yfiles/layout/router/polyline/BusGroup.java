package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * The edges that share one {@link BusDescriptor}, routed together as a bus.
 * <p>
 * The bus gets a backbone, a list of orthogonal segments. Each backbone segment is represented by a bus node in the
 * graph whose box covers the segment; the edges of the group are split into part edges that connect their end
 * nodes to these bus nodes.
 * </p>
 */
class BusGroup {
  private final EdgeList edges;
  private final BusDescriptor busDescriptor;
  private final List<BusNode> busNodes;
  /** Part edges per original edge: index 0 at the source side, index 1 at the target side. */
  private final Map<Edge, Edge[]> partEdges;
  /** The backbone segments, one per bus node. */
  private final List<LineSegment> segments;
  /** The graph of the points on the backbone, built by {@link #prepareRouting(LayoutGraph, PolylineRouteContext)}. */
  private Graph pointGraph;
  /**
   * Both maps are null until prepareRouting and again after dispose. pointOf gives the location of
   * each point graph node. pieceLength gives the length of each piece, which serves as its weight
   * in shortestPaths.
   */
  private Map<Node, YPoint> pointOf;
  private Map<Edge, Double> pieceLength;

  /**
   * Creates the group of the given edges.
   * @param edges the edges of the bus
   * @param busDescriptor the descriptor the edges share
   */
  BusGroup(EdgeList edges, BusDescriptor busDescriptor) {
    this.edges = edges;
    this.busDescriptor = busDescriptor;
    this.busNodes = new ArrayList<BusNode>();
    this.partEdges = new HashMap<Edge, Edge[]>();
    this.segments = new ArrayList<LineSegment>();
  }

  /**
   * Returns the edges of the bus.
   */
  EdgeList getEdges() {
    return edges;
  }

  /**
   * Returns the descriptor the edges share.
   */
  BusDescriptor getBusDescriptor() {
    return busDescriptor;
  }

  /**
   * Returns the end nodes of the edges of the bus, each once, in the order of the edges.
   */
  NodeList getNodes() {
    NodeList nodes = new NodeList();
    // The set keeps a node that several edges share, or both ends of a self-loop, from being added
    // twice.
    Set<Node> seen = new HashSet<Node>();
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (seen.add(edge.source())) {
        nodes.add(edge.source());
      }
      if (seen.add(edge.target())) {
        nodes.add(edge.target());
      }
    }
    return nodes;
  }

  /**
   * Returns whether the descriptor prescribes the path of the bus.
   */
  boolean hasBusPath() {
    YPointPath busPoints = busDescriptor.getBusPoints();
    // A single point is no path, so at least two points are required.
    return busPoints != null && busPoints.length() > 1;
  }

  /**
   * Returns the path of the bus prescribed by the descriptor, or <code>null</code>.
   */
  YPointPath getBusPath() {
    return busDescriptor.getBusPoints();
  }

  /**
   * Returns the maximum number of backbone segments the backbone of this bus may have: one unless the descriptor
   * allows several.
   */
  int getBackboneInput() {
    // Integer.MAX_VALUE stands for no limit on the number of segments.
    return busDescriptor.isMultipleBackboneSegmentsAllowed() ? Integer.MAX_VALUE : 1;
  }

  /**
   * Returns the {@link BusNode}s of the backbone, in the order of the backbone segments.
   */
  Collection<BusNode> getBusNodes() {
    return busNodes;
  }

  /**
   * Sets the backbone of the bus: for each of its segments a bus node is created whose box covers the segment. The
   * segments are also stored as the computed bus points of the descriptor.
   * @param graph the graph the bus is routed in
   * @param backbone the backbone segments ({@link LineSegment}s)
   * @param context the context that creates the nodes
   */
  void setBackbone(LayoutGraph graph, YList backbone, PolylineRouteContext context) {
    // Any earlier backbone is replaced. Its bus nodes are only dropped from the list here; they
    // are not removed from the graph.
    busNodes.clear();
    segments.clear();
    YList points = new YList();
    for (Iterator it = backbone.iterator(); it.hasNext();) {
      LineSegment segment = (LineSegment) it.next();
      YPoint p1 = segment.getFirstEndPoint();
      YPoint p2 = segment.getSecondEndPoint();
      Node node = context.createBendNode(new YPoint((p1.getX() + p2.getX()) * 0.5, (p1.getY() + p2.getY()) * 0.5));
      // One extent of an orthogonal segment is zero, so each size is kept at least 1. For example,
      // (0,0)-(10,0) gives a 10 x 1 box centred at (5,0).
      double width = Math.max(1, Math.abs(p2.getX() - p1.getX()));
      double height = Math.max(1, Math.abs(p2.getY() - p1.getY()));
      // The center is read before resizing and set again afterwards, so the node stays on the
      // segment midpoint whatever point setSize keeps fixed.
      YPoint center = graph.getCenter(node);
      graph.setSize(node, width, height);
      graph.setCenter(node, center);
      busNodes.add(new BusNode(node, true));
      segments.add(segment);
      // An end point shared by consecutive segments is added once. For example, (0,0)-(10,0) and
      // (10,0)-(10,5) give (0,0), (10,0), (10,5).
      if (points.isEmpty() || !p1.equals(points.last())) {
        points.add(p1);
      }
      points.add(p2);
    }
    busDescriptor.b(new YPointPath(points));
  }

  /**
   * Registers the part edge that replaces the given end of an edge of the bus.
   * @param edge the edge of the bus
   * @param partEdge the edge that connects that end to the bus
   * @param sourceSide whether the part edge covers the source end (<code>true</code>) or the target end
   */
  void setPartEdge(Edge edge, Edge partEdge, boolean sourceSide) {
    Edge[] parts = partEdges.get(edge);
    if (parts == null) {
      // The array is created when the first end is registered. The other end stays null until it
      // is set.
      parts = new Edge[2];
      partEdges.put(edge, parts);
    }
    parts[sourceSide ? 0 : 1] = partEdge;
  }

  /**
   * Returns the part edge that replaces the given end of an edge of the bus, or <code>null</code>.
   */
  Edge getPartEdge(Edge edge, boolean sourceSide) {
    Edge[] parts = partEdges.get(edge);
    return parts == null ? null : parts[sourceSide ? 0 : 1];
  }

  /**
   * Builds the graph of the points on the backbone after the part edges are routed: its nodes are the end points of
   * the backbone segments, their crossings and the points where the part edges meet the bus; its edges are the
   * pieces of the segments between them.
   * @param graph the graph the bus is routed in
   * @param context the context of the routing
   */
  void prepareRouting(LayoutGraph graph, PolylineRouteContext context) {
    // All point data is rebuilt from scratch on each call.
    pointGraph = new Graph();
    pointOf = new HashMap<Node, YPoint>();
    pieceLength = new HashMap<Edge, Double>();
    List<List<YPoint>> pointsPerSegment = new ArrayList<List<YPoint>>();
    for (int i = 0; i < segments.size(); i++) {
      LineSegment segment = segments.get(i);
      List<YPoint> onSegment = new ArrayList<YPoint>();
      onSegment.add(segment.getFirstEndPoint());
      onSegment.add(segment.getSecondEndPoint());
      for (int j = 0; j < segments.size(); j++) {
        if (j != i) {
          YPoint crossing = LineSegment.getIntersection(segment, segments.get(j));
          // Only crossings that lie on this segment split it. They become the points where a way
          // can turn onto the other segment.
          if (crossing != null && segment.intersects(crossing)) {
            onSegment.add(crossing);
          }
        }
      }
      pointsPerSegment.add(onSegment);
    }
    for (Iterator<Edge[]> it = partEdges.values().iterator(); it.hasNext();) {
      Edge[] parts = it.next();
      for (int k = 0; k < parts.length; k++) {
        // Part edges no longer in the graph are skipped, since their paths cannot be read.
        if (parts[k] != null && graph.contains(parts[k])) {
          YPoint attach = attachPoint(graph, parts[k]);
          int index = nearestSegment(attach);
          if (index >= 0) {
            // The attach point is projected onto its nearest segment, so the point added lies on
            // the backbone even when the path ends beside it, for example on the border of a bus
            // node box 1 wide.
            pointsPerSegment.get(index).add(project(segments.get(index), attach));
          }
        }
      }
    }
    // Points are matched by equality across segments. A crossing or end point found on two
    // segments becomes one node and so joins the segments.
    Map<YPoint, Node> nodeAt = new HashMap<YPoint, Node>();
    for (int i = 0; i < segments.size(); i++) {
      List<YPoint> onSegment = pointsPerSegment.get(i);
      final YPoint origin = segments.get(i).getFirstEndPoint();
      // Sorting by distance from the first end point orders the points along the segment, so
      // neighbouring points bound the pieces.
      onSegment.sort((a, b) -> Double.compare(YPoint.distance(origin, a), YPoint.distance(origin, b)));
      Node previous = null;
      YPoint previousPoint = null;
      for (int k = 0; k < onSegment.size(); k++) {
        YPoint point = onSegment.get(k);
        Node node = nodeAt.get(point);
        if (node == null) {
          node = pointGraph.createNode();
          nodeAt.put(point, node);
          pointOf.put(node, point);
        }
        // Equal neighbouring points share a node and get no piece between them.
        if (previous != null && previous != node) {
          Edge piece = pointGraph.createEdge(previous, node);
          pieceLength.put(piece, YPoint.distance(previousPoint, point));
        }
        previous = node;
        previousPoint = point;
      }
    }
  }

  /**
   * Computes the shortest way along the backbone from the point where the source part edge of the given edge meets
   * the bus to the point where its target part edge meets it.
   * @param edge an edge of the bus
   * @param usedPieces receives the pieces of the backbone the way passes
   * @param nodeEdgeMap receives for each point on the way the first edge whose way passes it
   * @return the points of the way, or an empty list if the edge has no part edges on both sides
   */
  NodeList collectPathNodes(Edge edge, EdgeList usedPieces, INodeMap nodeEdgeMap) {
    NodeList path = new NodeList();
    Edge sourcePart = getPartEdge(edge, true);
    Edge targetPart = getPartEdge(edge, false);
    // Without a point graph, or without a part edge at either end, the edge has no way along the
    // bus.
    if (pointGraph == null || sourcePart == null || targetPart == null) {
      return path;
    }
    LayoutGraph graph = (LayoutGraph) sourcePart.getGraph();
    Node start = nearestPoint(attachPoint(graph, sourcePart));
    Node end = nearestPoint(attachPoint(graph, targetPart));
    if (start == null || end == null) {
      return path;
    }
    Map<Node, Edge> reachedBy = shortestPaths(start);
    // An end that was not reached lies on a part of the backbone that is not connected to the
    // start. When start == end, the way is the single point.
    if (start != end && !reachedBy.containsKey(end)) {
      return path;
    }
    // This follows the reaching pieces back from the end and prepends each point, so the list runs
    // from start to end.
    for (Node node = end; node != start; ) {
      Edge piece = reachedBy.get(node);
      path.addFirst(node);
      // A piece passed by several edges is recorded once.
      if (!usedPieces.contains(piece)) {
        usedPieces.add(piece);
      }
      node = piece.opposite(node);
    }
    path.addFirst(start);
    for (INodeCursor nc = path.nodes(); nc.ok(); nc.next()) {
      // Only the first edge to pass a point is recorded; later edges leave the entry unchanged.
      if (nodeEdgeMap.get(nc.node()) == null) {
        nodeEdgeMap.set(nc.node(), edge);
      }
    }
    return path;
  }

  /**
   * Collects the parts of the backbone that no way of an edge passes, as excursions from a point of such a way: each
   * list starts with that point, followed by the points out to the ends of the branch and back.
   * @param usedPieces the pieces of the backbone passed by the ways of the edges
   * @param nodeEdgeMap the points passed by the ways of the edges
   * @return the branch lists, or <code>null</code> if the ways cover the whole backbone
   */
  Iterable<NodeList> collectBranchPaths(EdgeList usedPieces, INodeMap nodeEdgeMap) {
    if (pointGraph == null) {
      return null;
    }
    // Pieces on some way count as visited, so the excursions cover only unused pieces.
    Set<Edge> visited = new HashSet<Edge>();
    for (IEdgeCursor ec = usedPieces.edges(); ec.ok(); ec.next()) {
      visited.add(ec.edge());
    }
    List<NodeList> branches = new ArrayList<NodeList>();
    for (INodeCursor nc = pointGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node key = nc.node();
      // Excursions start only at points on a way. Points that only unused pieces reach are
      // collected from there.
      if (nodeEdgeMap.get(key) == null) {
        continue;
      }
      NodeList excursion = new NodeList();
      collectExcursion(key, visited, nodeEdgeMap, excursion);
      if (!excursion.isEmpty()) {
        excursion.addFirst(key);
        branches.add(excursion);
      }
    }
    // This returns null, not an empty list, when nothing is left over.
    return branches.isEmpty() ? null : branches;
  }

  /**
   * Walks the unvisited pieces from the given point depth first and appends the points out and back.
   */
  private void collectExcursion(Node from, Set<Edge> visited, INodeMap nodeEdgeMap, NodeList excursion) {
    for (IEdgeCursor ec = from.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge piece = ec.edge();
      // add returns false for a piece already walked, so each unused piece is walked once even
      // inside cycles.
      if (visited.add(piece)) {
        Node next = piece.opposite(from);
        excursion.add(next);
        // The walk does not continue past a point on a way. Unused pieces beyond it are left to
        // the loop in collectBranchPaths.
        if (nodeEdgeMap.get(next) == null) {
          collectExcursion(next, visited, nodeEdgeMap, excursion);
        }
        // Each piece is walked out and back. For example, from a with pieces to b and c, the final
        // list is a, b, a, c, a.
        excursion.add(from);
      }
    }
  }

  /**
   * Returns the locations of the given points of the backbone.
   */
  YList createPointPath(NodeList path) {
    YList points = new YList();
    for (INodeCursor nc = path.nodes(); nc.ok(); nc.next()) {
      // pointOf is filled only between prepareRouting and dispose, so this works only in that
      // window.
      points.add(pointOf.get(nc.node()));
    }
    return points;
  }

  /**
   * Removes the bus nodes from the graph, together with the part edges at them.
   */
  void removeTemporaryElements(LayoutGraph graph) {
    for (int i = 0; i < busNodes.size(); i++) {
      Node node = busNodes.get(i).getNode();
      // Nodes already removed are skipped. Removing a node removes its edges too, which takes the
      // part edges at the bus nodes with it.
      if (graph.contains(node)) {
        graph.removeNode(node);
      }
    }
    busNodes.clear();
  }

  /**
   * Releases the data of the routing of this bus.
   */
  void dispose() {
    pointGraph = null;
    pointOf = null;
    pieceLength = null;
    partEdges.clear();
    segments.clear();
  }

  /**
   * Returns the point where the part edge meets its bus node: the end of its path at the bus node.
   */
  private YPoint attachPoint(LayoutGraph graph, Edge partEdge) {
    YList path = graph.getPathList(partEdge);
    // The path end at the bus node is its first point when the part edge leaves the bus node, and
    // its last point otherwise.
    return isBusNode(partEdge.source()) ? (YPoint) path.first() : (YPoint) path.last();
  }

  private boolean isBusNode(Node node) {
    for (int i = 0; i < busNodes.size(); i++) {
      if (busNodes.get(i).getNode() == node) {
        return true;
      }
    }
    return false;
  }

  private int nearestSegment(YPoint p) {
    // This stays -1 only when there are no segments.
    int best = -1;
    double bestDistance = Double.MAX_VALUE;
    for (int i = 0; i < segments.size(); i++) {
      double distance = YPoint.distance(p, project(segments.get(i), p));
      if (distance < bestDistance) {
        bestDistance = distance;
        best = i;
      }
    }
    return best;
  }

  private Node nearestPoint(YPoint p) {
    Node best = null;
    double bestDistance = Double.MAX_VALUE;
    // This is a linear scan over all points. It returns null when the point graph has no nodes.
    for (Iterator<Map.Entry<Node, YPoint>> it = pointOf.entrySet().iterator(); it.hasNext();) {
      Map.Entry<Node, YPoint> entry = it.next();
      double distance = YPoint.distance(p, entry.getValue());
      if (distance < bestDistance) {
        bestDistance = distance;
        best = entry.getKey();
      }
    }
    return best;
  }

  /**
   * Returns the point of the (orthogonal) segment that is closest to <code>p</code>.
   */
  private static YPoint project(LineSegment segment, YPoint p) {
    YPoint a = segment.getFirstEndPoint();
    YPoint b = segment.getSecondEndPoint();
    // Clamping each coordinate to the segment's bounding box gives the closest point of a
    // horizontal or vertical segment. For example, (3,7) onto (0,0)-(10,0) gives (3,0), and (12,7)
    // gives (10,0).
    double x = Math.max(Math.min(a.getX(), b.getX()), Math.min(Math.max(a.getX(), b.getX()), p.getX()));
    double y = Math.max(Math.min(a.getY(), b.getY()), Math.min(Math.max(a.getY(), b.getY()), p.getY()));
    return new YPoint(x, y);
  }

  /**
   * Dijkstra over the point graph; returns for each reached point the piece it was reached by.
   */
  private Map<Node, Edge> shortestPaths(Node start) {
    final Map<Node, Double> distance = new HashMap<Node, Double>();
    Map<Node, Edge> reachedBy = new HashMap<Node, Edge>();
    // Each entry holds a node and its distance when queued, so one node may be queued several
    // times.
    PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
    distance.put(start, 0d);
    queue.add(new Object[] {start, 0d});
    while (!queue.isEmpty()) {
      Object[] entry = queue.poll();
      Node node = (Node) entry[0];
      double d = (Double) entry[1];
      // This skips stale entries that were queued before a shorter distance to the node was found.
      if (d > distance.get(node)) {
        continue;
      }
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge piece = ec.edge();
        Node next = piece.opposite(node);
        double nd = d + pieceLength.get(piece);
        Double old = distance.get(next);
        if (old == null || nd < old) {
          distance.put(next, nd);
          // The start never gets an entry, since no way to it is shorter than 0.
          reachedBy.put(next, piece);
          queue.add(new Object[] {next, nd});
        }
      }
    }
    return reachedBy;
  }
}
