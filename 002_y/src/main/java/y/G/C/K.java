/*
 * Changes one edge's route in the graph in place, in three ways that the placer drives separately:
 * adding a corner to a slanted end segment, making a whole route orthogonal, and flipping an end
 * segment that points back into its node. It builds its own port-constraint reader from the graph
 * at construction, and that reader decides which ends may move; the orthogonal pass instead takes
 * a reader as an argument. Each method writes the new points straight into the graph and returns
 * whether it changed anything.
 */
package y.G.C;

import y.G.mA;
import y.G.w;

/**
 * Mends the route of one edge for the label placer ({@link EdgeLabelPlacer}): a slanted end
 * segment gets a corner so that it leaves its node horizontally or vertically, a whole route is
 * made orthogonal, and an end segment that runs back through its own node is turned to the other
 * side of the node. Ends held by a strong port constraint ({@link w}) are never moved.
 */
class K {
  private final mA graph;
  private final EdgeLabelPlacer placer;
  private final B_2 ports;

  K(mA graph, EdgeLabelPlacer placer) {
    this.graph = graph;
    this.placer = placer;
    this.ports = new B_2(graph);
  }

  /**
   * Makes the route of the edge orthogonal: slanted end segments get a corner on the side their
   * port constraints (from <code>portHelper</code>) ask for, and the other slanted segments get a
   * corner that keeps the direction of the segment before them. Returns whether the route changed.
   */
  boolean ā(y.A.J edge, B_2 portHelper) {
    final EdgeLabelPlacer.EdgeSegment[] segments = placer.segmentsOf(edge);
    boolean slanted = false;
    for (int i = 0; i < segments.length; i++) {
      final y.I.I line = segments[i].getSegment();
      // One slanted segment anywhere triggers the whole pass; a route whose segments all pass
      // nearlyAligned is left alone.
      if (!EdgeLabelPlacer.nearlyAligned(line.getSource(), line.getTarget())) {
        slanted = true;
        break;
      }
    }
    if (!slanted) {
      return false;
    }
    // Both end corners are inserted before y_2.Ą runs, so it works on points that already include
    // them; the second call re-reads the points the first one wrote.
    addEndCorner(edge, true, portHelper);
    addEndCorner(edge, false, portHelper);
    graph.Ă(edge, y_2.Ą(edge, graph));
    return true;
  }

  /**
   * Gives the slanted end segment at the given end a corner, so that the end segment leaves its
   * node horizontally or vertically. Returns whether the route changed.
   */
  boolean Ă(y.A.J edge, boolean atSource) {
    return addEndCorner(edge, atSource, ports);
  }

  /**
   * Turns the given end segment to the other side of its node if it runs back through the node
   * and the end may move: the end point is mirrored at the center of the node along the segment,
   * so the segment stays horizontal or vertical. Returns whether the route changed.
   */
  boolean Ă(y.A.J edge, y.I.I endSegment, boolean atSource) {
    // An end segment that already points outward, or an end held by a strong constraint, is left
    // as it is.
    if (ā(edge, endSegment, atSource) || !ā(edge, atSource)) {
      return false;
    }
    final y.A.V node = atSource ? edge.source() : edge.target();
    final y.I.O end = atSource ? endSegment.getSource() : endSegment.getTarget();
    final y.I.O next = atSource ? endSegment.getTarget() : endSegment.getSource();
    final double cx = graph.Ĕ(node);
    final double cy = graph.Đ(node);
    // A vertical segment has its y mirrored, any other its x. Example: node center (50,40), end
    // (50,30) on a vertical segment gives (50,50).
    final y.I.O mirrored = EdgeLabelPlacer.sameX(end, next)
        ? new y.I.O(end.ā(), 2.0d * cy - end.Ă())
        : new y.I.O(2.0d * cx - end.ā(), end.Ă());
    // An end at the center mirrors onto itself, so nothing changes and false is returned.
    if (EdgeLabelPlacer.sameX(mirrored, end) && EdgeLabelPlacer.sameY(mirrored, end)) {
      return false;
    }
    if (atSource) {
      graph.Ă(edge, mirrored);
    } else {
      graph.Ą(edge, mirrored);
    }
    return true;
  }

