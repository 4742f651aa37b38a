package com.syvoto.yfiles.layout.organic;

import java.util.List;

/**
 * Runs the iterations of an {@link OrganicLayoutPipeline}: computes the forces of the rules and moves the nodes.
 */
interface Scheduler
{
  /**
   * Sets the rules, a list of {@link ForceCalculator}s.
   */
  void setRules(List<Object> rules);

  /**
   * Like the rules and the router, this must be set before initialize() prepares a run.
   */
  void setComponentArranger(ComponentArranger arranger);

  /**
   * Must be set before initialize().
   */
  void setEdgeRouter(EdgeRouter2 router);

  /**
   * Prepares a new run; called after the rules, the arranger and the router were set.
   */
  void initialize();

  /**
   * Runs one iteration.
   */
  void step(ForceContext ctx);
}
