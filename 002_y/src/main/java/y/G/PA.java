/*
 * Computes right-angled routes for the edges of the graph held in ໄ and rewrites the routes of
 * edges marked curved into rounded corners. Ҷ is the main pass: it sends each accepted edge that
 * is not yet routed through route, which builds two stubs and a middle jog and then hands the path
 * to avoid when a segment crosses another node's box; afterwards it calls bend on every marked
 * edge. The curved and routed sets are the shared state. ҽ and the bundle methods fill routed
 * beforehand, so Ҷ skips those edges, and Ҷ empties the set when it ends. Any pre-routing must
 * therefore come before each call of Ҷ.
 */
package y.G;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.A.J;
import y.A.V;
import y.I.M;
import y.I.O;

/**
 * Routes the edges of a graph with horizontal and vertical segments and turns the edges marked as
 * curved ({@link #đ(J)}) into curves afterwards. Each edge leaves its source on the side that faces
 * the target, runs at least its minimum first segment length ({@link #Ĕ(J)}) and its minimum
 * distance to nodes ({@link #ġ(J)}, {@link #ũ(V)}) away from the node, and enters its target the
 * same way; edges between the same two nodes are kept the minimum edge distance ({@link #ē(J)})
 * apart. A route that would run through another node goes around the nodes instead. Subclasses
 * decide per edge through the protected methods which edges are routed and how.
 */
public class PA {

  /** The graph whose edges are routed. */
  protected final mA ໄ;

  /**
   * Edges marked through đ. Nothing in this class removes entries, so they stay across runs, and ҽ
   * checks e.getGraph() to pass over edges that are no longer in ໄ.
   */
  private final Set curved = new HashSet();
  /**
   * Edges routed in the current run by route or the bundle method. Ҷ consults this set so that an
   * edge routed earlier keeps its path, and clears it at the end of each run.
   */
  private final Set routed = new HashSet();

  public PA(final mA graph) {
    this.ໄ = graph;
  }

  // ---------------------------------------------------------------------------------------------
  // settings per edge, for subclasses

  /** Returns the minimum distance between the given edge and the other edges. */
  protected double ē(final J e) {
    return 3.0;
  }

  /** Returns the minimum distance between the given edge and the nodes. */
  protected double ġ(final J e) {
    return 3.0;
  }

  /** Returns the minimum distance between the given node and the edges. */
  protected double ũ(final V v) {
    return 3.0;
  }

  /** Returns the minimum length of the first segment of the given edge. */
  protected double Ĕ(final J e) {
    return 5.0;
  }

  /** Returns the minimum length of the last segment of the given edge. */
  protected double ĝ(final J e) {
    return 10.0;
  }

  /** Returns whether {@link #Ҷ()} routes the given edge. */
  protected boolean ğ(final J e) {
    return true;
  }

  /**
   * Returns whether the routes start and end at the current end points of the edges; otherwise
   * they start and end at the node centers.
   */
  protected boolean ҿ() {
    // Read by start, end and route; when true, parallel edges also keep their end points
    // unshifted.
    return false;
  }

  /**
   * Returns whether a curved edge gets the control points of its curve (drawn as a smooth curve);
   * otherwise its curve is approximated by straight pieces.
   */
  protected boolean Ğ(final J e) {
    return true;
  }

  /** Returns whether the given edge belongs to the edges this router works on. */
  protected boolean Ġ(final J e) {
    return true;
  }

  /**
   * Returns how a curved edge connects at its source (or target): 0 keeps the straight first (or
   * last) segment, 1 lets the curve start right at the node.
   */
  protected byte ā(final J e, final boolean source) {
    // Only the value 1 changes anything in bend, where it drops the first or last bend.
    return 0;
  }

  /**
   * Returns whether the curve of the given edge may cut a corner instead of following it, where
   * the cut crosses no node.
   */
  protected boolean ă(final J e, final boolean source) {
    return false;
  }

