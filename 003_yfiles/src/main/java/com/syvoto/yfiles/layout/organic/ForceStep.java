package com.syvoto.yfiles.layout.organic;

/**
 * A step of the organic layout that runs at a fixed point of the run, for example before the iterations or after
 * each iteration.
 */
interface ForceStep
{
  /**
   * Runs the step.
   * @param ctx the context of the current run
   * @param mi the information about the nodes and edges of the graph
   */
  void apply(ForceContext ctx, GraphInformationMutable mi);
}
