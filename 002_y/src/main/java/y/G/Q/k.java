package y.G.Q;

import java.util.Comparator;

/**
 * Orders the edges at a node by the position of their other end within its segment, as given by a
 * map from the nodes to their positions. Mode 0 orders outgoing edges by their targets, mode 1
 * incoming edges by their sources, both from the first position to the last; modes 3 and 4 do the
 * same from the last position to the first.
 */
class k implements Comparator, y.E.Z.E {
  private final y.A.L positions;
  private final byte mode;

  k(y.A.L positions, byte mode) {
    // Mode 2 is refused like any other value outside the four listed.
    if (mode != 0 && mode != 1 && mode != 3 && mode != 4) {
      throw new IllegalArgumentException("Unknown mode: " + mode);
    }
    this.positions = positions;
    this.mode = mode;
  }

  public int compare(Object o1, Object o2) {
    y.A.J e1 = (y.A.J) o1;
    y.A.J e2 = (y.A.J) o2;
    boolean byTarget = mode == 0 || mode == 3;
    double p1 = positions.ă(byTarget ? e1.target() : e1.source());
    double p2 = positions.ă(byTarget ? e2.target() : e2.source());
    int result = Double.compare(p1, p2);
    // The reverse modes negate the result, so equal positions still compare as 0.
    return mode == 3 || mode == 4 ? -result : result;
  }
}
