package com.syvoto.yfiles.layout.orthogonal;

/**
 * Holds the settings for the layout of one edge in an orthogonal layout: the minimum lengths of
 * its first segment, its last segment and its other segments.
 */
public class EdgeLayoutDescriptor {
  /**
   * All three minimum lengths default to 15; the setters accept any value.
   */
  private double minimumFirstSegmentLength = 15;
  private double minimumLastSegmentLength = 15;
  private double minimumSegmentLength = 15;

  public EdgeLayoutDescriptor() {
  }

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double value) {
    this.minimumFirstSegmentLength = value;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double value) {
    this.minimumLastSegmentLength = value;
  }

  public double getMinimumSegmentLength() {
    return minimumSegmentLength;
  }

  public void setMinimumSegmentLength(double value) {
    this.minimumSegmentLength = value;
  }

  /**
   * Returns a descriptor with the same settings.
   */
  public EdgeLayoutDescriptor createCopy() {
    // A new field must also be copied here, or copies fall back to its default.
    EdgeLayoutDescriptor copy = new EdgeLayoutDescriptor();
    copy.minimumFirstSegmentLength = minimumFirstSegmentLength;
    copy.minimumLastSegmentLength = minimumLastSegmentLength;
    copy.minimumSegmentLength = minimumSegmentLength;
    return copy;
  }
}
