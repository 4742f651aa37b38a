/*
 * Connects the nodes of one bus to backbone segments and returns the bus nodes it creates. It
 * first keeps the segments that pass the length threshold and assigns every node to the nearest
 * segment that it can reach at an allowed side. It then keeps dropping the weakest segment until
 * every remaining segment has at least minConnections nodes. For each node it adds a 1x1 point
 * node on the segment, extended by up to maxExtension, and an orthogonal terminal edge to the
 * node. The point nodes are chained in coordinate order along each segment, and the segments are
 * joined into one tree by L-shaped links. The three settings are read only by b(group, backbone),
 * so they must be set before it runs.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The bus layout stage of a {@link BusRouter}: it connects the nodes of a bus to the segments of its
 * backbone. Every node gets a bus node (a node of size 1x1 at a point of a backbone segment) whose outgoing edge, the terminal, leads orthogonally to the
 * node. The bus nodes on one segment are chained along the segment, and the segments are linked to each
 * other by orthogonal links, so the out edges of all bus nodes together describe the whole bus.
 * <p>
 * The stage itself runs its core layout, the routing pipeline of the router.
 * </p>
 */
class b extends AbstractLayoutStage {
  /** The distance by which a segment end may be extended to reach a node. */
  private double maxExtension;
  /** The minimum length of the backbone segments that are used. */
  private double minSegmentLength;
  /** The minimum number of nodes that connect to a used segment. */
  private int minConnections;

  /**
   * Creates the stage.
   * @param layoutStage the routing pipeline, run by {@link #applyLayout(LayoutGraph)}
   */
  b(ILayoutStage layoutStage) {
    // The defaults let a segment end grow by 150, skip segments shorter than 100 while a longer
    // one exists, and drop segments that gather fewer than 3 nodes.
    super(layoutStage);
    this.maxExtension = 150;
    this.minSegmentLength = 100;
    this.minConnections = 3;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    // Runs only the core layout; the bus nodes are built separately by b(group, backbone).
    applyLayoutCore(graph);
  }

  /**
   * Sets the distance by which a backbone segment may be extended at its ends to reach a node.
   */
  void b(double extension) {
    this.maxExtension = extension;
  }

  /**
   * Sets the minimum length of the backbone segments that are used; shorter segments are used only if no
   * segment is long enough.
   */
  void c(double length) {
    this.minSegmentLength = length;
  }

  /**
   * Sets the minimum number of nodes that must connect to a backbone segment; segments with fewer
   * connections are dropped and their nodes connect to the other segments.
   */
  void b(int count) {
    // With a count of 0 or less no segment is ever dropped, and with 1 only segments that no node
    // chose are dropped.
    this.minConnections = count;
  }

  /**
   * Returns the minimum number of nodes that must connect to a backbone segment.
   */
  int d() {
    return minConnections;
  }

  /**
   * Connects the nodes of the bus to the backbone.
   * @param group the bus
   * @param backbone the {@link eb entries} of the backbone segments
   * @return the bus nodes; their out edges are the terminals, the chains along the segments and the links
   *         between the segments. The list is empty if the backbone cannot take the required number of
   *         connections.
   */
  NodeList b(BusRouterSupport._g group, List backbone) {
    final LayoutGraph graph = group.d();
    final NodeList busNodes = new NodeList();

    // segments is a new list, so removing entries from it never alters backbone.
    final List<bb> segments = selectSegments(backbone);
    final NodeList nodes = new NodeList(group.g());
    // With nothing to connect the result is empty and the graph is left unchanged.
    if (segments.isEmpty() || nodes.isEmpty()) {
      return busNodes;
    }

    // the sides at which the port candidates of the bus let the edges reach each node
    final int[] allowedSides = new int[nodes.size()];
    int index = 0;
    // index advances with the cursor, so allowedSides[k] belongs to the k-th node of nodes; every
    // later loop walks nodes in this same order.
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next(), index++) {
      allowedSides[index] = allowedSides(group, nc.node());
    }

