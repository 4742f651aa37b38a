package com.syvoto.yfiles.layout.tree;

/**
 * The sides of the border lines of a subtree shape, as indices into its border lines.
 */
public enum BorderLineSide
{
  /**
   * The top side.
   */
  NORTH(0),
  /**
   * The right side.
   */
  EAST(1),
  /**
   * The bottom side.
   */
  SOUTH(2),
  /**
   * The left side.
   */
  WEST(3);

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
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final BorderLineSide fromOrdinal( int value )
  {
    // This is a linear search; only 0 to 3 map to a side, and other values throw.
    for (BorderLineSide item:BorderLineSide.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private BorderLineSide(int value) {
    this.value = value;
  }

  /**
   * The value is an index into a shape's border lines, so changing it changes which line a side
   * reads.
   */
  private final int value;
}
