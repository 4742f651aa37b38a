package com.syvoto.yfiles.layout.router.polyline;

/**
 * How an edge passes through a partition cell.
 */
public enum RoutingType
{
  /**
   * It leaves the cell in the direction it entered it, without bends.
   */
  STRAIGHT(0),
  /**
   * It leaves the cell in the direction it entered it, with bends inside the cell.
   */
  STRAIGHT_BENDING(1),
  /**
   * It turns by 90 degrees inside the cell.
   */
  BENDING(2),
  /**
   * It leaves the cell back in the opposite direction.
   */
  U_TURN(3);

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
  public static final RoutingType fromOrdinal( int value )
  {
    // The lookup goes by the stored value, not by the ordinal, so reordering the constants keeps
    // the values.
    for (RoutingType item:RoutingType.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private RoutingType(int value) {
    this.value = value;
  }

  private final int value;
}
