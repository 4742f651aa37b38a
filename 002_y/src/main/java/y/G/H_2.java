/*
 * Straightens edge paths after the base step Ɓ has been called. Each path is copied and walked
 * from its first point to its last. A bend is kept only when isRemovable rejects it, and the path
 * is replaced only if at least one bend was dropped.
 */
package y.G;

import java.util.ArrayList;
import java.util.List;

import y.A.X;
import y.A.b;
import y.I.O;

/**
 * A stage that runs its core algorithm (if any) and then removes the bends of every edge that lie
 * on a straight line with their neighbours, and bends at the same place as their predecessor.
 */
public class H_2 extends XA {
  private static final double EPSILON = 1e-6;

  private boolean onlyStraight;

  public H_2() {
  }

  public H_2(y_2 core) {
    super(core);
  }

  /**
   * Sets whether only bends where the path goes straight on are removed; otherwise bends where it
   * turns back on the same line are removed too.
   */
  public void setOnlyStraight(boolean onlyStraight) {
    this.onlyStraight = onlyStraight;
  }

  public boolean ā(mA graph) {
    return ƀ(graph);
  }

  public void Ă(mA graph) {
    Ɓ(graph);
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      y.A.J edge = ec.ċ();
      b path = graph.č(edge);
      // Only the inner points are bends, so a path with fewer than three points has nothing to
      // remove.
      if (path.size() < 3) {
        continue;
      }
      List points = new ArrayList(path);
      List kept = new ArrayList();
      kept.add(points.get(0));
      for (int i = 1; i < points.size() - 1; i++) {
        // The test uses the last kept point, not the original predecessor, so a run such as
        // (0,0),(5,0),(10,0),(15,0) collapses to its two ends.
        O prev = (O) kept.get(kept.size() - 1);
        O p = (O) points.get(i);
        O next = (O) points.get(i + 1);
        if (!isRemovable(prev, p, next)) {
          kept.add(p);
        }
      }
      kept.add(points.get(points.size() - 1));
      if (kept.size() < points.size()) {
        b bends = new b();
        for (int i = 1; i < kept.size() - 1; i++) {
          bends.add(kept.get(i));
        }
        graph.ā(edge, bends);
      }
    }
  }

  private boolean isRemovable(O prev, O p, O next) {
    double ax = p.ā - prev.ā;
    double ay = p.Ą - prev.Ą;
    double bx = next.ā - p.ā;
    double by = next.Ą - p.Ą;
    if (Math.abs(ax) < EPSILON && Math.abs(ay) < EPSILON) {
      // same place as the predecessor
      return true;
    }
    double cross = ax * by - ay * bx;
    // The tolerance grows with the square of the longer segment (at least 1), so it scales with
    // the size of the turn: segments of length 100 allow a cross product of up to 0.01.
    double scale = Math.max(1, Math.max(Math.hypot(ax, ay), Math.hypot(bx, by)));
    if (Math.abs(cross) > EPSILON * scale * scale) {
      return false;
    }
    // A dot product of zero or more means the path goes on; (0,0),(5,0),(2,0) gives -15, a turn
    // back, which is removed only when onlyStraight is false.
    boolean straight = ax * bx + ay * by >= 0;
    return straight || !onlyStraight;
  }
}
