package com.syvoto.yfiles.layout;

/**
 * The main direction of a layout.
 */
public enum LayoutOrientation
{
  /**
   * The layout flows from top to bottom; this is the orientation a core layout works in.
   */
  TOP_TO_BOTTOM(0),
  /**
   * The layout flows from left to right.
   */
  LEFT_TO_RIGHT(1),
  /**
   * The layout flows from bottom to top.
   */
  BOTTOM_TO_TOP(2),
  /**
   * The layout flows from right to left.
   */
  RIGHT_TO_LEFT(3);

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
  public static final LayoutOrientation fromOrdinal( int value )
  {
    // Looks up by the stored value, not by ordinal, so reordering the constants keeps old values
    // working. Here both happen to be 0 to 3.
    for (LayoutOrientation item:LayoutOrientation.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Values outside 0 to 3 fail rather than falling back to a default.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private LayoutOrientation(int value) {
    this.value = value;
  }

  private final int value;
}
