package com.syvoto.yfiles.layout.organic;

/**
 * A rule of the organic layout: computes a force on a node.
 */
interface ForceCalculator
{
  /**
   * Computes the force on the given node and returns it, usually in the given accumulator.
   * @param v the node
   * @param ctx the context of the current run
   * @param acc an accumulator the calculator may use for the result
   */
  ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc);
}
