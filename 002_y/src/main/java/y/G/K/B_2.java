package y.G.K;

import y.A.V;
import y.G.mA;

/**
 * Places the ports of the edges at a node of the series-parallel layout.
 */
interface B_2 {
  /** Places the ports of the edges at the given node. */
  void ā(mA graph, V node);
}
