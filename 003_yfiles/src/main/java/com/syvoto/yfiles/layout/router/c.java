package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Temporary store of end segment tweaks found while {@link AutoScopeSupport} checks the edges in scope.
 * <p>
 * An end segment that is not axis-parallel can often be made orthogonal by moving its port along the node: the
 * port takes over the x (or y) coordinate of the segment's other point, provided that coordinate still lies on the
 * node. Such ends need no rerouting, so they are only recorded here and the paths are changed afterwards, all at once.
 * </p>
 */
class c {
  private final LayoutGraph graph;
  /** The recorded new port per edge; index 0 is the source port, index 1 the target port. */
  private final Map<Edge, YPoint[]> tweaks;
  /** The edges in the order their first tweak was recorded. */
  private final List<Edge> order;

  /**
   * Creates an empty store for the given graph.
   * @param graph the graph whose edges are checked
   */
  c(LayoutGraph graph) {
    this.graph = graph;
    this.tweaks = new HashMap<Edge, YPoint[]>();
    this.order = new ArrayList<Edge>();
  }

  /**
   * Checks whether the end segment at the given end of the edge can be made axis-parallel by moving the port along
   * its node and records the new port if so.
   * @param edge the edge to check
   * @param graph the graph of the edge
   * @param edgePath the current path of the edge, ports included
   * @param start whether the source end (<code>true</code>) or the target end is checked
   * @return <code>true</code> if the end segment will be tweaked, <code>false</code> if it is already axis-parallel,
   *         the port is fixed by a strong port constraint or cannot be moved far enough
   */
  boolean b(Edge edge, LayoutGraph graph, YPointPath edgePath, boolean start) {
    YPoint[] recorded = tweaks.get(edge);
    int end = start ? 0 : 1;
    // An end already recorded reports true again without recomputing, so repeated checks keep the
    // first port found.
    if (recorded != null && recorded[end] != null) {
      return true;
    }
    PortConstraint pc = start ? PortConstraint.getSPC(graph, edge) : PortConstraint.getTPC(graph, edge);
    YPoint[] points = edgePath.toArray();
    // Fewer than two points means there is no end segment; a strong port constraint fixes the
    // port.
    if (points.length < 2 || (pc != null && pc.isStrong())) {
      return false;
    }
    YPoint port = start ? points[0] : points[points.length - 1];
    YPoint next = start ? points[1] : points[points.length - 2];
    if (AutoScopeSupport.e(port, next)) {
      // already axis-parallel
      return false;
    }
    // The new port must lie on the box of the node at the checked end.
    YPoint newPort = b(graph.getBoundingBox(start ? edge.source() : edge.target()), port, next);
    if (newPort == null) {
      return false;
    }
    // The array and the order entry are created only with the first tweak of an edge, so each edge
    // appears in order once.
    if (recorded == null) {
      recorded = new YPoint[2];
      tweaks.put(edge, recorded);
      order.add(edge);
    }
    recorded[end] = newPort;
    return true;
  }

  /**
   * Computes a port on the node box that lies on a vertical or horizontal line through <code>next</code> and keeps
   * the other coordinate of the old port. The direction that moves the port the least is preferred.
   * @return the new port or <code>null</code> if neither line hits the node box
   */
  private static YPoint b(YRectangle box, YPoint port, YPoint next) {
    // Bounds are inclusive: a next point exactly on the border still fits.
    boolean xFits = next.getX() >= box.getX() && next.getX() <= box.getX() + box.getWidth();
    boolean yFits = next.getY() >= box.getY() && next.getY() <= box.getY() + box.getHeight();
    YPoint vertical = xFits ? new YPoint(next.getX(), port.getY()) : null;
    YPoint horizontal = yFits ? new YPoint(port.getX(), next.getY()) : null;
    if (vertical != null && horizontal != null) {
      // The shorter move wins and ties go to vertical. Example: port (0,0), next (3,5): 3 <= 5, so
      // the new port is (3,0).
      return Math.abs(next.getX() - port.getX()) <= Math.abs(next.getY() - port.getY()) ? vertical : horizontal;
    }
    return vertical != null ? vertical : horizontal;
  }

  /**
   * Returns whether a tweak is recorded for the given end of the edge and not yet applied.
   */
  boolean c(Edge edge, boolean start) {
    YPoint[] recorded = tweaks.get(edge);
    return recorded != null && recorded[start ? 0 : 1] != null;
  }

  /**
   * Applies the recorded tweaks of one edge to its path and forgets them.
   * @param edge the edge whose ports are moved
   * @return <code>true</code> if the path was changed
   */
  boolean b(Edge edge) {
    // Removing the entry first means a second call for the same edge returns false and moves
    // nothing.
    YPoint[] recorded = tweaks.remove(edge);
    if (recorded == null) {
      return false;
    }
    order.remove(edge);
    if (recorded[0] != null) {
      graph.setSourcePointAbs(edge, recorded[0]);
    }
    if (recorded[1] != null) {
      graph.setTargetPointAbs(edge, recorded[1]);
    }
    // Entries are only created together with a port, so this is true whenever an entry existed.
    return recorded[0] != null || recorded[1] != null;
  }

  /**
   * Executes all tweaks that are still pending. The moved end segments are axis-parallel afterwards, so the edges
   * stay eligible for routing within their scope.
   * @param graph the graph of the edges
   * @param support the support that recorded the tweaks
   */
  void b(LayoutGraph graph, AutoScopeSupport support) {
    // A copy is iterated because applying or dropping a tweak removes the edge from order.
    Edge[] pending = order.toArray(new Edge[order.size()]);
    for (int i = 0; i < pending.length; i++) {
      Edge edge = pending[i];
      // Edges of another graph or without auto scope info lose their tweaks and keep their paths.
      if (edge.getGraph() == graph && support.getAutoScopeInfo(edge) != null) {
        b(edge);
      } else {
        tweaks.remove(edge);
        order.remove(edge);
      }
    }
  }
}
