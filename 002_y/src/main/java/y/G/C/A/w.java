package y.G.C.A;

import java.util.List;

/**
 * Adds target ranges to the extensions of a path: it is told about each move of a path into a
 * cell and may add further intervals ({@link i}) the path can extend to.
 */
interface w {
  /**
   * Adds intervals to <code>result</code> for the move of <code>path</code> into the given cell
   * through the given interval.
   */
  void ā(a path, e cell, i interval, List result, KA context);
}
