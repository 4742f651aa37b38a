package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * Evaluates the crossing costs of edges re-inserted into a planar embedding, under the names the
 * obfuscated embedder uses. It is an {@link EdgeCostEvaluator}.
 */
class qf extends EdgeCostEvaluator {
  qf(PlanarInformation planarInfo) {
    super(planarInfo);
  }

  /**
   * Sets the time, in milliseconds, the evaluation may take.
   */
  void b(long budget) {
    // The value goes to setBudget unchanged, so it counts in milliseconds there too.
    setBudget(budget);
  }

  /**
   * Returns the costs of the given edges.
   */
  int c(EdgeList edges) {
    return cost(edges);
  }

  /**
   * Records the given edges as inserted.
   */
  void b(EdgeList edges) {
    // Recording is separate from c, so costs can be asked for without changing the evaluator's
    // state.
    record(edges);
  }
}
