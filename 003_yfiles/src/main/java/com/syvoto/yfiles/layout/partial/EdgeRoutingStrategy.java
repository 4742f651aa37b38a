package com.syvoto.yfiles.layout.partial;

/**
 * How the partial layout routes the edges at the inserted nodes.
 */
public enum EdgeRoutingStrategy
{
  /**
   * The strategy is chosen from the routing of the other edges.
   */
  AUTOMATIC(0),
  /**
   * The edges run with right angles only.
   */
  ORTHOGONAL(1),
  /**
   * The edges run orthogonally with 45 degree bends.
   */
  OCTILINEAR(2),
  /**
   * The edges are straight lines.
   */
  STRAIGHTLINE(3);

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
  public static final EdgeRoutingStrategy fromOrdinal( int value )
  {
    // values() returns a new array on each call, so every lookup scans a fresh copy of the four
    // constants.
    for (EdgeRoutingStrategy item:EdgeRoutingStrategy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // For example, 4 or -1 ends up here.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private EdgeRoutingStrategy(int value) {
    this.value = value;
  }

  /**
   * The numbers equal the ordinals today, but lookups use the stored value, so reordering the
   * constants keeps their numbers.
   */
  private final int value;
}
