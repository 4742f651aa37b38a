/*
 * Sums into the caller's result vector one push for every other node of the layout graph whose
 * sphere, widened by the gap, overlaps this node's sphere, and returns that vector.
 */
package y.G.I.A;

import y.A.F;
import y.A.V;

/**
 * Pushes nodes apart whose spheres are closer than the gap: each node of such a pair moves away by
 * half of the missing distance; nodes on the same spot are pushed apart in opposite directions.
 */
public class t implements Z {
  /**
   * About 137.5 degrees in radians; multiplying it by a node index gives directions for coinciding
   * nodes that are well spread for consecutive indices.
   */
  private static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));

  private double gap;

  /** Sets the distance the spheres of two nodes should keep. */
  public void setGap(double gap) {
    this.gap = gap;
  }

  public G ā(H node, IA context, __ result) {
    V v = node.getNode();
    K data = context.Ć();
    G pos = node.đ();
    for (F nc = data.getGraph().Ď(); nc.ă(); nc.Ă()) {
      V u = nc.ĉ();
      if (u == v) {
        continue;
      }
      H other = data.ā(u);
      G pos2 = other.đ();
      double dx = pos.ā() - pos2.ā();
      double dy = pos.Ą() - pos2.Ą();
      double dz = pos.ă() - pos2.ă();
      double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
      // E.g. radii 10 and 5, gap 3 and centers 12 apart give 6 missing, so this node is pushed 3
      // away.
      double missing = node.getRadius() + other.getRadius() + gap - length;
      if (missing <= 0) {
        continue;
      }
      if (length > 0) {
        // The difference vector scaled by half the missing distance over its length points from
        // the other node to this one and has length missing/2.
        double scale = missing * 0.5 / length;
        result.ā(dx * scale, dy * scale, dz * scale);
      } else {
        // Nodes on the same spot are pushed apart in opposite directions, at an angle given by
        // the smaller of their indices, so that several such nodes spread out.
        double angle = GOLDEN_ANGLE * Math.min(v.index(), u.index()) + (v.index() < u.index() ? 0 : Math.PI);
        // The push lies in the plane; the node with the larger index gets the same angle plus PI,
        // so the two nodes of the pair move in opposite directions.
        result.ā(Math.cos(angle) * missing * 0.5, Math.sin(angle) * missing * 0.5, 0);
      }
    }
    return result;
  }
}
