package com.syvoto.yfiles.algorithms;

/**
 * How the distance between two points is measured.
 */
public enum DistanceMetric
{
  /**
   * The euclidean distance.
   */
  EUCLIDEAN(0),
  /**
   * The sum of the absolute coordinate differences.
   */
  MANHATTAN(1),
  /**
   * The largest absolute coordinate difference.
   */
  CHEBYCHEV(2),
  /**
   * The square of the euclidean distance.
   */
  EUCLIDEAN_SQUARED(3);

  /**
   * The assigned integer; fromOrdinal looks constants up by it.
   */
  private final int value;

  private DistanceMetric(int value) {
    this.value = value;
  }

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for a value not assigned to a constant
   */
  public static final DistanceMetric fromOrdinal( int value )
  {
    // Matches the assigned value, not ordinal(). For these constants the two agree (0 to 3 in
    // declaration order).
    for (DistanceMetric item:DistanceMetric.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any value other than 0 to 3 ends up here.
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
