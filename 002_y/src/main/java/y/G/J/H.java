package y.G.J;

/**
 * A labeling stage for edge labels that, after the greedy placement, moves labels to places with
 * fewer overlaps while that helps (see {@link y.G.r}).
 */
public class H extends y.G.r {

  public H() {
    // Improvement after the greedy placement is on by default.
    this.optimized = true;
  }

  /**
   * Sets whether the labels are moved to better places after the greedy placement.
   */
  public void ǘ(boolean optimized) {
    this.optimized = optimized;
  }
}
