/*
 * Pairs an edge with its preferred length for one layout run; the length has no setter here and is
 * written directly by code in the package.
 */
package y.G.I.A;

import y.A.J;

/**
 * The data of an edge while the force directed layout runs.
 */
public class w {
  final J edge;
  double preferredLength;

  w(J edge) {
    this.edge = edge;
  }

  /** Returns the length the edge should preferably have. */
  public double getPreferredLength() {
    return preferredLength;
  }
}
