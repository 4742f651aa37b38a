package com.syvoto.yfiles.layout.genealogy;

/**
 * How nodes of different heights are aligned within their layer of a family tree.
 */
public enum VerticalNodeAlignment
{
  /**
   * At their top borders.
   */
  TOP(0),
  /**
   * At their centers.
   */
  CENTER(1),
  /**
   * At their bottom borders.
   */
  BOTTOM(2);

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
  public static final VerticalNodeAlignment fromOrdinal( int value )
  {
    // The match is on the assigned value, not on the ordinal. For these three constants the two
    // coincide: 0, 1 and 2.
    for (VerticalNodeAlignment item:VerticalNodeAlignment.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any int other than 0, 1 or 2 ends here.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private VerticalNodeAlignment(int value) {
    this.value = value;
  }

  private final int value;
}
