package com.syvoto.yfiles.layout.organic;

/**
 * An {@link OrganicLayoutPipeline} under the short names of the obfuscated organic code: the steps
 * given to {@link #e(tb)} run once at the start of a run, those given to {@link #d(tb)} after each
 * iteration.
 */
class wd extends OrganicLayoutPipeline {
  /**
   * @param addDefaultStages whether the default stages are added
   */
  wd(boolean addDefaultStages) {
    super(addDefaultStages);
  }

  /** Same as {@link #addStage(LayoutStage2)}. */
  void d(LayoutStage2 stage) {
    addStage(stage);
  }

  /** Same as {@link #setConvergenceCriterion(ConvergenceCriterion)}. */
  void d(ConvergenceCriterion criterion) {
    setConvergenceCriterion(criterion);
  }

  /** Same as {@link #getConvergenceCriterion()}. */
  ConvergenceCriterion cj() {
    return getConvergenceCriterion();
  }

  /** Returns the criterion, which must be a {@link qd}. */
  qd ej() {
    // This throws ClassCastException if a criterion of another type was set.
    return (qd) getConvergenceCriterion();
  }

  /** Same as {@link #setConsiderNodeSizes(boolean)}. */
  void cb(boolean considerNodeSizes) {
    // cb(boolean) and cb(double) set unrelated things. An int argument widens to double and so
    // sets the edge distance.
    setConsiderNodeSizes(considerNodeSizes);
  }

  /** Same as {@link #setMinimumNodeDistance(double)}. */
  void bb(double distance) {
    setMinimumNodeDistance(distance);
  }

  /** Same as {@link #setMinimumEdgeDistance(double)}. */
  void cb(double distance) {
    setMinimumEdgeDistance(distance);
  }

  /** Same as {@link #addInitStage(ForceStep)}. */
  void e(tb step) {
    // e(tb) adds an init step and e(ForceCalculator) adds a rule. An argument that is both needs a
    // cast to choose.
    addInitStage(step);
  }

  /** Same as {@link #addIterationStage(ForceStep)}. */
  void d(tb step) {
    // d is overloaded four ways. An argument that is both a tb and a ForceCalculator needs a cast
    // to choose between adding a step and removing a rule.
    addIterationStage(step);
  }

  /** Same as {@link #removeIterationStage(ForceStep)}. */
  void g(tb step) {
    removeIterationStage(step);
  }

  /** Same as {@link #addRule(ForceCalculator)}. */
  void e(ForceCalculator rule) {
    addRule(rule);
  }

  /** Same as {@link #removeRule(ForceCalculator)}. */
  void d(ForceCalculator rule) {
    // This d removes a rule, while d(tb) adds an iteration step.
    removeRule(rule);
  }
}
