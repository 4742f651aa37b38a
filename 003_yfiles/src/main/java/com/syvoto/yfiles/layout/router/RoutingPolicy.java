package com.syvoto.yfiles.layout.router;

/**
 * Which edges (or parts of edges) a router routes anew.
 */
public enum RoutingPolicy
{
  /**
   * Every edge in scope is routed.
   */
  ALWAYS(0),
  /**
   * Only edges whose path violates the routing constraints are routed completely.
   */
  PATH_AS_NEEDED(1),
  /**
   * Only the segments that violate the routing constraints are routed.
   */
  SEGMENTS_AS_NEEDED(2);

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
  public static final RoutingPolicy fromOrdinal( int value )
  {
    // Matching the assigned value rather than ordinal() keeps the mapping fixed if the constants
    // are reordered.
    for (RoutingPolicy item:RoutingPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any value other than 0, 1 or 2 throws; null is never returned.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private RoutingPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
