/*
 * Limits where each bundle node may be placed and orders the places to try. For a node with a
 * bundle, the candidate points lie on the segment between the bundle's two ports. They are snapped
 * to grid lines along the longer axis when a grid exists, or are 17 evenly spaced points
 * otherwise. They are then sorted by Manhattan distance so the point nearest the node's current
 * location comes first. Nodes without a bundle or without a box list fall back to the inherited
 * behavior.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Places the nodes that stand for edge bundles ({@link EdgeBundles.Bundle}): a bundle node may
 * only slide along the line from the first to the second port of its bundle, at the grid lines if
 * a grid is given, and keeps clear of the boxes the blocker map gives for it.
 */
class LabelDecorator extends y.G.D.c {
  /** The number of places offered along a bundle without a grid. */
  private static final int SAMPLES = 16;

  private final y.A.L blocker;
  private final TA grid;
  private final y.A.L bundles;

  /**
   * Creates the placement for bundle nodes: <code>blocker</code> gives each node a list of boxes
   * ({@link y.I.M}) to keep clear of, <code>bundles</code> gives each node its bundle.
   */
  LabelDecorator(final y.A.L blocker, final TA grid, final y.A.L bundles) {
    this.blocker = blocker;
    this.grid = grid;
    this.bundles = bundles;
  }

  protected List ā(final y.G.mA graph, final y.A.V node) {
    final Object boxes = blocker.Ą(node);
    return boxes instanceof List ? (List) boxes : super.ā(graph, node);
  }

  protected List Ă(final y.G.mA graph, final y.A.V node) {
    final Object info = bundles.Ą(node);
    if (!(info instanceof EdgeBundles.Bundle)) {
      return super.Ă(graph, node);
    }
    final EdgeBundles.Bundle bundle = (EdgeBundles.Bundle) info;
    final y.I.O from = bundle.portA();
    final y.I.O to = bundle.portB();
    final List places = new ArrayList();
    // Equal ports take the sampled branch, which then yields the same point 17 times.
    if (grid != null && (to.ā() != from.ā() || to.Ă() != from.Ă())) {
      // The axis with the larger extent is stepped along, and its difference becomes the divisor
      // below; once the ports differ, that difference is never 0.
      final boolean alongX = Math.abs(to.ā() - from.ā()) >= Math.abs(to.Ă() - from.Ă());
      final double min = alongX ? Math.min(from.ā(), to.ā()) : Math.min(from.Ă(), to.Ă());
      final double max = alongX ? Math.max(from.ā(), to.ā()) : Math.max(from.Ă(), to.Ă());
      final o range = grid.Ă(new o(min, max), alongX);
      // The 1e-6 slack keeps the last grid line despite rounding in the repeated additions.
      // Example: ports (0,0) and (40,10) with origin 0 and spacing 10 give x = 0, 10, ..., 40 with
      // y = x / 4, such as (20, 5).
      for (double v = range.getMin(); v <= range.getMax() + 1e-6; v += grid.getSpacing()) {
        places.add(alongX
            ? new y.I.O(v, from.Ă() + (v - from.ā()) / (to.ā() - from.ā()) * (to.Ă() - from.Ă()))
            : new y.I.O(from.ā() + (v - from.Ă()) / (to.Ă() - from.Ă()) * (to.ā() - from.ā()), v));
      }
    } else {
      for (int k = 0; k <= SAMPLES; k++) {
        final double t = (double) k / SAMPLES;
        places.add(new y.I.O(from.ā() + t * (to.ā() - from.ā()), from.Ă() + t * (to.Ă() - from.Ă())));
      }
    }
    final y.I.O current = graph.ē(node);
    Collections.sort(places, new Comparator() {
      public int compare(Object first, Object second) {
        return Double.compare(distance((y.I.O) first, current), distance((y.I.O) second, current));
      }
    });
    return places;
  }

  private static double distance(final y.I.O a, final y.I.O b) {
    return Math.abs(a.ā() - b.ā()) + Math.abs(a.Ă() - b.Ă());
  }
}
