/*
 * Carries three minimum segment lengths for one edge. Each defaults to 15 and is set on its own,
 * and Ă() returns a separate object with the same values.
 */
package y.G.G;

/**
 * Holds the settings for the layout of one edge in an orthogonal layout: the minimum lengths of
 * its first segment, its last segment and its other segments.
 */
public class D_2 {
  /**
   * None of the setters checks its argument, so zero or negative lengths are stored as given.
   */
  private double minimumFirstSegmentLength = 15;
  private double minimumLastSegmentLength = 15;
  private double minimumSegmentLength = 15;

  public D_2() {
  }

  /** Returns the minimum length of the first segment. */
  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  /** Sets the minimum length of the first segment. */
  public void setMinimumFirstSegmentLength(double value) {
    this.minimumFirstSegmentLength = value;
  }

  /** Returns the minimum length of the last segment. */
  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  /** Sets the minimum length of the last segment. */
  public void setMinimumLastSegmentLength(double value) {
    this.minimumLastSegmentLength = value;
  }

  /** Returns the minimum length of the other segments. */
  public double getMinimumSegmentLength() {
    return minimumSegmentLength;
  }

  /** Sets the minimum length of the other segments. */
  public void setMinimumSegmentLength(double value) {
    this.minimumSegmentLength = value;
  }

  /** Returns a descriptor with the same settings. */
  public D_2 Ă() {
    // The copy is a new object filled field by field, so a later change to either instance does
    // not reach the other; each length field has to be copied here for the copy to match.
    D_2 copy = new D_2();
    copy.minimumFirstSegmentLength = minimumFirstSegmentLength;
    copy.minimumLastSegmentLength = minimumLastSegmentLength;
    copy.minimumSegmentLength = minimumSegmentLength;
    return copy;
  }
}
