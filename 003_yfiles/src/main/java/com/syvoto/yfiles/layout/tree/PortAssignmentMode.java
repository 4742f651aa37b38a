package com.syvoto.yfiles.layout.tree;

/**
 * How the ports of the edges at a node are assigned.
 */
public enum PortAssignmentMode
{
  /**
   * All edges connect at the center of the node border.
   */
  NONE(0),
  /**
   * The ports follow the port constraints of the edges.
   */
  PORT_CONSTRAINT(1);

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
    // Matches the assigned value, not the ordinal. Values other than 0 and 1 throw, so a stray
    // integer never silently becomes NONE.
    for (PortAssignmentMode item:PortAssignmentMode.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private PortAssignmentMode(int value) {
    this.value = value;
  }

  private final int value;
}
