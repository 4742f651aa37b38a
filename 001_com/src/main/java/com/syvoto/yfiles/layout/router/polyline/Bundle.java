package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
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

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The edges of one bus: the edges that share a {@link BusDescriptor} and are routed along a common
 * backbone. Each segment of the backbone is a {@link BundleMember}, represented in the graph by a
 * node; the edges are cut into end edges that connect the end nodes with these member nodes, and
 * are merged again into the original edges once the bus is routed.
 */
class Bundle {
  private final EdgeList edges;
  private final BusDescriptor descriptor;
  private final NodeList nodes;
  /**
   * Holds only BundleMember objects; the other methods cast every element.
   */
  private final List<Object> members = new ArrayList<Object>();
  private final Map<Node, BundleMember> memberByNode = new HashMap<Node, BundleMember>();
  private final Map<Edge, Edge[]> endEdges = new HashMap<Edge, Edge[]>();
  private final Map<Edge, YPoint> attachPoints = new HashMap<Edge, YPoint>();
  /**
   * Keyed by identity: getPointPath finds the ends only for the very list that getPathNodes
   * returned, not for a copy with the same nodes.
   */
  private final Map<NodeList, YPoint[]> pathEnds = new IdentityHashMap<NodeList, YPoint[]>();
  private int backboneOptions = 1;

