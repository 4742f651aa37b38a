/*
 * Decides, with one static test, whether a port candidate is compatible with a node's box, using
 * the candidate's location at the chosen end of the edge.
 */
package y.G.C.A;

/**
 * Tests whether port candidates of an edge fit the box of an end node.
 */
class b {
  private b() {
  }

  /**
   * Whether the candidate fits the box: a free candidate always fits, a fixed one only if its
   * location at the given end of the edge lies within the box (borders included).
   */
  static boolean Ă(final y.I.M box, final vA candidates, final y.G.Q_2 candidate,
      final boolean atSource) {
    // Free candidates are accepted before any location is computed, so candidates.ā is only asked
    // for fixed ones.
    if (!candidate.isFixed()) {
      return true;
    }
    final y.I.O location = candidates.ā(candidate, atSource);
    return y.I.M.ā(box.ǁ(), box.ǂ(), box.ƿ(), box.ǀ(), location.ā(), location.Ă(), true);
  }
}
