/*
 * Holds three edge length limits, each starting from a fixed default and written only through one
 * shared check, so a setter can never store a negative length.
 */
package y.G.K;

/**
 * The settings of the edges of the series-parallel layout ({@link V}): the shortest length of an
 * edge between the layers of its end nodes, and the shortest first and last segment of a bent
 * edge.
 */
public class F {
  /**
   * With the defaults, the two end segments of 10 each ask together for exactly the minimum length
   * of 20.
   */
  private double minimumLength = 20.0;
  private double minimumFirstSegmentLength = 10.0;
  private double minimumLastSegmentLength = 10.0;

  /** Returns the shortest first segment, the one at the source. */
  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  /** Sets the shortest first segment, the one at the source. */
  public void ā(double length) {
    this.minimumFirstSegmentLength = check(length);
  }

  /** Returns the shortest last segment, the one at the target. */
  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  /** Sets the shortest last segment, the one at the target. */
  public void ă(double length) {
    this.minimumLastSegmentLength = check(length);
  }

  /** Returns the shortest length of an edge. */
  public double getMinimumLength() {
    return minimumLength;
  }

  /** Sets the shortest length of an edge. */
  public void Ă(double length) {
    this.minimumLength = check(length);
  }

  private static double check(double length) {
    // Zero passes. A negative value throws before the assignment in the setter runs, so the field
    // keeps its old value.
    if (length < 0) {
      throw new IllegalArgumentException("Negative length: " + length);
    }
    return length;
  }
}