  /**
   * Whether the end segment <code>line</code> leaves its node at the given end outward: from the
   * end point it points away from the center of the node (any direction for an end at the center).
   */
  boolean ā(y.A.J edge, y.I.I line, boolean atSource) {
    final y.A.V node = atSource ? edge.source() : edge.target();
    final y.I.O end = atSource ? line.getSource() : line.getTarget();
    final y.I.O next = atSource ? line.getTarget() : line.getSource();
    final double fromCenterX = end.ā() - graph.Ĕ(node);
    final double fromCenterY = end.Ă() - graph.Đ(node);
    final double dx = next.ā() - end.ā();
    final double dy = next.Ă() - end.Ă();
    // Dot product of the segment direction with the offset from the center; zero or more means
    // outward. Example: center (0,0), end (10,0), next (20,0) gives 100, outward; next (0,0) gives
    // -100.
    return dx * fromCenterX + dy * fromCenterY >= 0.0d;
  }

  /**
   * Whether the router may move the given end of the edge: it has no strong port constraint.
   */
  boolean ā(y.A.J edge, boolean atSource) {
    final w constraint = ports.ā(edge, atSource);
    return constraint == null || !constraint.isStrong();
  }

  /**
   * Inserts a corner after the end point if the end segment is slanted. The end segment leaves
   * vertically for a north or south port constraint, horizontally for an east or west one, and
   * otherwise on the axis along which the end point (or, at the center, the next point) lies
   * farther out of the node, measured in node sizes.
   */
  private boolean addEndCorner(y.A.J edge, boolean atSource, B_2 portHelper) {
    final y.A.b points = graph.č(edge);
    // A route with fewer than two points has no end segment.
    if (points.size() < 2) {
      return false;
    }
    final int endIndex = atSource ? 0 : points.size() - 1;
    final int nextIndex = atSource ? 1 : points.size() - 2;
    final y.I.O end = (y.I.O) points.ă(endIndex);
    final y.I.O next = (y.I.O) points.ă(nextIndex);
    // An end segment that is already nearly axis-aligned needs no corner.
    if (EdgeLabelPlacer.nearlyAligned(end, next)) {
      return false;
    }
    final y.A.V node = atSource ? edge.source() : edge.target();
    final w constraint = portHelper.ā(edge, atSource);
    final boolean vertical;
    if (constraint != null && (constraint.ਘ() || constraint.ਗ())) {
      vertical = true;
    } else if (constraint != null && (constraint.ਙ() || constraint.ਚ())) {
      vertical = false;
    } else {
      // Sizes are clamped to at least 1, so a zero-sized node still gives a usable comparison
      // below.
      final double width = Math.max(graph.Ē(node), 1.0d);
      final double height = Math.max(graph.ę(node), 1.0d);
      double ox = end.ā() - graph.Ĕ(node);
      double oy = end.Ă() - graph.Đ(node);
      // An end exactly at the center has no offset, so the direction to the next point is used
      // instead.
      if (EdgeLabelPlacer.sameX(end, graph.đ(node)) && EdgeLabelPlacer.sameY(end, graph.đ(node))) {
        ox = next.ā() - end.ā();
        oy = next.Ă() - end.Ă();
      }
      // Compares |oy|/height with |ox|/width without dividing. Example: node 100 wide, 20 high,
      // offset (30,15): 15*100=1500 > 30*20=600, so the end leaves vertically.
      vertical = Math.abs(oy) * width > Math.abs(ox) * height;
    }
    // A vertical exit keeps the end's x and takes the next point's y; a horizontal one keeps the
    // end's y and takes the next point's x.
    final y.I.O corner = vertical ? new y.I.O(end.ā(), next.Ă()) : new y.I.O(next.ā(), end.Ă());
    final y.A.b route = new y.A.b();
    int i = 0;
    for (java.util.Iterator it = points.iterator(); it.hasNext(); i++) {
      final Object point = it.next();
      // At the target the corner goes right before the last point, at the source right after the
      // first, so the rest of the route is copied unchanged.
      if (!atSource && i == nextIndex + 1) {
        route.add(corner);
      }
      route.add(point);
      if (atSource && i == endIndex) {
        route.add(corner);
      }
    }
    graph.Ă(edge, route);
    return true;
  }
}