    // assign every node to its nearest segment; drop segments with too few connections
    int[] assignment = new int[nodes.size()];
    // Each round reassigns every node from scratch, because removing a segment shifts the indices
    // after it and frees its nodes to choose again. The loop ends because each round removes one
    // segment, or returns when only one weak segment is left. Example: with minConnections 3 and
    // counts {5, 1, 2}, segment 1 goes first, then all counts are recomputed.
    while (true) {
      final int[] counts = new int[segments.size()];
      int i = 0;
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next(), i++) {
        assignment[i] = nearestSegment(segments, graph.getNodeLayout(nc.node()), allowedSides[i]);
        counts[assignment[i]]++;
      }
      int weakest = -1;
      for (int j = 0; j < counts.length; j++) {
        // Of the segments below the minimum this picks the one with the lowest count; the strict
        // comparison keeps the lower index on ties.
        if (counts[j] < minConnections && (weakest < 0 || counts[j] < counts[weakest])) {
          weakest = j;
        }
      }
      if (weakest < 0) {
        break;
      }
      // Nothing has been added to the graph yet, so returning here leaves the graph unchanged.
      if (segments.size() == 1) {
        return busNodes;
      }
      segments.remove(weakest);
    }

    // Entry j collects the bus nodes of segment j, parallel to segments, for the chaining and
    // linking steps below.
    final List<List<Node>> nodesOnSegment = new ArrayList<List<Node>>();
    for (int j = 0; j < segments.size(); j++) {
      nodesOnSegment.add(new ArrayList<Node>());
    }

    // the terminals
    int i = 0;
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next(), i++) {
      final Node node = nc.node();
      final bb segment = segments.get(assignment[i]);
      final INodeLayout nl = graph.getNodeLayout(node);
      // The attach point can lie beyond the segment end by up to maxExtension; the chain later
      // runs through it, so the segment in effect grows.
      final YPoint attach = attachPoint(segment, nl);
      final Node busNode = createPointNode(graph, attach);
      busNodes.add(busNode);
      nodesOnSegment.get(assignment[i]).add(busNode);

      final Edge terminal = graph.createEdge(busNode, node);
      final boolean horizontal = isHorizontal(segment);
      final YList path = new YList();
      path.add(attach);
      final double cx = nl.getX() + 0.5 * nl.getWidth();
      final double cy = nl.getY() + 0.5 * nl.getHeight();
      if (horizontal) {
        // The node's x-range covers the attach point, so one vertical piece reaches the border.
        // Example: attach (50, 0) and a node at x 30..90, y 20..40 with center y 30; since 0 < 30
        // the path ends at (50, 20), the top border.
        if (attach.getX() >= nl.getX() && attach.getX() <= nl.getX() + nl.getWidth()) {
          // straight down or up to the node border
          path.add(round(attach.getX(), attach.getY() < cy ? nl.getY() : nl.getY() + nl.getHeight()));
        } else {
          // to the height of the center, then to the side of the node
          path.add(round(attach.getX(), cy));
          // The path enters the left side if the attach point lies left of the center, else the
          // right side.
          path.add(round(attach.getX() < cx ? nl.getX() : nl.getX() + nl.getWidth(), cy));
        }
      } else {
        // Mirrors the horizontal case: straight across if the node's y-range covers the attach
        // point, else to the center x and then to the top or bottom border.
        if (attach.getY() >= nl.getY() && attach.getY() <= nl.getY() + nl.getHeight()) {
          path.add(round(attach.getX() < cx ? nl.getX() : nl.getX() + nl.getWidth(), attach.getY()));
        } else {
          path.add(round(cx, attach.getY()));
          path.add(round(cx, attach.getY() < cy ? nl.getY() : nl.getY() + nl.getHeight()));
        }
      }
      graph.setPath(terminal, path);
    }

    // chain the bus nodes along each segment; the segment's end points are part of the chain only as far
    // as nodes connect
    for (int j = 0; j < segments.size(); j++) {
      final List<Node> onSegment = nodesOnSegment.get(j);
      final boolean horizontal = isHorizontal(segments.get(j));
      // Sorting by center along the segment axis (x if horizontal, else y) makes consecutive list
      // entries neighbours on the line.
      onSegment.sort((n1, n2) -> Double.compare(
          horizontal ? graph.getCenterX(n1) : graph.getCenterY(n1),
          horizontal ? graph.getCenterX(n2) : graph.getCenterY(n2)));
      // A segment with n bus nodes gets n - 1 chain edges; a segment with one node gets none.
      for (int k = 1; k < onSegment.size(); k++) {
        connect(graph, onSegment.get(k - 1), onSegment.get(k), null);
      }
    }

    // link every further segment to the nearest segment of those already linked, by an orthogonal link
    final List<Integer> linked = new ArrayList<Integer>();
    // Segment 0 starts the tree, and every other segment is linked once to a segment already
    // linked. The result is segments.size() - 1 links connecting all segments.
    linked.add(Integer.valueOf(0));
    for (int j = 1; j < segments.size(); j++) {
      double best = Double.MAX_VALUE;
      YPoint[] bestLink = null;
      int bestIndex = 0;
      for (Integer l : linked) {
        final YPoint[] link = nearestPoints(segments.get(j), segments.get(l.intValue()));
        // This is the Manhattan distance, the length of the orthogonal link. The strict < keeps
        // the earliest linked segment on ties.
        final double dist = Math.abs(link[0].getX() - link[1].getX()) + Math.abs(link[0].getY() - link[1].getY());
        if (dist < best) {
          best = dist;
          bestLink = link;
          bestIndex = l.intValue();
        }
      }
      linked.add(Integer.valueOf(j));
      // bestLink is set by this point, because linked holds at least segment 0 and any finite
      // distance is below Double.MAX_VALUE.
      final Node from = createPointNode(graph, bestLink[0]);
      final Node to = createPointNode(graph, bestLink[1]);
      busNodes.add(from);
      busNodes.add(to);
      // The bend takes the x of the first end and the y of the second, which makes an L; if the
      // ends share x or y, the bend falls on an end and the link is straight.
      connect(graph, from, to, new YPoint(bestLink[0].getX(), bestLink[1].getY()));
      // the link ends lie on the segments, so they are connected to the chains there
      connectToChain(graph, from, nodesOnSegment.get(j), isHorizontal(segments.get(j)));
      // A segment without bus nodes (possible only when minConnections is 0 or less) leaves its
      // link end unconnected, because connectToChain does nothing for an empty chain.
      connectToChain(graph, to, nodesOnSegment.get(bestIndex), isHorizontal(segments.get(bestIndex)));
    }
    return busNodes;
  }

  /**
   * Returns the segments that are long enough, or the longest one if none is.
   */
  private List<bb> selectSegments(List backbone) {
    // The threshold compares entry.f() with minSegmentLength, while the fallback ranks segments by
    // length(segment) and keeps the first longest on ties. An empty backbone gives an empty list.
    final List<bb> result = new ArrayList<bb>();
    bb longest = null;
    for (Object o : backbone) {
      final eb entry = (eb) o;
      final bb segment = BusRouterSupport.b(entry.h());
      if (entry.f() >= minSegmentLength) {
        result.add(segment);
      }
      if (longest == null || length(segment) > length(longest)) {
        longest = segment;
      }
    }
    if (result.isEmpty() && longest != null) {
      result.add(longest);
    }
    return result;
  }

  private static double length(bb segment) {
    // Manhattan length, which equals the true length for an axis-parallel segment.
    return Math.abs(segment.getX2() - segment.getX1()) + Math.abs(segment.getY2() - segment.getY1());
  }

  private static boolean isHorizontal(bb segment) {
    // Every segment whose end y values are not equal is treated as vertical; a degenerate segment
    // with equal ends counts as horizontal.
    return BusRouterSupport.isEqualCoordinate(segment.getY1(), segment.getY2());
  }

  private static YPoint round(double x, double y) {
    return BusRouterSupport.roundPoint(new YPoint(x, y));
  }

  private static double clamp(double value, double a, double b) {
    // Works with the bounds in either order. Example: clamp(7, 5, 2) = max(2, min(5, 7)) = 5.
    return Math.max(Math.min(a, b), Math.min(Math.max(a, b), value));
  }

  /**
   * Returns the point of the segment that is nearest to the given point.
   */
  private static YPoint project(bb segment, double x, double y) {
    // Clamping x and y separately gives the nearest point only for an axis-parallel segment, where
    // one of the two ranges is a single value.
    return round(clamp(x, segment.getX1(), segment.getX2()), clamp(y, segment.getY1(), segment.getY2()));
  }

  /**
   * Returns the point where the node connects to the segment: the point of the segment (extended at its
   * ends by at most the maximum extension) across from the center of the node.
   */
  private YPoint attachPoint(bb segment, INodeLayout nl) {
    final double cx = nl.getX() + 0.5 * nl.getWidth();
    final double cy = nl.getY() + 0.5 * nl.getHeight();
    if (isHorizontal(segment)) {
      // Widening the range by maxExtension on both ends lets a node just past the segment end
      // attach straight across. Example: a segment at x 0..100, maxExtension 150 and a node center
      // at x 300 give x 250, so that terminal needs a bend.
      final double min = Math.min(segment.getX1(), segment.getX2()) - maxExtension;
      final double max = Math.max(segment.getX1(), segment.getX2()) + maxExtension;
      return round(clamp(cx, min, max), segment.getY1());
    } else {
      final double min = Math.min(segment.getY1(), segment.getY2()) - maxExtension;
      final double max = Math.max(segment.getY1(), segment.getY2()) + maxExtension;
      return round(segment.getX1(), clamp(cy, min, max));
    }
  }

  /**
   * Returns the directions (as {@link PortDirections} bits) of the port candidates the bus stores for the node;
   * without candidates every side is allowed.
   */
  private static int allowedSides(BusRouterSupport._g group, Node node) {
    // Direction values are OR-ed into a bit mask. A node with no set, or with a set that has no
    // entries, gets ANY and so accepts every segment.
    final PortCandidateSet candidates = (PortCandidateSet) group.getPortCandidates().get(node);
    int sides = 0;
    if (candidates != null) {
      for (Iterator it = candidates.getEntriesI(); it.hasNext(); ) {
        sides |= ((PortCandidateSet.IEntry) it.next()).getPortCandidate().getDirection().value();
      }
    }
    return sides == 0 ? PortDirections.ANY.value() : sides;
  }

  /**
   * Returns the side of the node at which a terminal from the segment arrives.
   */
  private static int arrivalSide(bb segment, INodeLayout nl) {
    if (isHorizontal(segment)) {
      // A segment on or above the top border arrives at the north side, and one on or below the
      // bottom border at the south side. A segment crossing the node's height is west if it ends
      // left of the node, else east.
      if (segment.getY1() <= nl.getY()) {
        return PortDirections.NORTH.value();
      }
      if (segment.getY1() >= nl.getY() + nl.getHeight()) {
        return PortDirections.SOUTH.value();
      }
      return Math.max(segment.getX1(), segment.getX2()) <= nl.getX()
          ? PortDirections.WEST.value() : PortDirections.EAST.value();
    } else {
      if (segment.getX1() <= nl.getX()) {
        return PortDirections.WEST.value();
      }
      if (segment.getX1() >= nl.getX() + nl.getWidth()) {
        return PortDirections.EAST.value();
      }
      return Math.max(segment.getY1(), segment.getY2()) <= nl.getY()
          ? PortDirections.NORTH.value() : PortDirections.SOUTH.value();
    }
  }

  /**
   * Returns the index of the segment nearest to the center of the node among those that reach the node at an
   * allowed side, or the nearest segment at all if none does.
   */
  private static int nearestSegment(List<bb> segments, INodeLayout nl, int allowedSides) {
    final double cx = nl.getX() + 0.5 * nl.getWidth();
    final double cy = nl.getY() + 0.5 * nl.getHeight();
    // One pass tracks two minima: best over the segments whose arrival side is allowed, and
    // bestAny over all segments as the fallback. Distance is Manhattan from the node center to its
    // projection, so a segment through the center has distance 0.
    int best = -1;
    int bestAny = 0;
    double bestDistance = Double.MAX_VALUE;
    double bestAnyDistance = Double.MAX_VALUE;
    for (int i = 0; i < segments.size(); i++) {
      final YPoint p = project(segments.get(i), cx, cy);
      final double distance = Math.abs(p.getX() - cx) + Math.abs(p.getY() - cy);
      if (distance < bestAnyDistance) {
        bestAnyDistance = distance;
        bestAny = i;
      }
      // The strict < keeps the lower index on ties in both minima.
      if ((arrivalSide(segments.get(i), nl) & allowedSides) != 0 && distance < bestDistance) {
        bestDistance = distance;
        best = i;
      }
    }
    return best >= 0 ? best : bestAny;
  }

  /**
   * Returns a pair of nearby points on the two segments, the first on <code>s1</code>.
   */
  private static YPoint[] nearestPoints(bb s1, bb s2) {
    // Two rounds of alternating projection start from the middle of s2. Example: s1 at y 0, x
    // 0..100, and s2 at x 200, y 50..150: the mid (200, 100) projects to (100, 0), which projects
    // to (200, 50). The second round returns the same pair.
    final YPoint mid = YPoint.midPoint(s2.getFirstPoint(), s2.getSecondPoint());
    YPoint p1 = project(s1, mid.getX(), mid.getY());
    YPoint p2 = project(s2, p1.getX(), p1.getY());
    p1 = project(s1, p2.getX(), p2.getY());
    p2 = project(s2, p1.getX(), p1.getY());
    return new YPoint[]{p1, p2};
  }

  /**
   * Connects the point node to the chain of the segment: to the chain node nearest to it.
   */
  private static void connectToChain(LayoutGraph graph, Node point, List<Node> chain, boolean horizontal) {
    // Distance is measured only along the segment axis, since the point node and the chain nodes
    // lie on the same segment line; the first nearest chain node wins on ties.
    Node nearest = null;
    double best = Double.MAX_VALUE;
    for (Node n : chain) {
      final double d = horizontal
          ? Math.abs(graph.getCenterX(n) - graph.getCenterX(point))
          : Math.abs(graph.getCenterY(n) - graph.getCenterY(point));
      if (d < best) {
        best = d;
        nearest = n;
      }
    }
    if (nearest != null) {
      connect(graph, nearest, point, null);
    }
  }

  /**
   * Creates an edge between the two bus nodes whose path runs straight or over the given bend.
   */
  private static void connect(LayoutGraph graph, Node from, Node to, YPoint bend) {
    final Edge edge = graph.createEdge(from, to);
    final YList path = new YList();
    // The path runs between node centers, which for these 1x1 bus nodes are the segment points
    // they were created at.
    path.add(graph.getCenter(from));
    if (bend != null) {
      path.add(BusRouterSupport.roundPoint(bend));
    }
    path.add(graph.getCenter(to));
    graph.setPath(edge, path);
  }

  /**
   * Creates a bus node of size 1x1 centered at the point.
   */
  private static Node createPointNode(LayoutGraph graph, YPoint center) {
    final Node node = graph.createNode();
    graph.setSize(node, 1, 1);
    graph.setCenter(node, center.getX(), center.getY());
    return node;
  }
}
