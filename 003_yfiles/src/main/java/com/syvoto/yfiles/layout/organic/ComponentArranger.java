package com.syvoto.yfiles.layout.organic;

/**
 * Arranges the graph as a whole after each iteration of an {@link OrganicLayoutPipeline}.
 */
interface ComponentArranger
{
  /**
   * Records the arrangement at the start of a run.
   */
  void initialize(ForceContext ctx);

  /**
   * Arranges the graph after an iteration.
   */
  void arrange(ForceContext ctx);
}
