package com.syvoto.yfiles.layout.seriesparallel;

/**
 * Where the edges connect at their nodes.
 */
public enum PortAssignmentMode
{
  /**
   * All edges connect at the center of the node side.
   */
  CENTER(0),
  /**
   * The edges are spread over the node side.
   */
  DISTRIBUTED(1);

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
  public static final PortAssignmentMode fromOrdinal( int value )
  {
    // Lookup goes by the stored value, which here equals the declaration order, 0 and 1.
    for (PortAssignmentMode item:PortAssignmentMode.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any int other than 0 or 1 ends here.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private PortAssignmentMode(int value) {
    this.value = value;
  }

  private final int value;
}
