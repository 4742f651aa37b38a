/*
 * Adapts SimplexNodePlacer to the short method names used by callers in this package. The two
 * setters forward to the superclass's bend reduction and balancing switches, and
 * assignXCoordinates passes all of its arguments to the superclass unchanged. The constructor sets
 * nothing itself, so the defaults come from the superclass.
 */
package y.G.Q.A;

import com.syvoto.yfiles.layout.hierarchic.SimplexNodePlacer;

/**
 * The placer of the horizontal coordinates of the hierarchic layout ({@link y.G.Q.p#getNodePlacer()}): the
 * readable {@link SimplexNodePlacer} under the names its callers here use. With bend reduction
 * ({@link #ċ(boolean)}) long edges become straight lines where possible; with balancing
 * ({@link #ą(boolean)}) a last pass pulls every node towards its neighbours in both adjacent layers
 * at once.
 */
public class S extends SimplexNodePlacer {
  /** Creates a placer with bend reduction and balancing. */
  public S() {
  }

  /** Sets whether long edges are straightened with priority. */
  public void ċ(boolean bendReduction) {
    setBendReduction(bendReduction);
  }

  /** Sets whether a last pass balances every node between its upper and lower neighbours. */
  public void ą(boolean balancing) {
    setBalancing(balancing);
  }

  /**
   * Computes the x coordinate of the center of every node; see
   * {@link SimplexNodePlacer#assignXCoordinates}.
   */
  @Override
  public void assignXCoordinates(int[][] layers, double[] widths, boolean[] dummy, int[][] up,
      int[][] down, double nodeDistance, double edgeDistance, double[] x) {
    // The superclass writes the results into the caller's x array; this override adds no behaviour
    // of its own.
    super.assignXCoordinates(layers, widths, dummy, up, down, nodeDistance, edgeDistance, x);
  }
}
