/*
 * Reads the source and target port constraints of a graph once, in the constructor, and answers
 * two questions about edge ends: whether a path end is held in place by a strong constraint, and
 * which end segments leave their node on a side the constraint does not allow. Sides come from the
 * first or last two points of a route, and only axis-parallel segments get a side; slanted ones
 * get 0. The flagging pass works on the placer's segments of each edge and reports a conflict by
 * marking the edge's routing state and flagging the segment.
 */
package y.G.C;

import y.G.mA;
import y.G.w;

/**
 * The port constraints ({@link w}) of the edges, as the label placer ({@link EdgeLabelPlacer})
 * sees them: an end whose port constraint is strong and whose end segment leaves its node on the
 * side of the constraint is held by its port; an end segment that leaves its node on another side
 * than its constraint allows is flagged.
 * <p>
 * Sides: 1 north, 2 south, 4 east, 8 west, 0 any (as in {@link w}).
 */
class B_2 {
  private final y.A.L sourceConstraints;
  private final y.A.L targetConstraints;

  /**
   * Reads the port constraints of the edges of the given graph.
   */
  B_2(mA graph) {
    // Either provider may be missing; a null provider makes every lookup at that end return null.
    this.sourceConstraints = graph.Ă(y.G.O_2.ㄔ);
    this.targetConstraints = graph.Ă(y.G.O_2.ㄕ);
  }

  /**
   * Returns the port constraint of the given end of the edge, or null if it has none.
   */
  w ā(y.A.J edge, boolean atSource) {
    final y.A.L constraints = atSource ? sourceConstraints : targetConstraints;
    return constraints != null ? (w) constraints.Ą(edge) : null;
  }

  /**
   * Returns the side of its node that the end segment from <code>end</code> to <code>next</code>
   * leaves: 1 north, 2 south, 4 east, 8 west, or 0 if the segment is slanted or has no length.
   */
  static byte ā(y.I.O end, y.I.O next) {
    if (EdgeLabelPlacer.sameX(end, next) && !EdgeLabelPlacer.sameY(end, next)) {
      // A next point with smaller y counts as north. Example: end (5,10), next (5,4) gives 1; next
      // (5,20) gives 2.
      return next.Ă() < end.Ă() ? (byte) 1 : (byte) 2;
    }
    if (EdgeLabelPlacer.sameY(end, next) && !EdgeLabelPlacer.sameX(end, next)) {
      // Example: end (0,0), next (7,0) gives east (4); next (-7,0) gives west (8).
      return next.ā() > end.ā() ? (byte) 4 : (byte) 8;
    }
    return 0;
  }

  /**
   * Whether the given end of the path is held by the port of the edge: the end has a strong port
   * constraint, the end point of the path lies on or in the box of its node, and the end segment
   * leaves the node on a side the constraint allows.
   */
  boolean Ă(y.A.J edge, mA graph, y.I.R path, boolean atSource) {
    final w constraint = ā(edge, atSource);
    final y.I.O[] points = path.Ć();
    // Without a strong constraint, or with fewer than two points, the end is never held.
    if (constraint == null || !constraint.isStrong() || points.length < 2) {
      return false;
    }
    final y.G.GA box = graph.Ę(atSource ? edge.source() : edge.target());
    final y.I.O end = atSource ? points[0] : points[points.length - 1];
    // The containment test includes the border (last argument true), so an end point on the edge
    // of the box counts. A slanted end segment gives side 0, which passes only if ਝ() holds for
    // the constraint.
    return y.I.M.containsPoint(box.getX(), box.getY(), box.getWidth(), box.getHeight(), end.ā(),
        end.Ă(), true) && allows(constraint, endSide(points, atSource));
  }

  /**
   * Flags the end segments that leave their node on a side their port constraint does not allow;
   * the edges of these segments are marked for rerouting (as the placer marks its conflicts).
   */
  void ā(mA graph, EdgeLabelPlacer placer) {
    for (y.A.X edges = graph.ą(); edges.ă(); edges.Ă()) {
      final y.A.J edge = edges.ċ();
      final EdgeLabelPlacer.EdgeSegment[] segments = placer.segmentsOf(edge);
      if (segments == null || segments.length == 0) {
        continue;
      }
      // Only the first and last segments are checked. For a one-segment edge both checks look at
      // the same segment, once from each end.
      checkEnd(placer, edge, segments[0], true);
      checkEnd(placer, edge, segments[segments.length - 1], false);
    }
  }

  private void checkEnd(EdgeLabelPlacer placer, y.A.J edge, EdgeLabelPlacer.EdgeSegment segment,
      boolean atSource) {
    final w constraint = ā(edge, atSource);
    // A missing constraint, or one for which ਝ() holds, is never violated, so nothing is flagged.
    if (constraint == null || constraint.ਝ()) {
      return;
    }
    final y.I.I line = segment.getSegment();
    // At the target the segment is read backwards, so the side is always measured from the node
    // outward.
    final byte side = atSource ? ā(line.getSource(), line.getTarget()) : ā(line.getTarget(), line.getSource());
    // Side 0 (slanted or zero length) is never flagged.
    if (side != 0 && !allows(constraint, side)) {
      final b info = placer.getInfo(edge);
      if (!info.ċ()) {
        info.setMarked(true);
      }
      segment.flag();
    }
  }

  /**
   * The side the end segment of the given path points leaves its node at, 0 if unknown.
   */
  private static byte endSide(y.I.O[] points, boolean atSource) {
    if (points.length < 2) {
      return 0;
    }
    return atSource ? ā(points[0], points[1])
        : ā(points[points.length - 1], points[points.length - 2]);
  }

  private static boolean allows(w constraint, byte side) {
    return constraint.ਝ() || constraint.getSide() == side;
  }
}
