package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A stage that runs its core layout (if any) and then removes the bends that lie on a straight
 * line with their neighbors, and bends at the same place as their predecessor.
 */
public class RemoveCollinearBendsStage extends AbstractLayoutStage {

  private static final double EPSILON = 1e-6;

  private boolean onlyStraightBendRemovalEnabled;

  public RemoveCollinearBendsStage() {
  }

  public RemoveCollinearBendsStage(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  /**
   * Whether only bends where the path goes straight on are removed; otherwise also bends where it
   * turns back on the same line (spikes) are removed.
   */
  public boolean isOnlyStraightBendRemovalEnabled() {
    return onlyStraightBendRemovalEnabled;
  }

  public void setOnlyStraightBendRemovalEnabled(boolean enabled) {
    this.onlyStraightBendRemovalEnabled = enabled;
  }

  /**
   * The core layout runs first, so the bends removed here are the ones it produced.
   */
  public void applyLayout(LayoutGraph graph) {
    applyLayoutCore(graph);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      YList path = graph.getPathList(ec.edge());
      List<YPoint> points = new ArrayList<YPoint>();
      for (Iterator<?> it = path.iterator(); it.hasNext();) {
        points.add((YPoint) it.next());
      }
      if (points.size() < 3) {
        continue;
      }
      // The first and last points always stay, so the result never has fewer than two points.
      List<YPoint> kept = new ArrayList<YPoint>();
      kept.add(points.get(0));
      for (int i = 1; i < points.size() - 1; i++) {
        // The predecessor is the last kept point, not the previous input point, so removals chain.
        // For (0,0),(1,0),(2,0),(3,0), both inner bends go.
        YPoint prev = kept.get(kept.size() - 1);
        YPoint p = points.get(i);
        YPoint next = points.get(i + 1);
        if (!isRemovable(prev, p, next)) {
          kept.add(p);
        }
      }
      kept.add(points.get(points.size() - 1));
      // The edge is rewritten only when at least one bend was dropped.
      if (kept.size() < points.size()) {
        YList bends = new YList();
        for (int i = 1; i < kept.size() - 1; i++) {
          bends.add(kept.get(i));
        }
        graph.setPoints(ec.edge(), bends);
      }
    }
  }

  private boolean isRemovable(YPoint prev, YPoint p, YPoint next) {
    double ax = p.x - prev.x;
    double ay = p.y - prev.y;
    double bx = next.x - p.x;
    double by = next.y - p.y;
    // A point at the same place as its predecessor goes regardless of the straight-only setting.
    if (Math.abs(ax) < EPSILON && Math.abs(ay) < EPSILON) {
      // same place as the predecessor
      return true;
    }
    double cross = ax * by - ay * bx;
    // The cross product grows with the square of the segment lengths, so the tolerance does too.
    // With a longer segment of 100, the tolerance is 1e-6 * 100 * 100 = 0.01. Short segments use a
    // scale of 1.
    double scale = Math.max(1, Math.max(Math.hypot(ax, ay), Math.hypot(bx, by)));
    if (Math.abs(cross) > EPSILON * scale * scale) {
      return false;
    }
    // A non-negative dot product means the path goes on. A negative one means it turns back on
    // itself (a spike).
    boolean straight = ax * bx + ay * by >= 0;
    return straight || !onlyStraightBendRemovalEnabled;
  }
}
