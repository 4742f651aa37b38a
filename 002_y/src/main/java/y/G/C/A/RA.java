/*
 * Offers a static test for fixed port candidates that land outside their end node's box, plus a
 * marker class for point obstacles. The class itself cannot be instantiated.
 */
package y.G.C.A;

/**
 * Ends of parts that the group routing ({@link GroupRouter}) does not order: an end whose
 * obstacle stands for a point outside any node ({@link A_2}), and an end with a fixed port
 * candidate that lies outside the box of its end node.
 */
final class RA {
  private RA() {
  }

  /**
   * Whether the port candidate is fixed and its location, taken from the center of the given box
   * of the end node, lies outside the box (its border counts as inside).
   */
  static boolean ā(final y.I.M box, final y.G.Q_2 candidate) {
    if (box == null || !candidate.isFixed()) {
      return false;
    }
    // The candidate's offsets count from the box center. Example: box (0, 0, 10, 10) with offset
    // (8, 0) gives (13, 5), which is outside.
    final double px = box.getX() + box.ƿ() * 0.5 + candidate.Ă();
    final double py = box.getY() + box.ǀ() * 0.5 + candidate.ą();
    return !y.I.M.containsPoint(box.getX(), box.getY(), box.ƿ(), box.ǀ(), px, py, true);
  }

  /**
   * The holder of an obstacle that stands for the end of a part at a point outside any node.
   */
  static final class A_2 {
  }
}
