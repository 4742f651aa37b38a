/*
 * Holds two error bounds and decides convergence by comparing against the linear blend of them.
 * With the equal defaults the bound stays at 0.5 for the whole run.
 */
package y.G.I.A;

/**
 * Decides when a run of the force directed layout has converged: when no node moved farther in an
 * iteration than the tolerated error. The tolerated error changes linearly from its value at the
 * start of the run to its value at the end.
 */
public class e {
  private double startError = 0.5;
  private double finalError = 0.5;

  /** Sets the error tolerated at the start of the run. */
  public void setStartError(double error) {
    this.startError = error;
  }

  /** Sets the error tolerated at the end of the run. */
  public void setFinalError(double error) {
    this.finalError = error;
  }

  /**
   * Returns whether the run has converged.
   *
   * @param progress how far the run has got, from 0 to 1
   * @param maximumMovement the largest distance a node moved in the last iteration
   */
  boolean converged(double progress, double maximumMovement) {
    // Start 1, final 0.2 and progress 0.5 give a bound of 0.6, so a largest move of exactly 0.6
    // does not yet count as converged.
    return maximumMovement < startError + (finalError - startError) * progress;
  }
}
