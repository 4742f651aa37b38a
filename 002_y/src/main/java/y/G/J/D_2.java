package y.G.J;

/**
 * A labeling stage whose improvement of the greedy placement (see {@link y.G.r}) is bounded by a
 * maximum duration; with a duration of 0 only the greedy placement runs.
 */
public class D_2 extends y.G.r {

  public D_2() {
    // The improvement is on by default.
    this.optimized = true;
  }

  /**
   * Sets the time the improvement may take, in milliseconds; 0 skips it.
   */
  public void Ģ(long duration) {
    if (duration < 0) {
      throw new IllegalArgumentException("Negative duration: " + duration);
    }
    this.maximumDuration = duration;
    // A duration of 0 switches the improvement off, so it never runs without time to spend.
    this.optimized = duration > 0;
  }
}
