package com.syvoto.yfiles.layout.organic;

/**
 * The settings that decide when the iterations of an {@link OrganicLayoutPipeline} stop; read by the
 * {@link DefaultConvergenceCriterion}.
 */
class ConvergenceSettings extends LayoutStage2
{
  /**
   * These defaults apply whenever the pipeline has no settings stage.
   */
  private int maximumIterations = 200;
  private double initialTemperatureFactor = 0.5;
  private double minimumMovement = 0.1;

  /**
   * Returns the largest number of iterations.
   */
  public int getMaximumIterations() {
    return maximumIterations;
  }

  /**
   * Not checked; the temperature treats values below 1 as 1, and the run stops after its first
   * iteration.
   */
  public void setMaximumIterations(int maximumIterations) {
    this.maximumIterations = maximumIterations;
  }

  /**
   * Returns the temperature of the first iteration as a multiple of the preferred distance.
   */
  public double getInitialTemperatureFactor() {
    return initialTemperatureFactor;
  }

  public void setInitialTemperatureFactor(double factor) {
    this.initialTemperatureFactor = factor;
  }

  /**
   * Returns the movement below which the layout counts as stable: the iterations stop once no node moved farther.
   */
  public double getMinimumMovement() {
    return minimumMovement;
  }

  /**
   * The largest movement must be strictly below this value to count as stable.
   */
  public void setMinimumMovement(double minimumMovement) {
    this.minimumMovement = minimumMovement;
  }
}
