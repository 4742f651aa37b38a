/*
 * For each affected edge, builds four candidate polylines between the centers of its end nodes,
 * scores them by crossed nodes, bends and length, clips the cheapest to the node borders, and
 * writes it to the graph. The node boxes are read once per applyLayout and shared by all edges;
 * routing never moves nodes, so the boxes stay valid.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes edges orthogonally with one of a few patterns: an L shape (one bend) in either order, or
 * a Z shape (two bends) with the middle segment halfway between the nodes. Of these, the pattern
 * that crosses the fewest nodes is taken, then the one with fewer bends. The edges leave and enter
 * their nodes at the node borders.
 */
public class OrthogonalPatternEdgeRouter implements ILayoutAlgorithm {

  /**
   * May be set to null, in which case no provider is looked up and every edge is routed.
   */
  private Object affectedEdgesDpKey = LayoutKeys.AFFECTED_EDGES_DPKEY;

  public OrthogonalPatternEdgeRouter() {
  }

  /**
   * The key of the data provider that marks the edges to route; if no provider is registered under
   * it, all edges are routed.
   */
  public Object getAffectedEdgesDpKey() {
    return affectedEdgesDpKey;
  }

  public void setAffectedEdgesDpKey(Object key) {
    this.affectedEdgesDpKey = key;
  }

