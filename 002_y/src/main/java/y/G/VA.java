package y.G;

import java.util.Iterator;

import y.A.b;
import y.I.O;

/**
 * Chooses among the places ({@link OA}) a label model offers.
 */
public class VA {
  private VA() {
  }

  /**
   * Returns the place whose label box center lies closest to the given point; of equally close
   * places the first is taken. Returns null for an empty list.
   */
  public static OA ā(final b candidates, final O point) {
    OA best = null;
    // Starting at infinity lets any finite distance win and leaves null for an empty list.
    double bestDistance = Double.POSITIVE_INFINITY;
    for (Iterator it = candidates.iterator(); it.hasNext();) {
      final OA candidate = (OA) it.next();
      final O center = candidate.getBox().ǒ();
      final double dx = center.x - point.x;
      final double dy = center.y - point.y;
      // The squared distance is enough for comparing and skips the square root.
      final double distance = dx * dx + dy * dy;
      // The strict comparison is what keeps the first of equally close places.
      if (distance < bestDistance) {
        bestDistance = distance;
        best = candidate;
      }
    }
    return best;
  }
}
