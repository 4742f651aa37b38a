package com.syvoto.yfiles.layout;

/**
 * How a curved edge meets its node.
 */
public enum CurveConnectionStyle
{
  /**
   * The curve ends at the port the layout computed, leaving the node straight.
   */
  KEEP_PORT(0),
  /**
   * The curve ends where it meets the node border, without a straight end piece.
   */
  ORGANIC(1);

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
  public static final CurveConnectionStyle fromOrdinal( int value )
  {
    // This is a linear scan over the constants; any value other than 0 or 1 throws.
    for (CurveConnectionStyle item:CurveConnectionStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private CurveConnectionStyle(int value) {
    this.value = value;
  }

  /**
   * fromOrdinal matches this value, not the enum ordinal, so the values must stay unique.
   */
  private final int value;
}
