/*
 * Adds three stop tests to the inherited convergence test, which is checked first and always wins.
 * The start time and the reference temperature are captured in computeTemperature for iteration 0
 * or below, so isConverged depends on that method having run for the current run.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * A {@link DefaultConvergenceCriterion} that also ends the run after a maximum duration, once the
 * temperature has cooled to a fraction of the temperature of the first iteration, or once no node
 * moves farther than a fraction of the preferred distance of the nodes.
 */
class qd extends DefaultConvergenceCriterion {
  private long maximumDuration = Long.MAX_VALUE;
  private double temperatureRatio;
  private double movementRatio;
  private long start;
  private double initialTemperature;

  qd() {
  }

  /**
   * Sets the maximum duration of a run in milliseconds.
   */
  void setMaximumDuration(long maximumDuration) {
    this.maximumDuration = maximumDuration;
  }

  /**
   * Returns the maximum duration of a run in milliseconds.
   */
  long getMaximumDuration() {
    return maximumDuration;
  }

  /**
   * Sets the fraction of the first temperature below which the run ends.
   */
  void setTemperatureRatio(double temperatureRatio) {
    this.temperatureRatio = temperatureRatio;
  }

  /**
   * Sets the fraction of the preferred distance below which the largest movement of an iteration
   * ends the run.
   */
  void setMovementRatio(double movementRatio) {
    this.movementRatio = movementRatio;
  }

  @Override
  public double computeTemperature(ForceContext ctx) {
    final double temperature = super.computeTemperature(ctx);
    // Iteration 0 or below restarts the clock and records the temperature that the temperature
    // ratio is measured against.
    if (ctx.getIteration() <= 0) {
      start = System.currentTimeMillis();
      initialTemperature = temperature;
    }
    return temperature;
  }

  @Override
  public boolean isConverged(ForceContext ctx) {
    if (super.isConverged(ctx)) {
      return true;
    }
    // Before the first iteration nothing has been recorded, so only the inherited test may end the
    // run.
    if (ctx.getIteration() < 0) {
      return false;
    }
    // Example: ratio 0.01 with an initial temperature of 50 ends the run below 0.5; the movement
    // test waits for iteration 1. With the defaults, Long.MAX_VALUE and ratios 0, none of these
    // tests fire for non-negative temperatures and movements.
    return System.currentTimeMillis() - start > maximumDuration
        || ctx.getTemperature() < temperatureRatio * initialTemperature
        || (ctx.getIteration() > 0 && ctx.getMaximumMovement() < movementRatio * ctx.getPreferredDistance());
  }
}