  /**
   * Returns how symmetric the curve of the given edge runs through a U-turn, between 0 (the
   * corners are rounded like any other) and 1 (the turn becomes one half circle).
   */
  protected double Ē(final J e) {
    // bend clamps the returned value into 0..1 before using it.
    return 0.0;
  }

  // ---------------------------------------------------------------------------------------------
  // curved edges

  /** Marks the given edge as curved. */
  protected void đ(final J e) {
    curved.add(e);
  }

  /** Returns whether the given edge is marked as curved. */
  protected boolean ě(final J e) {
    return curved.contains(e);
  }

  /**
   * Returns whether any edge of the graph belongs to the edges this router works on
   * ({@link #Ġ(J)}), that is, whether a run has anything to route.
   */
  protected boolean Ҿ() {
    // Returns as soon as one in-scope edge is found, so the whole edge set is scanned only when
    // none qualifies.
    for (y.A.X ec = ໄ.ą(); ec.ă(); ec.Ă()) {
      if (Ġ(ec.ċ())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Routes the curved edges of the scope before the others, so they take their place first.
   */
  protected void ҽ() {
    // Iterates over a snapshot of the marked set. The graph check excludes edges that left ໄ, and
    // edges already in routed are skipped so a bundled route is not overwritten.
    for (final Iterator it = new ArrayList(curved).iterator(); it.hasNext();) {
      final J e = (J) it.next();
      if (e.getGraph() == ໄ && Ġ(e) && !routed.contains(e)) {
        route(e);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // labels

  /**
   * Puts every label of the edges of the scope back to the default place of its model, so the
   * labels follow the new routes.
   */
  protected void ҹ() {
    for (y.A.X ec = ໄ.ą(); ec.ă(); ec.Ă()) {
      final J e = ec.ċ();
      if (!Ġ(e)) {
        continue;
      }
      final J_2[] labels = ໄ.Ď(e);
      for (int i = 0; i < labels.length; i++) {
        // Each label of an in-scope edge gets the value its model returns from ā(); for models
        // built on PathLabelModel this is their first candidate.
        labels[i].setModelParameter(labels[i].getLabelModel().ā());
      }
    }
  }

  /**
   * Places the labels of the given edges where they overlap the fewest nodes, edges and labels.
   */
  protected void ă(final y.A.A_2 edges) {
    // Collects the labels of the given edges without duplicates; when there are none, no provider
    // is swapped and no labeler runs.
    final Set labels = new HashSet();
    for (y.A.X ec = edges.ƕ(); ec.ă(); ec.Ă()) {
      final J_2[] ls = ໄ.Ď(ec.ċ());
      for (int i = 0; i < ls.length; i++) {
        labels.add(ls[i]);
      }
    }
    if (labels.isEmpty()) {
      return;
    }
    // The current provider under h.Ŕ is saved so that the temporary one, which answers true only
    // for the collected labels, can be undone in the finally block even if the labeler throws.
    final y.A.L old = ໄ.Ă(h.Ŕ);
    ໄ.ā(h.Ŕ, new y.E.D_2() {
      public boolean Ă(final Object label) {
        return labels.contains(label);
      }
    });
    try {
      final r labeler = new r();
      labeler.setNodeLabelsPlaced(false);
      labeler.Ă(ໄ);
    } finally {
      // Restores the saved provider, or removes the key when there was none, so ໄ ends up with the
      // same registration it had before.
      if (old != null) {
        ໄ.ā(h.Ŕ, old);
      } else {
        ໄ.ą(h.Ŕ);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // bundles

  /**
   * Routes the edges that share a bundle together: the edges for which one of the providers
   * gives the same object form a bundle, and the edges of a bundle run through one common point,
   * the center of the middles of their end points.
   */
  protected void ā(final y.A.A_2 edges, final y.A.L bundles, final y.A.L sourceBundles) {
    // Maps each bundle key to the edges that share it. A key from bundles wins, and sourceBundles
    // is consulted only when bundles gives null for that edge.
    final Map groups = new HashMap();
    for (y.A.X ec = edges.ƕ(); ec.ă(); ec.Ă()) {
      final J e = ec.ċ();
      if (!Ġ(e)) {
        continue;
      }
      Object key = bundles != null ? bundles.Ą(e) : null;
      if (key == null && sourceBundles != null) {
        key = sourceBundles.Ą(e);
      }
      // Edges with no key at all are left for the ordinary routing in Ҷ.
      if (key == null) {
        continue;
      }
      y.A.A_2 group = (y.A.A_2) groups.get(key);
      if (group == null) {
        group = new y.A.A_2();
        groups.put(key, group);
      }
      group.add(e);
    }
    for (final Iterator it = groups.values().iterator(); it.hasNext();) {
      final y.A.A_2 group = (y.A.A_2) it.next();
      // A group of one edge is not treated as a bundle and is left unrouted here.
      if (group.size() < 2) {
        continue;
      }
      // Averages the midpoints of start and end over the group; for example, two edges with
      // midpoints (0,0) and (10,20) share the point (5,10).
      double x = 0;
      double y = 0;
      for (y.A.X ec = group.ƕ(); ec.ă(); ec.Ă()) {
        final O s = start(ec.ċ());
        final O t = end(ec.ċ());
        x += (s.ā + t.ā) * 0.5;
        y += (s.Ą + t.Ą) * 0.5;
      }
      final HashSet points = new HashSet();
      points.add(new O(x / group.size(), y / group.size()));
      // Only the one common point is passed, so each member is routed through it and recorded in
      // routed.
      ā(ໄ, group, points);
    }
  }

  /**
   * Routes each edge of the bundle through the given points, in the order they lie along the
   * edge, with horizontal and vertical segments between them. The edges count as routed.
   */
  protected void ā(final mA graph, final y.A.b bundle, final HashSet points) {
    for (final Iterator it = bundle.iterator(); it.hasNext();) {
      final J e = (J) it.next();
      final O s = start(e);
      final O t = end(e);
      // Each edge gets its own copy of the points, sorted for its own direction.
      final List via = new ArrayList(points);
      final double dx = t.ā - s.ā;
      final double dy = t.Ą - s.Ą;
      // order the points by their projection onto the line from source to target
      Collections.sort(via, new Comparator() {
        public int compare(final Object o1, final Object o2) {
          final O p1 = (O) o1;
          final O p2 = (O) o2;
          // Dot product of the point's offset from s with the vector from s to t; a larger value
          // lies further along the edge. With s=(0,0) and t=(10,0), the point (7,3) scores 70 and
          // (2,9) scores 20, so (2,9) comes first.
          final double a1 = (p1.ā - s.ā) * dx + (p1.Ą - s.Ą) * dy;
          final double a2 = (p2.ā - s.ā) * dx + (p2.Ą - s.Ą) * dy;
          return Double.compare(a1, a2);
        }
      });
      final y.A.b path = new y.A.b();
      path.add(s);
      O prev = s;
      for (int i = 0; i < via.size(); i++) {
        final O p = (O) via.get(i);
        // When two consecutive points differ in both coordinates, a corner is inserted that moves
        // along the first coordinate and keeps prev's second one; for example, (0,0) to (5,8)
        // passes through (5,0).
        if (prev.ā != p.ā && prev.Ą != p.Ą) {
          path.add(new O(p.ā, prev.Ą));
        }
        path.add(p);
        prev = p;
      }
      if (prev.ā != t.ā && prev.Ą != t.Ą) {
        path.add(new O(t.ā, prev.Ą));
      }
      path.add(t);
      // clean removes the duplicate or collinear points that the corner insertion can leave.
      graph.Ă(e, clean(path));
      routed.add(e);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // routing

  /**
   * Routes every edge of the scope that {@link #ğ(J)} accepts and that is not routed yet, then
   * turns the curved edges into curves. Afterwards no edge counts as routed any more.
   */
  protected void Ҷ() {
    // The edge array is taken once and used by both passes, so every edge has its straight route
    // before any curve is built from it.
    final J[] edges = ໄ.Đ();
    for (int i = 0; i < edges.length; i++) {
      final J e = edges[i];
      if (Ġ(e) && ğ(e) && !routed.contains(e)) {
        route(e);
      }
    }
    for (int i = 0; i < edges.length; i++) {
      final J e = edges[i];
      // bend reads the route already stored for the edge, so this pass must follow the routing
      // pass. Curved edges that ğ rejects are still bent, using whatever path they already have.
      if (curved.contains(e) && Ġ(e)) {
        bend(e);
      }
    }
    // After this, a later Ҷ routes everything again unless ҽ or the bundle methods mark edges
    // before it.
    routed.clear();
  }

  private O start(final J e) {
    // With ҿ false, the route starts at the point built from ໄ.Ĕ and ໄ.Đ of the source node, and
    // the edge's current end point is ignored.
    return ҿ() ? ໄ.Ĕ(e) : new O(ໄ.Ĕ(e.source()), ໄ.Đ(e.source()));
  }

  private O end(final J e) {
    return ҿ() ? ໄ.Đ(e) : new O(ໄ.Ĕ(e.target()), ໄ.Đ(e.target()));
  }

  /**
   * Routes one edge: a stub out of the source box on the side facing the target, a stub into the
   * target box on the side facing the source, and one or two bends between the stubs.
   */
  private void route(final J e) {
    final V sv = e.source();
    final V tv = e.target();
    O s = start(e);
    O t = end(e);
    final M sBox = ໄ.Ď(sv);
    final M tBox = ໄ.Ď(tv);
    final y.A.b path = new y.A.b();

    // A self loop gets neither the parallel shift nor obstacle avoidance.
    if (sv == tv) {
      // a self loop leaves to the right and comes back from the top
      final double d = Math.max(Ĕ(e), ġ(e)) + Math.max(ĝ(e), ġ(e));
      final double right = sBox.x + sBox.ʴ + d;
      final double top = sBox.y - d;
      path.add(s);
      path.add(new O(right, s.Ą));
      path.add(new O(right, top));
      path.add(new O(t.ā, top));
      path.add(t);
      ໄ.Ă(e, clean(path));
      routed.add(e);
      return;
    }

    // edges between the same two nodes are moved apart by the minimum edge distance
    final double shift = parallelIndex(e) * ē(e);
    // The main axis follows the larger distance between the box centers; a tie counts as
    // horizontal.
    final boolean horizontal = Math.abs((tBox.x + tBox.ʴ * 0.5) - (sBox.x + sBox.ʴ * 0.5))
        >= Math.abs((tBox.y + tBox.ʳ * 0.5) - (sBox.y + sBox.ʳ * 0.5));
    // With ҿ true the existing end points keep their place, and parallel edges are separated only
    // by the shifted middle coordinate.
    if (!ҿ()) {
      s = horizontal ? new O(s.ā, s.Ą + shift) : new O(s.ā + shift, s.Ą);
      t = horizontal ? new O(t.ā, t.Ą + shift) : new O(t.ā + shift, t.Ą);
    }
    // Each stub takes the largest of the segment minimum, the edge-to-node distance and the
    // node-to-edge distance; the defaults give out = max(5,3,3) = 5 and in = max(10,3,3) = 10.
    final double out = Math.max(Ĕ(e), Math.max(ġ(e), ũ(sv)));
    final double in = Math.max(ĝ(e), Math.max(ġ(e), ũ(tv)));

    path.add(s);
    if (horizontal) {
      final boolean right = t.ā >= s.ā;
      final double sx = right ? sBox.x + sBox.ʴ + out : sBox.x - out;
      final double tx = right ? tBox.x - in : tBox.x + tBox.ʴ + in;
      // sx and tx are where the two stubs end. If they do not pass each other, one jog at their
      // midpoint is enough; for example, with sBox.x + sBox.ʴ = 100 and tBox.x = 200 the defaults
      // give sx=105, tx=190 and mid=147.5 for the first parallel edge.
      if (right ? sx <= tx : sx >= tx) {
        final double mid = (sx + tx) * 0.5 + shift;
        path.add(new O(mid, s.Ą));
        path.add(new O(mid, t.Ą));
      } else {
        // the boxes overlap horizontally: run around between the stubs
        final double my = (s.Ą + t.Ą) * 0.5 + shift;
        // The route runs out to sx, crosses over at the mean of the ends' second coordinates plus
        // the shift, and comes back in from tx.
        path.add(new O(sx, s.Ą));
        path.add(new O(sx, my));
        path.add(new O(tx, my));
        path.add(new O(tx, t.Ą));
      }
    } else {
      final boolean down = t.Ą >= s.Ą;
      final double sy = down ? sBox.y + sBox.ʳ + out : sBox.y - out;
      final double ty = down ? tBox.y - in : tBox.y + tBox.ʳ + in;
      // The vertical case mirrors the horizontal one with the coordinates swapped.
      if (down ? sy <= ty : sy >= ty) {
        final double mid = (sy + ty) * 0.5 + shift;
        path.add(new O(s.ā, mid));
        path.add(new O(t.ā, mid));
      } else {
        final double mx = (s.ā + t.ā) * 0.5 + shift;
        path.add(new O(s.ā, sy));
        path.add(new O(mx, sy));
        path.add(new O(mx, ty));
        path.add(new O(t.ā, ty));
      }
    }
    path.add(t);
    // clean runs twice: first so avoid tests the fewest segments, then on avoid's grid path, which
    // can contain collinear steps.
    ໄ.Ă(e, clean(avoid(e, clean(path))));
    routed.add(e);
  }

  /**
   * Returns the route if none of its segments runs through a node other than the end nodes of the
   * edge; otherwise the route with the fewest bends, then the shortest, from the first to the last
   * point of the route along the lines that keep the minimum distance ({@link #ũ(V)}) from the
   * nodes, and that run through no node other than the end nodes. If there is no such route, the
   * route is returned as it is.
   */
  private y.A.b avoid(final J e, final y.A.b path) {
    final List points = new ArrayList(path);
    final List obstacles = new ArrayList();
    // Every node's box except those of the two end nodes is an obstacle; the end nodes are left
    // out because the route starts and ends at them.
    for (y.A.F nc = ໄ.Ď(); nc.ă(); nc.Ă()) {
      if (nc.ĉ() != e.source() && nc.ĉ() != e.target()) {
        obstacles.add(ໄ.Ď(nc.ĉ()));
      }
    }
    final M[] boxes = (M[]) obstacles.toArray(new M[obstacles.size()]);
    boolean free = true;
    // Checking stops at the first blocked segment.
    for (int i = 0; i < points.size() - 1 && free; i++) {
      free = !blocked(boxes, (O) points.get(i), (O) points.get(i + 1));
    }
    if (free) {
      return path;
    }
    final O s = (O) points.get(0);
    final O t = (O) points.get(points.size() - 1);
    // The grid lines are the end coordinates plus the sides of every node box, widened on each
    // side by that node's ũ. The sorted sets drop duplicates and give ascending order, which the
    // grid indices rely on.
    final java.util.TreeSet xSet = new java.util.TreeSet();
    final java.util.TreeSet ySet = new java.util.TreeSet();
    xSet.add(Double.valueOf(s.ā));
    xSet.add(Double.valueOf(t.ā));
    ySet.add(Double.valueOf(s.Ą));
    ySet.add(Double.valueOf(t.Ą));
    for (y.A.F nc = ໄ.Ď(); nc.ă(); nc.Ă()) {
      final M box = ໄ.Ď(nc.ĉ());
      final double d = ũ(nc.ĉ());
      xSet.add(Double.valueOf(box.x - d));
      xSet.add(Double.valueOf(box.x + box.ʴ + d));
      ySet.add(Double.valueOf(box.y - d));
      ySet.add(Double.valueOf(box.y + box.ʳ + d));
    }
    final Double[] xs = (Double[]) xSet.toArray(new Double[xSet.size()]);
    final Double[] ys = (Double[]) ySet.toArray(new Double[ySet.size()]);
    // a state is a grid point and the axis of the segment that reached it (0 horizontal,
    // 1 vertical); a bend costs as much as the whole diagonal of the grid, so fewer bends win
    final int n = xs.length * ys.length;
    // bendCost is the width of the grid plus its height; for example, a grid spanning 0..300 by
    // 0..200 charges 500 per bend.
    final double bendCost = Math.abs(xs[xs.length - 1].doubleValue() - xs[0].doubleValue())
        + Math.abs(ys[ys.length - 1].doubleValue() - ys[0].doubleValue());
    // There are two states per grid point, at index 2*cell + axis, where cell = xi*ys.length + yi.
    final double[] cost = new double[2 * n];
    final int[] previous = new int[2 * n];
    java.util.Arrays.fill(cost, Double.MAX_VALUE);
    // Both end coordinates were added to the sets, so indexOf finds them by Double equality on the
    // exact values.
    final int start = java.util.Arrays.asList(xs).indexOf(Double.valueOf(s.ā)) * ys.length
        + java.util.Arrays.asList(ys).indexOf(Double.valueOf(s.Ą));
    final int goal = java.util.Arrays.asList(xs).indexOf(Double.valueOf(t.ā)) * ys.length
        + java.util.Arrays.asList(ys).indexOf(Double.valueOf(t.Ą));
    // The comparator reads cost when the queue orders its entries. A state whose cost drops is
    // added again rather than updated, and done makes the loop skip the stale copies.
    final java.util.PriorityQueue queue = new java.util.PriorityQueue(11, new Comparator() {
      public int compare(final Object a, final Object b) {
        return Double.compare(cost[((Integer) a).intValue()], cost[((Integer) b).intValue()]);
      }
    });
    // The start is seeded on both axes at cost 0, so the first segment may run either way.
    for (int axis = 0; axis < 2; axis++) {
      cost[2 * start + axis] = 0;
      previous[2 * start + axis] = -1;
      queue.add(Integer.valueOf(2 * start + axis));
    }
    final int[][] moves = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    int reached = -1;
    final boolean[] done = new boolean[2 * n];
    while (!queue.isEmpty() && reached < 0) {
      final int state = ((Integer) queue.poll()).intValue();
      if (done[state]) {
        continue;
      }
      done[state] = true;
      final int cell = state / 2;
      // The first goal state polled has the lowest cost, whichever axis reached it.
      if (cell == goal) {
        reached = state;
        break;
      }
      final int xi = cell / ys.length;
      final int yi = cell % ys.length;
      final O from = new O(xs[xi].doubleValue(), ys[yi].doubleValue());
      for (int m = 0; m < moves.length; m++) {
        final int nx = xi + moves[m][0];
        final int ny = yi + moves[m][1];
        if (nx < 0 || ny < 0 || nx >= xs.length || ny >= ys.length) {
          continue;
        }
        final O to = new O(xs[nx].doubleValue(), ys[ny].doubleValue());
        final int axis = moves[m][0] != 0 ? 0 : 1;
        final int next = 2 * (nx * ys.length + ny) + axis;
        final double c = cost[state] + Math.abs(to.ā - from.ā) + Math.abs(to.Ą - from.Ą)
            + (state % 2 != axis && cell != start ? bendCost : 0);
        // Moves go only to adjacent grid lines, and each step is tested against the obstacle boxes
        // before it is accepted.
        if (c < cost[next] && !blocked(boxes, from, to)) {
          cost[next] = c;
          previous[next] = state;
          queue.add(Integer.valueOf(next));
        }
      }
    }
    // With no free grid path, the blocked route is returned unchanged.
    if (reached < 0) {
      return path;
    }
    final y.A.b result = new y.A.b();
    // Follows the previous links back to a seed, whose link is -1, inserting at the front so the
    // result runs from source to target; the caller's clean removes collinear points.
    for (int state = reached; state >= 0; state = previous[state]) {
      final int cell = state / 2;
      result.add(0, new O(xs[cell / ys.length].doubleValue(), ys[cell % ys.length].doubleValue()));
    }
    return result;
  }

  /** Returns whether the segment runs through one of the boxes. */
  private static boolean blocked(final M[] boxes, final O p, final O q) {
    for (int i = 0; i < boxes.length; i++) {
      if (y.I.I.ā(boxes[i], p, q)) {
        return true;
      }
    }
    return false;
  }

  /** Returns how many edges between the same two nodes come before the given one. */
  private int parallelIndex(final J e) {
    int index = 0;
    // Counts the edges met before e in the source's edge order that join the same two nodes, so
    // that order decides each edge's shift.
    for (y.A.X ec = e.source().edges(); ec.ă(); ec.Ă()) {
      final J other = ec.ċ();
      if (other == e) {
        break;
      }
      // opposite lets edges running from the target back to the source count as well.
      if (other.opposite(e.source()) == e.target()) {
        index++;
      }
    }
    return index;
  }

  /** Drops points that repeat their predecessor or lie on the line through their neighbours. */
  private static y.A.b clean(final y.A.b path) {
    final List points = new ArrayList(path);
    final y.A.b result = new y.A.b();
    for (int i = 0; i < points.size(); i++) {
      final O p = (O) points.get(i);
      if (!result.isEmpty()) {
        // Compares with the last kept point rather than the last input point, so a run of
        // duplicates collapses to one point.
        final O last = (O) result.ƍ();
        if (same(last.ā, p.ā) && same(last.Ą, p.Ą)) {
          continue;
        }
        if (result.size() >= 2) {
          final O before = (O) result.ă(result.size() - 2);
          // When last lies on one vertical or horizontal line with before and p, it is dropped
          // before p is added; for example, (0,0),(5,0),(9,0) becomes (0,0),(9,0).
          if ((same(before.ā, last.ā) && same(last.ā, p.ā))
              || (same(before.Ą, last.Ą) && same(last.Ą, p.Ą))) {
            result.Ɗ();
          }
        }
      }
      result.add(p);
    }
    return result;
  }

  /** Returns whether two coordinates are equal up to rounding errors. */
  private static boolean same(final double a, final double b) {
    // The tolerance of 1e-6 absorbs floating-point error from midpoints and shifts.
    return Math.abs(a - b) < 1e-6;
  }

  /**
   * Turns the route of a curved edge into a curve: every bend is replaced by two control points
   * on its segments, so the curve rounds the corner. Without control points ({@link #Ğ(J)}) the
   * rounded corners are approximated by straight pieces.
   */
  private void bend(final J e) {
    final List points = new ArrayList(ໄ.č(e));
    // With fewer than three points there is no bend to round.
    if (points.size() < 3) {
      return;
    }
    // Mode 1 drops the first bend so the curve begins at the node; the size guard keeps at least
    // three points.
    if (ā(e, true) == 1 && points.size() > 3) {
      points.remove(1);
    }
    if (ā(e, false) == 1 && points.size() > 3) {
      points.remove(points.size() - 2);
    }
    if (ă(e, true) || ă(e, false)) {
      cutCorners(points);
    }
    // Clamps Ē into 0..1.
    final double symmetry = Math.max(0, Math.min(1, Ē(e)));
    final y.A.b result = new y.A.b();
    result.add(points.get(0));
    for (int i = 1; i < points.size() - 1; i++) {
      final O prev = (O) points.get(i - 1);
      final O b = (O) points.get(i);
      final O next = (O) points.get(i + 1);
      // the corners of a U-turn come closer to half circles the higher the symmetry
      final double f = uTurn(points, i) ? 0.5 + 0.5 * symmetry : 0.5;
      final O c1 = new O(b.ā + (prev.ā - b.ā) * f * 0.5, b.Ą + (prev.Ą - b.Ą) * f * 0.5);
      final O c2 = new O(b.ā + (next.ā - b.ā) * f * 0.5, b.Ą + (next.Ą - b.Ą) * f * 0.5);
      if (Ğ(e)) {
        result.add(c1);
        result.add(c2);
      } else {
        // quadratic curve from c1 over b to c2, in four pieces
        for (int k = 0; k <= 4; k++) {
          // Five samples per corner, for k=0..4: the first equals c1, the last equals c2, and the
          // weights are those of a quadratic Bézier curve.
          final double u = k / 4.0;
          final double a = (1 - u) * (1 - u);
          final double m = 2 * u * (1 - u);
          final double z = u * u;
          result.add(new O(a * c1.ā + m * b.ā + z * c2.ā, a * c1.Ą + m * b.Ą + z * c2.Ą));
        }
      }
    }
    result.add(points.get(points.size() - 1));
    ໄ.Ă(e, result);
  }

  /** Returns whether the bend at the given index belongs to a U-turn. */
  private static boolean uTurn(final List points, final int i) {
    // A bend belongs to a U-turn when the pair of bends ending at it, or the pair starting at it,
    // joins two segments that run opposite ways.
    return opposite(points, i - 1) || opposite(points, i);
  }

  /**
   * Returns whether the segment into the bend at index <code>j</code> and the segment out of the
   * bend at index <code>j + 1</code> run in opposite directions.
   */
  private static boolean opposite(final List points, final int j) {
    // Pairs that would need a point before the start or after the end of the route never count as
    // U-turns.
    if (j < 1 || j + 2 >= points.size()) {
      return false;
    }
    final O a = (O) points.get(j - 1);
    final O b = (O) points.get(j);
    final O c = (O) points.get(j + 1);
    final O d = (O) points.get(j + 2);
    // A negative dot product of the segment into bend j and the segment out of bend j+1 means the
    // two point in opposite directions.
    return (b.ā - a.ā) * (d.ā - c.ā) + (b.Ą - a.Ą) * (d.Ą - c.Ą) < 0;
  }

  /** Removes bends whose neighbours can be joined by a line that crosses no node. */
  private void cutCorners(final List points) {
    // i advances only when a bend stays, so after a removal the bend that moved into position i is
    // tested again.
    for (int i = 1; i < points.size() - 1;) {
      final O prev = (O) points.get(i - 1);
      final O next = (O) points.get(i + 1);
      boolean free = true;
      for (y.A.F nc = ໄ.Ď(); nc.ă() && free; nc.Ă()) {
        final M box = ໄ.Ď(nc.ĉ());
        // Each node box, including those of the end nodes, is shrunk by one on every side, clamped
        // at zero size, before the test.
        final M inner = new M(box.x + 1, box.y + 1, Math.max(0, box.ʴ - 2), Math.max(0, box.ʳ - 2));
        free = !y.I.I.ā(inner, prev, next);
      }
      // Removal needs more than three points, so at least one bend always remains.
      if (free && points.size() > 3) {
        points.remove(i);
      } else {
        i++;
      }
    }
  }
}
