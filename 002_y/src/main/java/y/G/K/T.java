/*
 * The base for routing one bundle. A subclass supplies where each edge starts and ends, which node
 * forks the bundle and on which side that node lies; this class turns that into bend lists and a
 * channel width. Every routing method builds a fresh list of points and leaves the graph alone.
 * channelStart and channelEnd are only read here, so a subclass must fill them before segment
 * heights or polyline bends are asked for. The ranking in the segment height calls both end point
 * methods for every other pair, so they must answer for each pair in the bundle.
 */
package y.G.K;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.A.J;
import y.A.V;
import y.G.mA;
import y.I.O;

/**
 * The channel between two components through which a bundle of edges runs, and the bends of these
 * edges. The layout runs from top to bottom: every edge starts in the upper component and ends in
 * the lower one. The horizontal segments lie in the channel, which starts below the upper
 * component after the first segments and ends above the lower component before the last
 * segments. The bundle has one node at which the edges fork ({@link #ā(J)}); when the edges split
 * at that node, the horizontal segments lie next to it, otherwise at the other side of the
 * channel.
 */
abstract class T {
  /** The border points of the bundle ({@link H.A_2}), one per edge. */
  protected final List pairs;

  /** The borders of the component at the other end of the bundle. */
  protected final H other;

  /**
   * Read for the graph, for the two per-node tests made at the fork node and for the step that
   * stacks segments and separates detour legs.
   */
  protected final S ctx;

  /** The y coordinate at which the channel starts, below the upper component. */
  protected double channelStart;

  /** The y coordinate at which the channel ends, above the lower component. */
  protected double channelEnd;

  /**
   * The list is kept as given, not copied, so later changes to it show up in every ranking and in
   * channelWidth.
   */
  T(List pairs, H other, S ctx) {
    this.pairs = pairs;
    this.other = other;
    this.ctx = ctx;
  }

  /** Returns the border points of the bundle. */
  public List getPairs() {
    return pairs;
  }

  /** Returns the point at which the edge of the given border point starts, in the upper component. */
  public abstract O Ă(mA graph, H.A_2 pair);

  /** Returns the point at which the edge of the given border point ends, in the lower component. */
  public abstract O ā(mA graph, H.A_2 pair);

  /** Returns the node at which the edges of the bundle fork. */
  public abstract V ā(J edge);

  /** Returns whether the fork node lies in the upper component, at the sources of the edges. */
  protected abstract boolean forkAtSource();

  /** Returns the minimum length the settings ask for the segment at the fork node. */
  protected double forkSegmentLength(SegmentLimits limits) {
    // Example: with the fork at the source and limits of 10 for the first and 15 for the last
    // segment, the result is 10.
    return forkAtSource()
        ? limits.getMinimumFirstSegmentLength() : limits.getMinimumLastSegmentLength();
  }

  /**
   * Returns the y coordinate of the horizontal segment of the given edge from p1 to p2. When the
   * edges split at the fork node, it lies at the side of the channel next to that node. Otherwise
   * it lies at the opposite side; when the fork node spreads its ports, the edges that bend the
   * same way are stacked with the edge distance, so their segments do not cross.
   */
  public double ā(O p1, O p2, J edge) {
    // In the split case the result depends only on the fork side, not on the x values of p1 and
    // p2.
    V atNode = ā(edge);
    if (ctx.Ą(atNode)) {
      return forkAtSource() ? channelStart : channelEnd;
    }
    double base = forkAtSource() ? channelEnd : channelStart;
    // A straight edge (within TOLERANCE), or a fork node that fails ctx.Ć(atNode), takes the far
    // side unchanged.
    if (!ctx.Ć(atNode) || Math.abs(p2.ā() - p1.ā()) <= EdgeRouting.TOLERANCE) {
      return base;
    }
    mA graph = ctx.Đ();
    boolean rightward = p1.ā() < p2.ā();
    // edges bending to the right whose source lies further right turn earlier, and vice versa
    int rank = 0;
    for (Iterator it = pairs.iterator(); it.hasNext();) {
      H.A_2 pair = (H.A_2) it.next();
      if (pair.Ă() == edge) {
        continue;
      }
      double x1 = Ă(graph, pair).ā();
      double x2 = ā(graph, pair).ā();
      // Only other edges that bend the same way count. Straight edges and edges bending the other
      // way are skipped, and an edge starting at the same x as p1 counts neither as earlier nor as
      // later.
      if (Math.abs(x2 - x1) <= EdgeRouting.TOLERANCE || (x1 < x2) != rightward) {
        continue;
      }
      boolean turnsEarlier = rightward ? x1 > p1.ā() : x1 < p1.ā();
      boolean turnsLater = rightward ? x1 < p1.ā() : x1 > p1.ā();
      // Example: fork at the source, three rightward edges starting at x 0, 10 and 20. For the
      // edge at 10, only the one at 0 turns later, so rank is 1 and y is channelEnd minus one edge
      // distance.
      if (forkAtSource() ? turnsLater : turnsEarlier) {
        rank++;
      }
    }
    double offset = rank * ctx.Ć();
    return forkAtSource() ? base - offset : base + offset;
  }

