package com.syvoto.yfiles.layout.tree;

/**
 * How a node placer routes the edges from a parent to its children.
 */
public enum RoutingStyle
{
  /**
   * The edges bend between the parent and the children, so they share a common bus.
   */
  FORK(0),
  /**
   * The edges bend directly at the parent.
   */
  FORK_AT_ROOT(1),
  /**
   * The edges are straight lines from the parent to the children.
   */
  STRAIGHT(2);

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
  public static final RoutingStyle fromOrdinal( int value )
  {
    // The stored value is compared, not ordinal(), so constants may carry values that differ from
    // their position.
    for (RoutingStyle item:RoutingStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Values that belong to no constant are rejected rather than mapped to a default.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private RoutingStyle(int value) {
    this.value = value;
  }

  private final int value;
}
