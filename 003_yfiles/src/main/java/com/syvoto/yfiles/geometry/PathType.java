package com.syvoto.yfiles.geometry;

/**
 * The kinds of the segments of a {@link GeneralPath}.
 */
public enum PathType implements A_2
{
  /**
   * Starts a new figure at a point.
   */
  MOVE_TO(0),
  /**
   * A straight line to a point.
   */
  LINE_TO(1),
  /**
   * A quadratic curve with one control point.
   */
  QUAD_TO(2),
  /**
   * A cubic curve with two control points.
   */
  CUBIC_TO(3),
  /**
   * A straight line back to the start of the figure.
   */
  CLOSE(4);

  private final int value;

  private PathType(int value) {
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
  public static final PathType fromOrdinal( int value )
  {
    // Matches the assigned value rather than the ordinal; for these five constants the two
    // coincide.
    for (PathType item:PathType.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Values outside 0 to 4 throw instead of returning null.
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