  /**
   * Returns whether an edge from x1 to x2 needs a detour: its horizontal segment at the fork node
   * would be shorter than the segment length the settings ask for there.
   */
  public boolean ā(double x1, double x2, SegmentLimits limits) {
    // A detour is needed only for 0 < dx < required length. Example: with a first segment of 10
    // and ends 4 apart at a fork at the source, the answer is true.
    double dx = Math.abs(x2 - x1);
    return dx > EdgeRouting.TOLERANCE && dx < forkSegmentLength(limits);
  }

  /**
   * Returns the bends of a detour from x1 to x2: the horizontal segment at the fork node gets the
   * full segment length, running past the other end, and a second one, one edge distance further
   * into the channel, leads back.
   */
  public List ā(double x1, double x2, double y, SegmentLimits limits) {
    double length = forkSegmentLength(limits);
    // Equal ends count as rightward.
    double dir = x2 >= x1 ? 1d : -1d;
    // The step stays at least TOLERANCE, so the two horizontal legs never coincide even when the
    // edge distance is zero.
    double step = Math.max(ctx.Ć(), EdgeRouting.TOLERANCE);
    List points = new ArrayList();
    // Example: fork at the source, x1 0, x2 4, y 100, length 10, step 5 gives (0,100), (10,100),
    // (10,105), (4,105). With the fork at the target it gives (0,95), (14,95), (14,100), (4,100);
    // in both cases the leg at y spans the full 10.
    if (forkAtSource()) {
      double farX = x1 + dir * length;
      points.add(new O(x1, y));
      points.add(new O(farX, y));
      points.add(new O(farX, y + step));
      points.add(new O(x2, y + step));
    } else {
      double farX = x2 + dir * length;
      points.add(new O(x1, y - step));
      points.add(new O(farX, y - step));
      points.add(new O(farX, y));
      points.add(new O(x2, y));
    }
    return points;
  }

  /** Returns the two bends of an orthogonal route from x1 to x2 with its horizontal segment at y. */
  public List ā(double x1, double x2, double y) {
    List points = new ArrayList();
    points.add(new O(x1, y));
    points.add(new O(x2, y));
    return points;
  }

  /**
   * Returns the bends of a polyline route from x1 to x2: vertical up to the channel start, a
   * sloped segment through the channel, vertical again from the channel end. Aligned ends need no
   * bends.
   */
  public List ā(J edge, double x1, double x2) {
    List points = new ArrayList();
    // An empty list means the edge runs straight between its ends.
    if (Math.abs(x2 - x1) > EdgeRouting.TOLERANCE) {
      points.add(new O(x1, channelStart));
      points.add(new O(x2, channelEnd));
    }
    return points;
  }

  /** Returns the width of the channel the bundle needs; an empty bundle needs none. */
  protected double channelWidth(boolean targetSide) {
    // Otherwise the bundle, the graph, targetSide, ctx and the other component's borders all go to
    // EdgeRouting.computeSeparation, which computes the width.
    if (pairs.isEmpty()) {
      return 0d;
    }
    return EdgeRouting.computeSeparation(pairs, ctx.Đ(), targetSide, ctx, other);
  }
}
