package com.syvoto.yfiles.layout.hierarchic;

/**
 * Specifies how ports are assigned to the edges at nodes.
 *
 * @see NodeLayoutDescriptor
 */
public enum PortAssignmentMode
{
  /**
   * Use the default port assignment.
   */
  DEFAULT(0),
  /**
   * Assign ports on the {@linkplain NodeLayoutDescriptor#setGridReference grid}.
   */
  ON_GRID(1),
  /**
   * Assign ports on a subgrid of the {@linkplain NodeLayoutDescriptor#setGridReference grid}.
   */
  ON_SUBGRID(2);

  /**
   * Returns the integer value assigned to this enumeration constant.
   * <p/>
   * The integer values are dense and starting at zero for the first constant in the order
   * of declaration.
   *
   * @return the integer value assigned to this enumeration constant.
   * @see PortAssignmentMode#fromOrdinal(int)
   */
  public int value()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @return the enumeration constant for the given {@code value}.
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   * @see PortAssignmentMode#value()
   */
  public static final PortAssignmentMode fromOrdinal( int value )
  {
    /*
     * Linear search over all constants, equivalent to a map lookup by value.
     */
    for (PortAssignmentMode item:PortAssignmentMode.values()) {
      // Matches on the assigned value rather than on ordinal().
      if (value == item.value) {
        return item;
      }
    }
    // Reached only for values outside 0 to 2.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  /**
   * The value is stored in a byte by NodeLayoutDescriptor, so it must fit in a byte.
   */
  private PortAssignmentMode(int value) {
    this.value = value;
  }

  /**
   * The integer value of this constant.
   */
  private final int value;
}