  /**
   * Creates the bundle of the edges of the bus.
   *
   * @param edges the edges of the bus
   * @param descriptor the descriptor that the edges share
   */
  Bundle(final EdgeList edges, final BusDescriptor descriptor) {
    this.edges = edges;
    this.descriptor = descriptor;
    this.nodes = new NodeList();
    // Keeps each end node once, in order of first appearance; a self-loop adds its node once.
    final Set<Node> seen = new HashSet<Node>();
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      if (seen.add(edge.source())) {
        nodes.add(edge.source());
      }
      if (seen.add(edge.target())) {
        nodes.add(edge.target());
      }
    }
  }

  /**
   * Returns the edges of the bus.
   */
  EdgeList getEdges() {
    return edges;
  }

  /**
   * Returns the edges of the bus (same as {@link #getEdges()}).
   */
  EdgeList f() {
    return edges;
  }

  /**
   * Returns the descriptor that the edges of the bus share.
   */
  BusDescriptor getBusDescriptor() {
    return descriptor;
  }

  /**
   * Returns the descriptor that the edges of the bus share (same as {@link #getBusDescriptor()}).
   */
  BusDescriptor i() {
    return descriptor;
  }

  /**
   * Returns the end nodes of the edges of the bus, each once.
   */
  NodeList getNodes() {
    return nodes;
  }

  /**
   * Returns the end nodes of the edges of the bus (same as {@link #getNodes()}).
   */
  NodeList d() {
    return nodes;
  }

  /**
   * Returns the {@link BundleMember}s, one per segment of the backbone.
   */
  List<Object> getMembers() {
    return members;
  }

  /**
   * Returns the {@link BundleMember}s (same as {@link #getMembers()}).
   */
  List<Object> j() {
    return members;
  }

  /**
   * Whether the descriptor gives the points of the bus, so no backbone has to be searched.
   */
  boolean hasFixedBackbone() {
    final YPointPath points = descriptor.getBusPoints();
    // At least two points are needed to form a segment. A path of one point counts as no fixed
    // backbone.
    return points != null && points.length() > 1;
  }

  /**
   * Whether the descriptor gives the points of the bus (same as {@link #hasFixedBackbone()}).
   */
  boolean k() {
    return hasFixedBackbone();
  }

  /**
   * Returns the points of the bus given by the descriptor.
   */
  YPointPath getFixedBackbone() {
    return descriptor.getBusPoints();
  }

  /**
   * Returns the number of backbone segments the backbone chooser may combine.
   */
  int getBackboneOptions() {
    return backboneOptions;
  }

  /**
   * Sets the number of backbone segments the backbone chooser may combine.
   */
  void b(final int backboneOptions) {
    this.backboneOptions = backboneOptions;
  }

  /**
   * Sets the backbone of the bus: every segment becomes a member whose node covers the segment.
   * Members of an earlier backbone are removed from the graph first.
   *
   * @param graph the graph
   * @param backbone the {@link LineSegment}s of the backbone
   * @param router the router state that creates the member nodes
   */
  void setBackbone(final LayoutGraph graph, final YList backbone, final PolylineRouterState router) {
    // Old member nodes must leave the graph first. Otherwise they stay behind, and memberByNode
    // would map nodes of an earlier backbone.
    removeMembers(graph);
    for (Object o : backbone) {
      final LineSegment segment = (LineSegment) o;
      final YPoint p1 = segment.getFirstEndPoint();
      final YPoint p2 = segment.getSecondEndPoint();
      final YPoint center = new YPoint((p1.getX() + p2.getX()) * 0.5, (p1.getY() + p2.getY()) * 0.5);
      final Node node = router.createBendNode(center);
      // At least 1 so an axis-parallel segment gets no zero extent: (0,0)-(10,0) gives a node 10
      // wide and 1 high, centered at (5,0).
      graph.setSize(node, Math.max(1.0, Math.abs(segment.getDeltaX())), Math.max(1.0, Math.abs(segment.getDeltaY())));
      graph.setCenter(node, center);
      final BundleMember member = new BundleMember(node, segment);
      members.add(member);
      memberByNode.put(node, member);
    }
  }

  /**
   * Registers the end edge that connects the bus with the source or the target of the original
   * edge.
   */
  void addEndEdge(final Edge original, final Edge endEdge, final boolean atSource) {
    Edge[] ends = endEdges.get(original);
    if (ends == null) {
      ends = new Edge[2];
      endEdges.put(original, ends);
    }
    // Slot 0 holds the source end and slot 1 the target end. A second call for the same side
    // replaces the earlier edge.
    ends[atSource ? 0 : 1] = endEdge;
  }

  /**
   * Returns the end edge at the source or the target of the original edge, or <code>null</code>.
   */
  Edge getEndEdge(final Edge original, final boolean atSource) {
    final Edge[] ends = endEdges.get(original);
    return ends != null ? ends[atSource ? 0 : 1] : null;
  }

  /**
   * Attaches every routed end edge to the active member its path starts at, i.e. the member whose
   * segment is closest to the first point of the path, and remembers where on the segment the end
   * edge joins the bus.
   */
  void applyRouting(final LayoutGraph graph, final PolylineRouterState router) {
    // Cleared first so attach points from an earlier routing are never reused.
    attachPoints.clear();
    for (Edge[] ends : endEdges.values()) {
      for (Edge endEdge : ends) {
        // Skips end edges that are no longer in the graph or that start at no current member, for
        // example after setBackbone replaced the members.
        if (endEdge == null || !graph.contains(endEdge) || !memberByNode.containsKey(endEdge.source())) {
          continue;
        }
        final YPoint first = graph.getSourcePointAbs(endEdge);
        BundleMember best = memberByNode.get(endEdge.source());
        // The current member is the starting choice even if inactive. Another member wins only if
        // it is active and strictly closer, so ties keep the current one.
        double bestDistance = distance(best.c(), first);
        for (Object o : members) {
          final BundleMember member = (BundleMember) o;
          final double distance = distance(member.c(), first);
          if (member.isActive() && distance < bestDistance) {
            best = member;
            bestDistance = distance;
          }
        }
        if (best.getNode() != endEdge.source()) {
          // The routed path is saved and set again, so moving the source to the better member
          // keeps the bends.
          final YList path = graph.getPathList(endEdge);
          graph.changeEdge(endEdge, best.getNode(), endEdge.target());
          graph.setPath(endEdge, path);
        }
        attachPoints.put(endEdge, project(best.c(), first));
      }
    }
  }

  /**
   * Returns the member nodes that the original edge passes on the bus, from the member of its
   * source end edge to the member of its target end edge, and records the end edges in
   * <code>ends</code> and the edge for each of these nodes in <code>nodeToEdge</code>.
   */
  NodeList getPathNodes(final Edge original, final EdgeList ends, final INodeMap nodeToEdge) {
    final Edge head = getEndEdge(original, true);
    final Edge tail = getEndEdge(original, false);
    final NodeList path = new NodeList();
    // Without both end edges the path is empty, and ends and nodeToEdge are left untouched.
    if (head == null || tail == null) {
      return path;
    }
    ends.add(head);
    ends.add(tail);
    // End edges start at member nodes, so their sources are the members where the bus is entered
    // and left.
    final List<Node> nodesOnPath = findMemberPath(head.source(), tail.source());
    for (Node node : nodesOnPath) {
      path.add(node);
      nodeToEdge.set(node, original);
    }
    pathEnds.put(path, new YPoint[]{attachPoint(head), attachPoint(tail)});
    return path;
  }

  /**
   * Returns the branches needed for end edges whose member lies on none of the paths collected in
   * <code>nodeToEdge</code>: each branch starts with the closest member on a path, runs to the
   * member of the end edge and back again.
   */
  Iterable<NodeList> getSeparatingBranches(final EdgeList ends, final INodeMap nodeToEdge) {
    final List<NodeList> branches = new ArrayList<NodeList>();
    final Set<Node> handled = new HashSet<Node>();
    for (IEdgeCursor ec = ends.edges(); ec.ok(); ec.next()) {
      final Node member = ec.edge().source();
      // Skips sources that are not members, members already on a path, and members handled before.
      if (!memberByNode.containsKey(member) || nodeToEdge.get(member) != null || !handled.add(member)) {
        continue;
      }
      final List<Node> way = findNearestMapped(member, nodeToEdge);
      // Null when no member on a path can be reached; this end edge then gets no branch.
      if (way == null) {
        continue;
      }
      // way runs from the node on a path to the member; the branch goes there and back
      final NodeList branch = new NodeList();
      for (Node node : way) {
        branch.add(node);
      }
      // Starts at size - 2 so the far member is not repeated: a way [A, B, C] gives the branch [A,
      // B, C, B, A].
      for (int i = way.size() - 2; i >= 0; i--) {
        branch.add(way.get(i));
      }
      branches.add(branch);
    }
    return branches;
  }

  /**
   * Returns the points along the bus for the member nodes of a path from {@link #getPathNodes}:
   * the point where the source end edge joins the bus, the points where consecutive segments meet,
   * and the point where the target end edge joins the bus.
   */
  YList getPointPath(final NodeList path) {
    final YList points = new YList();
    final YPoint[] ends = pathEnds.get(path);
    // Ends are known only for lists from getPathNodes; other lists, such as branches, yield joints
    // only.
    if (ends != null) {
      points.add(ends[0]);
    }
    Node previous = null;
    for (INodeCursor nc = path.nodes(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      // Every node of the path must be a current member, or memberByNode returns null here.
      // Consecutive equal nodes add no joint.
      if (previous != null && previous != node) {
        final YPoint joint = joint(memberByNode.get(previous).c(), memberByNode.get(node).c());
        // Skips a point equal to the last one, for example when an attach point lies exactly on a
        // joint.
        if (points.isEmpty() || !joint.equals(points.last())) {
          points.add(joint);
        }
      }
      previous = node;
    }
    if (ends != null && (points.isEmpty() || !ends[1].equals(points.last()))) {
      points.add(ends[1]);
    }
    return points;
  }

  /**
   * Removes the member nodes, and with them the end edges, from the graph once the original edges
   * have got their merged paths.
   */
  void removeUnusedEdges(final LayoutGraph graph) {
    removeMembers(graph);
  }

  /**
   * Forgets the end edges and the paths collected for them.
   */
  void resetPaths() {
    // Members and their nodes stay; only routing data is dropped.
    endEdges.clear();
    attachPoints.clear();
    pathEnds.clear();
  }

  private void removeMembers(final LayoutGraph graph) {
    for (Object o : members) {
      final Node node = ((BundleMember) o).getNode();
      if (graph.contains(node)) {
        graph.removeNode(node);
      }
    }
    members.clear();
    memberByNode.clear();
  }

  private YPoint attachPoint(final Edge endEdge) {
    final YPoint point = attachPoints.get(endEdge);
    if (point != null) {
      return point;
    }
    // Assumes the end edge belongs to a LayoutGraph.
    final LayoutGraph graph = (LayoutGraph) endEdge.getGraph();
    final BundleMember member = memberByNode.get(endEdge.source());
    final YPoint first = graph.getSourcePointAbs(endEdge);
    // Falls back to the raw source point if the edge does not start at a member.
    return member != null ? project(member.c(), first) : first;
  }

  /**
   * Finds the shortest sequence of members from <code>from</code> to <code>to</code>, where
   * members are neighbors if their segments touch.
   */
  private List<Node> findMemberPath(final Node from, final Node to) {
    final Map<Node, Node> parent = new HashMap<Node, Node>();
    final ArrayDeque<Node> queue = new ArrayDeque<Node>();
    // The start is its own parent: this marks it visited and ends the walk back below.
    parent.put(from, from);
    queue.add(from);
    while (!queue.isEmpty()) {
      final Node current = queue.poll();
      // Breadth-first search, so the result has the fewest members; the search stops as soon as
      // the target is dequeued.
      if (current == to) {
        break;
      }
      for (Node neighbor : neighbors(current)) {
        if (!parent.containsKey(neighbor)) {
          parent.put(neighbor, current);
          queue.add(neighbor);
        }
      }
    }
    final List<Node> path = new ArrayList<Node>();
    if (!parent.containsKey(to)) {
      // the members are not connected: the path jumps from one to the other
      path.add(from);
      // If from equals to, the path is that single node.
      if (to != from) {
        path.add(to);
      }
      return path;
    }
    for (Node node = to; ; node = parent.get(node)) {
      // Walking back from the target, inserting at the front gives the order from the source to
      // the target.
      path.add(0, node);
      if (node == from) {
        break;
      }
    }
    return path;
  }

  /**
   * Finds the shortest sequence of members from a member that is mapped in
   * <code>nodeToEdge</code> to <code>member</code>, or <code>null</code> if there is none.
   */
  private List<Node> findNearestMapped(final Node member, final INodeMap nodeToEdge) {
    final Map<Node, Node> parent = new HashMap<Node, Node>();
    final ArrayDeque<Node> queue = new ArrayDeque<Node>();
    parent.put(member, member);
    queue.add(member);
    while (!queue.isEmpty()) {
      final Node current = queue.poll();
      // The first mapped node dequeued is the nearest in hops. The way lists it first and the
      // start member last.
      if (nodeToEdge.get(current) != null) {
        final List<Node> way = new ArrayList<Node>();
        for (Node node = current; ; node = parent.get(node)) {
          way.add(node);
          if (node == member) {
            break;
          }
        }
        return way;
      }
      for (Node neighbor : neighbors(current)) {
        if (!parent.containsKey(neighbor)) {
          parent.put(neighbor, current);
          queue.add(neighbor);
        }
      }
    }
    return null;
  }

  /**
   * Members are neighbors if getIntersection finds a common point of their segments. Each call
   * scans all members, so a search is quadratic in their number.
   */
  private List<Node> neighbors(final Node node) {
    final List<Node> result = new ArrayList<Node>();
    final LineSegment segment = memberByNode.get(node).c();
    for (Object o : members) {
      final BundleMember other = (BundleMember) o;
      if (other.getNode() != node && LineSegment.getIntersection(segment, other.c()) != null) {
        result.add(other.getNode());
      }
    }
    return result;
  }

  /**
   * Returns the point where the segments meet, or the middle between their closest end points if
   * they do not touch.
   */
  private static YPoint joint(final LineSegment s1, final LineSegment s2) {
    final YPoint intersection = LineSegment.getIntersection(s1, s2);
    if (intersection != null) {
      return intersection;
    }
    YPoint best1 = s1.getFirstEndPoint();
    YPoint best2 = s2.getFirstEndPoint();
    // MAX_VALUE so the first pair always becomes the best.
    double bestDistance = Double.MAX_VALUE;
    for (YPoint a : new YPoint[]{s1.getFirstEndPoint(), s1.getSecondEndPoint()}) {
      for (YPoint b : new YPoint[]{s2.getFirstEndPoint(), s2.getSecondEndPoint()}) {
        final double d = YPoint.distance(a, b);
        if (d < bestDistance) {
          bestDistance = d;
          best1 = a;
          best2 = b;
        }
      }
    }
    // Example: (0,0)-(10,0) and (12,0)-(12,5) are closest at (10,0) and (12,0), giving (11,0).
    return new YPoint((best1.getX() + best2.getX()) * 0.5, (best1.getY() + best2.getY()) * 0.5);
  }

  /**
   * Returns the point of the segment closest to <code>p</code>.
   */
  private static YPoint project(final LineSegment segment, final YPoint p) {
    final YPoint a = segment.getFirstEndPoint();
    final double dx = segment.getDeltaX();
    final double dy = segment.getDeltaY();
    final double lengthSquared = dx * dx + dy * dy;
    // A zero-length segment would divide by zero; its single point is the answer.
    if (lengthSquared <= 0) {
      return a;
    }
    double t = ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / lengthSquared;
    // Clamping keeps the point on the segment. For (0,0)-(10,0): p=(4,3) gives t=0.4 and (4,0);
    // p=(15,3) gives t=1.5, clamped to 1, and (10,0).
    t = Math.max(0.0, Math.min(1.0, t));
    return new YPoint(a.getX() + t * dx, a.getY() + t * dy);
  }

  private static double distance(final LineSegment segment, final YPoint p) {
    return YPoint.distance(project(segment, p), p);
  }
}
