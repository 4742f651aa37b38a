package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Judges and corrects the end segments of edges for {@link AutoScopeSupport}, i.e. the segments that connect an
 * edge to its source or target node.
 * <p>
 * An end segment is fine if its port lies on its node and the segment leaves the node. Ends without a strong port
 * constraint may be changed: their port can be moved along the node or onto the node border.
 * </p>
 */
class h {
  private final LayoutGraph graph;
  private final AutoScopeSupport support;

  /**
   * Creates the helper for the given graph.
   * @param graph the graph whose edges are handled
   * @param support the support that owns this helper
   */
  h(LayoutGraph graph, AutoScopeSupport support) {
    this.graph = graph;
    this.support = support;
  }

  /**
   * Returns whether the port at the given end of the edge may be changed, i.e. whether there is no strong port
   * constraint at that end.
   * @param edge the edge
   * @param start whether the source end (<code>true</code>) or the target end is meant
   */
  boolean b(Edge edge, boolean start) {
    PortConstraint pc = start ? PortConstraint.getSPC(graph, edge) : PortConstraint.getTPC(graph, edge);
    // No constraint or a weak one leaves the port free to change.
    return pc == null || !pc.isStrong();
  }

  /**
   * Checks whether the given end segment connects properly to its own end node: its port lies on the node box and
   * its other point lies outside the node box.
   * @param edge the edge of the segment
   * @param segment the first (if <code>start</code>) or last segment of the edge
   * @param start whether the segment is the source segment
   * @return <code>true</code> if the segment is fine at its end node
   */
  boolean c(Edge edge, LineSegment segment, boolean start) {
    YRectangle box = graph.getBoundingBox(start ? edge.source() : edge.target());
    YPoint port = start ? segment.getFirstEndPoint() : segment.getSecondEndPoint();
    YPoint other = start ? segment.getSecondEndPoint() : segment.getFirstEndPoint();
    // The port is tested against the box grown by eps, so a port slightly off the border still
    // counts as on the node; the other point is tested against the box shrunk by eps, so one lying
    // on the border counts as outside.
    return b(box, port, AutoScopeSupport.AUTO_SCOPE_EPS) && !b(box, other, -AutoScopeSupport.AUTO_SCOPE_EPS);
  }

  /**
   * Moves the port of an axis-parallel end segment onto the border of its node if the port lies outside the node
   * but the line of the segment runs into it, so the segment then touches its node.
   * @param edge the edge of the segment
   * @param segment the axis-parallel first (if <code>start</code>) or last segment of the edge
   * @param start whether the segment is the source segment
   * @return <code>true</code> if the path of the edge was changed
   */
  boolean b(Edge edge, LineSegment segment, boolean start) {
    // A strong port constraint keeps the path unchanged.
    if (!b(edge, start)) {
      return false;
    }
    YRectangle box = graph.getBoundingBox(start ? edge.source() : edge.target());
    YPoint port = start ? segment.getFirstEndPoint() : segment.getSecondEndPoint();
    YPoint other = start ? segment.getSecondEndPoint() : segment.getFirstEndPoint();
    // A port already on the node within the tolerance needs no move.
    if (b(box, port, AutoScopeSupport.AUTO_SCOPE_EPS)) {
      return false;
    }
    double minX = box.getX();
    double maxX = box.getX() + box.getWidth();
    double minY = box.getY();
    double maxY = box.getY() + box.getHeight();
    YPoint newPort = null;
    // The port must lie within the node's x range, or moving it along the vertical line could not
    // reach a horizontal border.
    if (AutoScopeSupport.b(port, other) && port.getX() >= minX && port.getX() <= maxX) {
      // vertical segment: move the port to the nearer horizontal border
      double y = Math.abs(port.getY() - minY) < Math.abs(port.getY() - maxY) ? minY : maxY;
      // A port equally far from both borders goes to maxY; the horizontal case below likewise goes
      // to maxX. Example: box y 0..20, port y 30 gives y 20.
      newPort = new YPoint(port.getX(), y);
    } else if (AutoScopeSupport.c(port, other) && port.getY() >= minY && port.getY() <= maxY) {
      // horizontal segment: move the port to the nearer vertical border
      double x = Math.abs(port.getX() - minX) < Math.abs(port.getX() - maxX) ? minX : maxX;
      newPort = new YPoint(x, port.getY());
    }
    // Neither orientation matched or the line misses the node, so nothing changes.
    if (newPort == null) {
      return false;
    }
    if (start) {
      graph.setSourcePointAbs(edge, newPort);
    } else {
      graph.setTargetPointAbs(edge, newPort);
    }
    return true;
  }

