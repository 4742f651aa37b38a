/*
 * Holds three minimum lengths for an edge path, for any segment, the first segment and the last
 * segment, with setters that reject negative values by throwing IllegalArgumentException.
 */
package y.G.K;

public class SegmentLimits {
  // min segment length
  private double minimumSegmentLength;

  // min length of first segment
  private double minimumFirstSegmentLength;

  // min length of last segment
  private double minimumLastSegmentLength;

  /**
   * By default middle segments have no minimum, while the first and last segments need 15.
   */
  public SegmentLimits() {
    minimumSegmentLength = 0;
    minimumFirstSegmentLength = 15;
    minimumLastSegmentLength = 15;
  }

  public double getMinimumSegmentLength() {
    return minimumSegmentLength;
  }

  public void setMinimumSegmentLength(double minimumSegmentLength) {
    // Zero is allowed and only negatives are rejected; this setter's exception has no message.
    if (minimumSegmentLength < 0) {
      throw new IllegalArgumentException();
    }
    this.minimumSegmentLength = minimumSegmentLength;
  }

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double minimumFirstSegmentLength) {
    if (minimumFirstSegmentLength < 0)
      throw new IllegalArgumentException(
          "Negative minimum first segment length: " + minimumFirstSegmentLength);
    this.minimumFirstSegmentLength = minimumFirstSegmentLength;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double minimumLastSegmentLength) {
    if (minimumLastSegmentLength < 0)
      throw new IllegalArgumentException(
          "Negative minimum last segment length: " + minimumLastSegmentLength);
    this.minimumLastSegmentLength = minimumLastSegmentLength;
  }

  /**
   * The copy goes through the setters, whose checks the source values have already passed.
   */
  public SegmentLimits copy() {
    SegmentLimits copy = new SegmentLimits();
    copy.setMinimumFirstSegmentLength(this.getMinimumFirstSegmentLength());
    copy.setMinimumLastSegmentLength(this.getMinimumLastSegmentLength());
    copy.setMinimumSegmentLength(this.getMinimumSegmentLength());
    return copy;
  }
}
