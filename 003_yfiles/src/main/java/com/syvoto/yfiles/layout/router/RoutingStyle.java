package com.syvoto.yfiles.layout.router;

/**
 * How the orthogonal path finder of a channel edge router chooses among paths of similar cost.
 */
public enum RoutingStyle
{
  /**
   * The shortest path is taken.
   */
  SHORTPATH(0),
  /**
   * Paths that run through the middle of the free space between nodes are preferred.
   */
  BALANCED(1);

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
    // The lookup matches the assigned value, not ordinal(), so reordering the constants does not
    // change the mapping.
    for (RoutingStyle item:RoutingStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any value other than 0 or 1 throws.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private RoutingStyle(int value) {
    this.value = value;
  }

  private final int value;
}
