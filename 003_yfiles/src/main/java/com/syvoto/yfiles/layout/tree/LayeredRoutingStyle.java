package com.syvoto.yfiles.layout.tree;

/**
 * How a {@link LayeredNodePlacer} routes the edges from a parent to its children.
 */
public enum LayeredRoutingStyle
{
  /**
   * The edges are straight lines.
   */
  PLAIN(0),
  /**
   * The edges run with right angles only; their horizontal segments lie on a bus between two
   * layers.
   */
  ORTHOGONAL(1);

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
  public static final LayeredRoutingStyle fromOrdinal( int value )
  {
    // Matches the assigned value, not the Java ordinal the name suggests; an unknown value throws
    // instead of returning null, so callers never get null back.
    for (LayeredRoutingStyle item:LayeredRoutingStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private LayeredRoutingStyle(int value) {
    this.value = value;
  }

  private final int value;
}
