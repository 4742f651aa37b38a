package com.syvoto.yfiles.layout.organic;

/**
 * Routes the edges of the graph of an {@link OrganicLayoutPipeline} at the start of a run.
 */
interface EdgeRouter2
{
  /**
   * Called once per run by DefaultScheduler, before the first iteration.
   */
  void route(ForceContext ctx);
}
