package com.syvoto.yfiles.layout.seriesparallel;

/**
 * Settings for the path of an edge in a series-parallel layout: the minimum length of the whole
 * edge and of its first and last segment.
 * <p>
 * The class also holds the loop flags of the series-parallel helpers; they are set once, and with
 * the default all loops run over all of their elements.
 */
public class EdgeLayoutDescriptor {

  /** When set, the loops of the helpers stop after their first element. Set once. */
  private static boolean SINGLE_PASS = false;

  /**
   * The defaults are 20 for the whole edge and 10 for each end segment.
   */
  private double minimumLength = 20;
  private double minimumFirstSegmentLength = 10;
  private double minimumLastSegmentLength = 10;

  public EdgeLayoutDescriptor() {
  }

  /**
   * The minimum length of the whole edge.
   */
  public double getMinimumLength() {
    return minimumLength;
  }

  public void setMinimumLength(double length) {
    this.minimumLength = length;
  }

  /**
   * The minimum length of the segment at the source.
   */
  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double length) {
    this.minimumFirstSegmentLength = length;
  }

  /**
   * The minimum length of the segment at the target.
   */
  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double length) {
    this.minimumLastSegmentLength = length;
  }

  /**
   * Returns a copy of this descriptor.
   */
  public EdgeLayoutDescriptor createCopy() {
    // Only the three lengths are copied. The loop flag is static and shared by all descriptors.
    EdgeLayoutDescriptor copy = new EdgeLayoutDescriptor();
    copy.minimumLength = minimumLength;
    copy.minimumFirstSegmentLength = minimumFirstSegmentLength;
    copy.minimumLastSegmentLength = minimumLastSegmentLength;
    return copy;
  }

  /** Whether loops run over all elements; never null. */
  static Boolean b() {
    // The flag stores the negation, so this returns true unless single pass was set.
    // Boolean.valueOf never returns null.
    return Boolean.valueOf(!SINGLE_PASS);
  }

  /** Sets whether loops run over all elements, the value {@link #b()} returns. */
  static void b(boolean allElements) {
    // The value is stored inverted: true here clears SINGLE_PASS.
    SINGLE_PASS = !allElements;
  }

  /** Sets the loop mode from an array of option values: an array given means that loops run over all elements. */
  static void b(String[] values) {
    // Only whether the array is null counts, so an empty array also selects all elements.
    b(values != null);
  }

  /** Whether loops stop after the first element. */
  static boolean c() {
    // This method, isInterrupted and isPlaceMappedOnly all read the same flag. Setting one of them
    // sets all three.
    return SINGLE_PASS;
  }

  /** Whether the helpers were interrupted, which stops their loops. */
  static boolean isInterrupted() {
    return SINGLE_PASS;
  }

  /** Whether only the labels mapped to an edge are placed; loops stop after the first element then. */
  static boolean isPlaceMappedOnly() {
    return SINGLE_PASS;
  }
}