  /**
   * Makes a non-axis-parallel end segment orthogonal by inserting a bend next to the port. Of the two possible
   * corners the one outside the node is taken, so the new end segment leaves the node; if both qualify, the corner
   * that keeps the longer extent of the old segment is used.
   * @param edge the edge to correct
   * @param start whether the source segment (<code>true</code>) or the target segment is corrected
   * @return <code>true</code> if a bend was inserted
   */
  boolean c(Edge edge, boolean start) {
    YList path = graph.getPathList(edge);
    // Fewer than two points means there is no end segment to correct.
    if (path.size() < 2) {
      return false;
    }
    YPoint port = (YPoint) (start ? path.first() : path.last());
    YPoint next = (YPoint) (start ? path.get(1) : path.get(path.size() - 2));
    if (AutoScopeSupport.e(port, next)) {
      return false;
    }
    YRectangle box = graph.getBoundingBox(start ? edge.source() : edge.target());
    // verticalFirst leaves the port vertically and turns at next's y; horizontalFirst leaves
    // horizontally and turns at next's x.
    YPoint verticalFirst = new YPoint(port.getX(), next.getY());
    YPoint horizontalFirst = new YPoint(next.getX(), port.getY());
    // With eps 0 a corner on the border counts as inside the node.
    boolean verticalOutside = !b(box, verticalFirst, 0);
    boolean horizontalOutside = !b(box, horizontalFirst, 0);
    YPoint corner;
    if (verticalOutside != horizontalOutside) {
      corner = verticalOutside ? verticalFirst : horizontalFirst;
    } else {
      // Used when both corners are outside or both inside. Example: port (0,0), next (10,3): 10 is
      // not < 3, so the corner is (10,0) and the horizontal run of 10 stays at the port.
      corner = Math.abs(port.getX() - next.getX()) < Math.abs(port.getY() - next.getY())
          ? verticalFirst : horizontalFirst;
    }
    if (start) {
      // The corner goes right after the source port or right before the target port, so the port
      // stays the end point.
      path.add(1, corner);
    } else {
      path.add(path.size() - 1, corner);
    }
    graph.setPath(edge, path);
    return true;
  }

  /**
   * Applies the end segment tweaks of the edge: ends whose non-axis-parallel end segment can be made orthogonal by
   * moving the port along the node get that port.
   * @param edge the edge to tweak
   * @param tempMap the store of the recorded tweaks
   * @return <code>true</code> if the path of the edge was changed
   */
  boolean b(Edge edge, c tempMap) {
    // Edges without auto scope info get no tweak recorded and keep their paths.
    if (support.getAutoScopeInfo(edge) == null) {
      return false;
    }
    if (b(edge, true)) {
      // Both ends are recorded first and applied together by tempMap.b(edge), so the target check
      // still sees the unchanged path.
      tempMap.b(edge, graph, graph.getPath(edge), true);
    }
    if (b(edge, false)) {
      tempMap.b(edge, graph, graph.getPath(edge), false);
    }
    // Applying also removes the entry, so the pending run of the store does not apply it again.
    return tempMap.b(edge);
  }

  /**
   * Tests whether the point lies in the box enlarged by <code>eps</code> on each side (a negative value shrinks it).
   */
  private static boolean b(YRectangle box, YPoint p, double eps) {
    // Bounds are inclusive, so points on the enlarged border count as inside.
    return p.getX() >= box.getX() - eps && p.getX() <= box.getX() + box.getWidth() + eps
        && p.getY() >= box.getY() - eps && p.getY() <= box.getY() + box.getHeight() + eps;
  }
}
