package com.syvoto.yfiles.layout;

/**
 * The side of a node at which a port lies. The values of the sides are single bits.
 */
public enum PortSide
{
  /**
   * Any side.
   */
  ANY(0),
  /**
   * The top side.
   */
  NORTH(1),
  /**
   * The bottom side.
   */
  SOUTH(2),
  /**
   * The right side.
   */
  EAST(4),
  /**
   * The left side.
   */
  WEST(8);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    // Not the bits of PortDirections: SOUTH is 2 and EAST 4 here, the reverse there. ANY is 0 and
    // has no bit.
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final PortSide fromOrdinal( int value )
  {
    // Combinations such as 3 throw; only single values are constants.
    for (PortSide item:PortSide.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private PortSide(int value) {
    this.value = value;
  }

  private final int value;
}
