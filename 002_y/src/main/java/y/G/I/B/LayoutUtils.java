/*
 * Static helpers for the filters: offsets that fall back to a fixed default instead of a zero
 * vector, node radii, the average position of nodes, and a preferred chain length taken from the
 * graph's length providers.
 */
package y.G.I.B;

import java.util.HashSet;

import y.A.F;
import y.A.J;
import y.A.L;
import y.A.V;
import y.A.W;
import y.A.X;
import y.G.I.E;
import y.G.mA;
import y.G.y_2;
import y.I.H;
import y.I.K;
import y.I.O;

class LayoutUtils {
  /**
   * Returned instead of a zero vector, so callers always get a non-zero offset.
   */
  private static final H DEFAULT_OFFSET = new H(0, -1);

  private LayoutUtils() {
  }

  static H offsetOf(final O vector) {
    // For example, (0, 0) yields the default (0, -1), while (3, 0) yields a new H.
    return vector.ā() != 0.0 || vector.Ă() != 0.0 ?
        new H(vector) : DEFAULT_OFFSET;
  }

  static H offsetBetween(final O from, final O to) {
    // Equal points fall back to the default in the same way.
    return from.ā() != to.ā() || from.Ă() != to.Ă() ?
        new H(from, to) : DEFAULT_OFFSET;
  }

  static double getSpacing(final E dpHolder) {
    return dpHolder.getMinimalNodeDistance();
  }

  static double nodeRadius(final mA graph, final V node) {
    final K box = graph.ĕ(node);
    final double width = box.ƿ();
    final double height = box.ǀ();
    // This is half the box diagonal, the radius of a circle around it; for example a 3 by 4 box
    // gives 2.5.
    return 0.5 * Math.sqrt(width * width + height * height);
  }

  static double maxRadius(final mA graph, final W simpleChain) {
    double result = 0;

    // The largest radius over the chain's nodes; an empty chain gives 0.
    for (F it = simpleChain.Ƙ(); it.ă() && !FilterManager.trace; it.Ă()) {
      final V n = it.ĉ();
      final double r = nodeRadius(graph, n);
      if (r > result) {
        result = r;
      }
    }

    return result;
  }

  /**
   * Calculates the average center position of given nodes
   * @param nodes the node cursor yielding the nodes
   * @param graph the graph containing the nodes
   * @return the average position, or null if the cursor yields no nodes
   */
  static O averagePosition(F nodes, mA graph) {
    O average = null;
    // Advances the cursor to its end. For example, positions (0, 0) and (4, 2) average to (2, 1).
    if (nodes.ă()) {
      double avgX = 0;
      double avgY = 0;

      int count = 0;
      do {
        final V anchorNode = nodes.ĉ();
        final O currentPos = graph.đ(anchorNode);

        avgX += currentPos.ā();
        avgY += currentPos.Ă();

        count++;
        nodes.Ă();
      } while (nodes.ă() && !FilterManager.trace);

      average = new O(avgX / count, avgY / count);
    }

    return average;
  }

  static double preferredLength(final E dataHolder, final mA graph,
                                final W simpleChain,
                                final boolean reversing) {
    // The result starts at the global preferred edge length and only grows. For example, with a
    // default of 40 and edge values of 30 and 55, the result is 55.
    double result = dataHolder.getPreferredEdgeLength();
    final L prefLength =
      graph.Ă(E.ঋ);
    final L prefShortLength =
      graph.Ă(E.ۉ);

    if (prefLength != null || prefShortLength != null) {
      final HashSet nodeSet =
        reversing ? new HashSet(simpleChain) : null;
      for (F it = simpleChain.Ƙ(); it.ă(); it.Ă()) {
        final V node = it.ĉ();
        for (X eit = node.edges(); eit.ă(); eit.Ă()) {
          final J e = eit.ċ();
          if (reversing && !nodeSet.contains(e.opposite(node))) {
            // skip edges leading out of the chain
            continue;
          }

          // The short length provider is read on every edge, whereas prefLength counts only where
          // it has a value.
          if (prefShortLength != null) {
            result = Math.max(result,
                                        prefShortLength.ă(e));
          }
          if (prefLength != null && prefLength.Ą(e) != null) {
            result = Math.max(result, prefLength.ă(e));
          }
        }
        if (FilterManager.trace) { break; }
      }
    }
    return result;
  }

  static L createLengthProvider(final Z filter) {
    // With more than one entry in ć, this uses the priority provider; otherwise it wraps the y_2.Ą
    // provider through n.ā, or returns null when the graph has none.
    if (filter.ć.size() > 1) {
      return PriorityComparator.buildProvider(filter);
    } else {
      final L original = filter.ď.Ă(y_2.Ą);
      return original == null ? null : n.ā(filter.ď, original);
    }
  }

}
