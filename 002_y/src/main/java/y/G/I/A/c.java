/*
 * A helper with only static members. Its one method resizes group nodes from the inside out, using
 * a temporary grouping view on which Ă is called in a finally block, even when a step throws.
 */
package y.G.I.A;

import java.awt.Insets;

import y.A.L;
import y.A.P;
import y.A.V;
import y.G.mA;
import y.G.S.D_2;
import y.G.S.N;

/**
 * Helpers that finish a force directed layout.
 */
final class c {
  private c() {
  }

  /**
   * Fits the group nodes around their content, innermost groups first, if <code>adjustGroups</code>
   * is set and the graph is grouped. A group encloses the boxes of its children plus its insets and
   * keeps at least its minimum size.
   *
   * @param graph the graph
   * @param adjustGroups whether the group nodes are fitted
   * @param insets the insets of the group nodes; if <code>null</code>, the graph's provider of
   *        {@link D_2#ă} is used
   * @param minimumSizes the minimum sizes ({@link y.I.K}) of the group nodes; if <code>null</code>,
   *        the graph's provider of {@link D_2#Ą} is used
   */
  static void ā(mA graph, boolean adjustGroups, L insets, L minimumSizes) {
    // Nothing is done for an ungrouped graph, so the providers are not looked up either.
    if (!adjustGroups || !N.ă(graph)) {
      return;
    }
    if (insets == null) {
      insets = graph.Ă(D_2.ă);
    }
    if (minimumSizes == null) {
      minimumSizes = graph.Ă(D_2.Ą);
    }
    N grouping = new N(graph);
    try {
      // the descendants list parents before their children, so walking it backwards handles inner
      // groups first
      for (P cell = grouping.Ĉ(grouping.ā()).getLast(); cell != null; cell = cell.getPrev()) {
        V group = (V) cell.getInfo();
        // Only nodes that pass both grouping checks are fitted; every other node in the
        // descendants list is skipped.
        if (!grouping.Ă(group) || !grouping.ā(group)) {
          continue;
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        // Builds the bounding box of the children's boxes; children at x 10 with width 40 and at x
        // 30 with width 60 give minX 10 and maxX 90.
        for (P child = grouping.Ć(group).getFirst(); child != null; child = child.getNext()) {
          V v = (V) child.getInfo();
          minX = Math.min(minX, graph.Ė(v));
          minY = Math.min(minY, graph.ď(v));
          maxX = Math.max(maxX, graph.Ė(v) + graph.Ē(v));
          maxY = Math.max(maxY, graph.ď(v) + graph.ę(v));
        }
        // An inset of neither type, or a missing provider, adds no margin.
        Object inset = insets == null ? null : insets.Ą(group);
        if (inset instanceof y.I.S) {
          y.I.S in = (y.I.S) inset;
          // With a y.I.S, the fields ă, Ą, Ă and ā are taken as the left, top, right and bottom
          // margins.
          minX -= in.ă;
          minY -= in.Ą;
          maxX += in.Ă;
          maxY += in.ā;
        } else if (inset instanceof Insets) {
          Insets in = (Insets) inset;
          minX -= in.left;
          minY -= in.top;
          maxX += in.right;
          maxY += in.bottom;
        }
        // The children span 10 to 90 with insets of 5 on each side, which gives 5 to 95 and a
        // width of 90.
        double width = maxX - minX;
        double height = maxY - minY;
        Object minimum = minimumSizes == null ? null : minimumSizes.Ą(group);
        if (minimum instanceof y.I.K) {
          y.I.K size = (y.I.K) minimum;
          // A minimum size can only enlarge the width and height, never shrink them.
          width = Math.max(width, size.ʴ);
          height = Math.max(height, size.ʳ);
        }
        graph.ā(group, width, height);
        graph.Ă(group, minX, minY);
      }
    } finally {
      grouping.Ă();
    }
  }
}
