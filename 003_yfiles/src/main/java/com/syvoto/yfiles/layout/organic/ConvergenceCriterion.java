package com.syvoto.yfiles.layout.organic;

/**
 * Decides the temperature of each iteration of an {@link OrganicLayoutPipeline} and when the iterations stop.
 */
interface ConvergenceCriterion
{
  /**
   * Returns the temperature, the largest distance a node may move, for the current iteration of the context.
   */
  double computeTemperature(ForceContext ctx);

  /**
   * Returns whether the layout is stable, so that no further iteration runs.
   */
  boolean isConverged(ForceContext ctx);
}
