package y.G.C;

import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.A.V;
import y.G.mA;
import y.I.M;
import y.I.O;

/**
 * Routes edges around the nodes in their way: a routed edge starts as a straight line between its
 * ports, and wherever a piece of it runs through a node other than its end nodes, a bend beside
 * that node is inserted, on the side nearer to the piece and the minimum distance away from the
 * node. The ports stay where they are, and self loops keep their path. The core layout, if there
 * is one, runs first. If the graph carries a data provider under {@link #ຟ}, only the edges it
 * marks are routed; otherwise all edges are.
 */
public class C_2 extends y.G.XA {

  /**
   * Key of the data provider that marks the edges to route.
   */
  public static final Object ຟ = "y.G.C.C_2.SELECTED_EDGES";

  /** The distance a detour keeps from the node it passes. */
  private static final double MINIMUM_DISTANCE = 10;

  public C_2() {
  }

  public boolean ā(mA graph) {
    return ƀ(graph);
  }

  public void Ă(mA graph) {
    Ɓ(graph);
    final y.A.L selection = graph.Ă(ຟ);
    for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final J e = ec.ċ();
      // Self loops keep their path. A missing selection provider routes every other edge.
      if (!e.isSelfLoop() && (selection == null || selection.Ă(e))) {
        route(graph, e);
      }
    }
  }

  private void route(mA graph, J e) {
    // The first and last entries are the ends of the edge. Only the points between them become
    // bends.
    final List points = new ArrayList();
    points.add(graph.Ĕ(e));
    points.add(graph.Đ(e));
    // Each detour adds one bend; the limit keeps nodes that cannot be passed from adding bends
    // forever.
    int detours = 0;
    // For example, 5 nodes allow 12 detours. Once the limit is hit, the remaining pieces are left
    // unchecked.
    final int maxDetours = 2 * graph.Ĝ() + 2;
    int i = 0;
    // After a detour, i stays where it is, so the new piece from p to the bend is tested again
    // before moving on.
    while (i < points.size() - 1 && detours < maxDetours) {
      final O p = (O) points.get(i);
      final O q = (O) points.get(i + 1);
      final M box = firstObstacle(graph, e, p, q);
      if (box == null) {
        i++;
      } else {
        points.add(i + 1, detour(box, p, q));
        detours++;
      }
    }
    final y.A.b bends = new y.A.b();
    // Skips index 0 and the last index, the two end points.
    for (int k = 1; k < points.size() - 1; k++) {
      bends.add(points.get(k));
    }
    graph.ā(e, bends);
  }

  /**
   * Returns the box of the node nearest to <code>p</code> that the piece from <code>p</code> to
   * <code>q</code> runs through, not counting the end nodes of the edge, or null.
   */
  private static M firstObstacle(mA graph, J e, O p, O q) {
    M nearest = null;
    double nearestDistance = Double.MAX_VALUE;
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      final V v = nc.ĉ();
      // The edge always touches its end nodes, so they never count as obstacles.
      if (v == e.source() || v == e.target()) {
        continue;
      }
      final M box = graph.Ď(v);
      if (y.I.I.ā(box, p, q)) {
        final double cx = box.x + box.ʴ * 0.5 - p.ā;
        final double cy = box.y + box.ʳ * 0.5 - p.Ą;
        // Squared distance keeps the same order as the distance without a square root.
        final double d = cx * cx + cy * cy;
        if (d < nearestDistance) {
          nearestDistance = d;
          nearest = box;
        }
      }
    }
    return nearest;
  }

  /**
   * Returns a bend beside the box: from the center of the box, perpendicular to the piece from
   * <code>p</code> to <code>q</code>, towards the side of the piece, half the diagonal of the box
   * plus the minimum distance away.
   */
  private static O detour(M box, O p, O q) {
    final double cx = box.x + box.ʴ * 0.5;
    final double cy = box.y + box.ʳ * 0.5;
    double dx = q.ā - p.ā;
    double dy = q.Ą - p.Ą;
    final double length = Math.sqrt(dx * dx + dy * dy);
    double nx;
    double ny;
    // A zero-length piece has no normal, so the bend goes straight up from the center (0, -1).
    if (length == 0) {
      nx = 0;
      ny = -1;
    } else {
      nx = -dy / length;
      ny = dx / length;
      // turn the normal towards the piece, so the detour is the shorter way around
      if ((p.ā - cx) * nx + (p.Ą - cy) * ny < 0) {
        nx = -nx;
        ny = -ny;
      }
    }
    // For example, a 30x40 box has diagonal 50: reach is 25 + 10 = 35 from the center, so every
    // corner stays at least 10 away.
    final double reach = 0.5 * Math.sqrt(box.ʴ * box.ʴ + box.ʳ * box.ʳ) + MINIMUM_DISTANCE;
    return new O(cx + nx * reach, cy + ny * reach);
  }
}
