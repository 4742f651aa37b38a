package com.syvoto.yfiles.layout.organic;

/**
 * Where the organic layout places the nodes before it starts.
 */
public enum InitialPlacement
{
  /**
   * All nodes start at the origin.
   */
  ZERO(0),
  /**
   * The nodes start at random places.
   */
  RANDOM(1),
  /**
   * The nodes start at their current places.
   */
  AS_IS(2);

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
  public static final InitialPlacement fromOrdinal( int value )
  {
    for (InitialPlacement item:InitialPlacement.values()) {
      // Matching is by the assigned value, which stays stable when constants are reordered.
      if (value == item.value) {
        return item;
      }
    }
    // Values other than 0, 1 and 2 throw instead of giving null.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private InitialPlacement(int value) {
    this.value = value;
  }

  private final int value;
}
