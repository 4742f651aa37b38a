package com.syvoto.yfiles.layout.tree;

/**
 * How a node placer distributes the children in a row that is not filled completely.
 */
public enum FillStyle
{
  /**
   * The children of a row that is not filled completely start at its leading end.
   */
  LEADING(0);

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
  public static final FillStyle fromOrdinal( int value )
  {
    // LEADING is the only constant, so 0 is the only value accepted.
    for (FillStyle item:FillStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Every value other than 0 throws IllegalArgumentException.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private FillStyle(int value) {
    this.value = value;
  }

  private final int value;
}