  public void applyLayout(LayoutGraph graph) {
    IDataProvider affected = affectedEdgesDpKey != null ? graph.getDataProvider(affectedEdgesDpKey) : null;
    List<YRectangle> boxes = new ArrayList<YRectangle>();
    List<Node> owners = new ArrayList<Node>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      boxes.add(graph.getBoundingBox(nc.node()));
      owners.add(nc.node());
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // Edges whose provider value is false keep their current path.
      if (affected != null && !affected.getBool(edge)) {
        continue;
      }
      routeEdge(graph, edge, boxes, owners);
    }
  }

  /**
   * Routes the edge with the best pattern.
   */
  static void routeEdge(LayoutGraph graph, Edge edge, List<YRectangle> boxes, List<Node> owners) {
    // Self-loops keep their current path.
    if (edge.isSelfLoop()) {
      return;
    }
    YRectangle s = graph.getBoundingBox(edge.source());
    YRectangle t = graph.getBoundingBox(edge.target());
    YPoint sc = s.getCenter();
    YPoint tc = t.getCenter();
    List<List<YPoint>> candidates = new ArrayList<List<YPoint>>();
    // Candidate order: L going horizontal first, L going vertical first, Z with a vertical middle
    // at mx, Z with a horizontal middle at my; on equal cost the earlier one wins, because the
    // comparison below is strict.
    candidates.add(path(sc, new YPoint(tc.x, sc.y), tc));
    candidates.add(path(sc, new YPoint(sc.x, tc.y), tc));
    // Example: centers (0, 0) and (100, 50) give mx 50 and my 25.
    double mx = (sc.x + tc.x) * 0.5;
    double my = (sc.y + tc.y) * 0.5;
    candidates.add(path(sc, new YPoint(mx, sc.y), new YPoint(mx, tc.y), tc));
    candidates.add(path(sc, new YPoint(sc.x, my), new YPoint(tc.x, my), tc));
    List<YPoint> best = null;
    double bestCost = Double.MAX_VALUE;
    for (List<YPoint> candidate : candidates) {
      double cost = cost(candidate, boxes, owners, edge) ;
      if (cost < bestCost) {
        bestCost = cost;
        best = candidate;
      }
    }
    // When the centers coincide, every candidate collapses to one point, clip returns it
    // unchanged, and both ends are set to it.
    writePath(graph, edge, clip(best, s, t));
  }

  private static List<YPoint> path(YPoint... points) {
    List<YPoint> list = new ArrayList<YPoint>();
    for (YPoint p : points) {
      // Drops consecutive duplicates, so centers sharing an x or y shrink the candidates to fewer
      // points and bends; sc (0, 0) and tc (0, 80) turn the first L into a straight two-point
      // path.
      if (list.isEmpty() || !list.get(list.size() - 1).equals(p)) {
        list.add(p);
      }
    }
    return list;
  }

  /**
   * The number of crossed nodes weighs most, then the bends, then the length.
   */
  private static double cost(List<YPoint> path, List<YRectangle> boxes, List<Node> owners, Edge edge) {
    // Each bend costs 1000 and each crossed box costs 100000 per segment, so crossings dominate
    // unless lengths approach 100000. Example: from (0, 0) to (100, 50) the first L costs 1000 +
    // 150 and the first Z costs 2000 + 150.
    double cost = (path.size() - 2) * 1000;
    for (int i = 0; i + 1 < path.size(); i++) {
      YPoint a = path.get(i);
      YPoint b = path.get(i + 1);
      cost += Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
      for (int k = 0; k < boxes.size(); k++) {
        Node owner = owners.get(k);
        // The end nodes are exempt because every candidate starts and ends inside them.
        if (owner != edge.source() && owner != edge.target() && crosses(boxes.get(k), a, b)) {
          cost += 100000;
        }
      }
    }
    return cost;
  }

  /** Whether the axis-parallel segment runs through the inside of the box. */
  static boolean crosses(YRectangle box, YPoint a, YPoint b) {
    double minX = Math.min(a.x, b.x);
    double maxX = Math.max(a.x, b.x);
    double minY = Math.min(a.y, b.y);
    double maxY = Math.max(a.y, b.y);
    // The comparisons are strict, so a segment running along a box border or only touching a
    // corner does not count as a crossing.
    return maxX > box.getX() && minX < box.getX() + box.getWidth()
        && maxY > box.getY() && minY < box.getY() + box.getHeight();
  }

  /**
   * Cuts the path where it leaves the source box and enters the target box.
   */
  static List<YPoint> clip(List<YPoint> path, YRectangle source, YRectangle target) {
    List<YPoint> result = new ArrayList<YPoint>(path);
    if (result.size() < 2) {
      return result;
    }
    // Drops leading points while the next point still lies in the source box, so the path begins
    // with the segment that leaves it; at least two points remain.
    while (result.size() > 2 && source.contains(result.get(1))) {
      result.remove(0);
    }
    // The same from the other end, for the target box.
    while (result.size() > 2 && target.contains(result.get(result.size() - 2))) {
      result.remove(result.size() - 1);
    }
    // Example: boxes of 40 by 40 centred at (0, 0) and (100, 50) turn the path (0, 0), (100, 0),
    // (100, 50) into (20, 0), (100, 0), (100, 30).
    result.set(0, border(source, result.get(0), result.get(1)));
    int n = result.size();
    result.set(n - 1, border(target, result.get(n - 1), result.get(n - 2)));
    return result;
  }

  /** The point where the axis-parallel segment from inside to outside leaves the box. */
  private static YPoint border(YRectangle box, YPoint inside, YPoint outside) {
    if (!box.contains(inside)) {
      return inside;
    }
    // Expects axis-parallel segments: equal x means vertical, and anything else is treated as
    // horizontal.
    if (inside.x == outside.x) {
      double y = outside.y < inside.y ? box.getY() : box.getY() + box.getHeight();
      return new YPoint(inside.x, y);
    }
    double x = outside.x < inside.x ? box.getX() : box.getX() + box.getWidth();
    return new YPoint(x, inside.y);
  }

  static void writePath(LayoutGraph graph, Edge edge, List<YPoint> path) {
    YList bends = new YList();
    // Only inner points become bends; the two ends are set as absolute source and target points
    // below.
    for (int i = 1; i + 1 < path.size(); i++) {
      bends.add(path.get(i));
    }
    graph.setPoints(edge, bends);
    graph.setSourcePointAbs(edge, path.get(0));
    graph.setTargetPointAbs(edge, path.get(path.size() - 1));
  }
}
