/*
 * Holds the time limit and the cooling schedule. The run calls the package methods start and cool.
 * The setters check no ranges.
 */
package y.G.I.A;

/**
 * The schedule of a run of the force directed layout: how long it may take and how the temperature,
 * the largest distance a node may move in one iteration, cools down. The temperature starts at the
 * preferred edge length and falls by the cooling rate in each iteration, but not below its final
 * factor of the preferred edge length.
 */
public class F {
  private long time = 1000;
  private double coolingRate = 0.02;
  private double finalFactor = 0.01;

  /** Sets the time in milliseconds the run may take. */
  public void setTime(long time) {
    this.time = time;
  }

  /** Returns the time in milliseconds the run may take. */
  public long getTime() {
    return time;
  }

  /** Sets the part by which the temperature falls in each iteration, between 0 and 1. */
  public void setCoolingRate(double coolingRate) {
    this.coolingRate = coolingRate;
  }

  /** Sets the lowest temperature as a factor of the preferred edge length. */
  public void setFinalFactor(double finalFactor) {
    this.finalFactor = finalFactor;
  }

  /** Returns the temperature of the first iteration for the given edge length. */
  double start(double edgeLength) {
    return edgeLength;
  }

  /** Returns the temperature of the iteration after one with the given temperature. */
  double cool(double temperature, double edgeLength) {
    // The temperature decays geometrically down to a floor: with the defaults, edge length 40
    // gives 40, 39.2, 38.416, and so on, and never falls below 0.4, which it reaches after about
    // 228 iterations.
    return Math.max(temperature * (1 - coolingRate), finalFactor * edgeLength);
  }
}
