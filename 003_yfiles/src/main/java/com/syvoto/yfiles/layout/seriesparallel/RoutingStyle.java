package com.syvoto.yfiles.layout.seriesparallel;

/**
 * How the series-parallel layout routes the edges.
 */
public enum RoutingStyle
{
  /**
   * The edges run with right angles only.
   */
  ORTHOGONAL(0),
  /**
   * The edges run orthogonally with 45 degree bends.
   */
  OCTILINEAR(1),
  /**
   * The edges may have segments of any direction.
   */
  POLYLINE(2);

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
    // Values follow the declaration order, 0 to 2, so fromOrdinal and ordinal() agree.
    for (RoutingStyle item:RoutingStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any int outside 0 to 2 ends here.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private RoutingStyle(int value) {
    this.value = value;
  }

  private final int value;
}
