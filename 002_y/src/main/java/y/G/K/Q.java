package y.G.K;

import y.A.V;

/**
 * Lays out the part of a series-parallel graph that a node of its decomposition stands for and
 * returns the borders of the result ({@link H}).
 */
interface Q {
  /**
   * Lays out the component of the given decomposition node and returns its borders.
   */
  H nodeInfo(V node, S ctx);
}
