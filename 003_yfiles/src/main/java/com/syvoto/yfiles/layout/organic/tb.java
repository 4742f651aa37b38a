/*
 * Bridges ForceStep.apply to the method b by casting the context to lb, so implementers only write
 * b.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * A step of the organic layout under the short names of the obfuscated steps.
 */
interface tb extends ForceStep {
  /**
   * Runs the step.
   * @param context the context of the current run
   * @param graphInfo the information about the nodes and edges of the graph
   */
  void b(lb context, GraphInformationMutable graphInfo);

  @Override
  default void apply(ForceContext ctx, GraphInformationMutable mi) {
    // Throws ClassCastException when the context is not an lb.
    b((lb) ctx, mi);
  }
}
