package com.syvoto.yfiles.layout.tree;

/**
 * Where a node placer puts the parent relative to its children.
 */
public enum RootAlignment
{
  /**
   * The parent is centered over the bounds of its children.
   */
  CENTER(0),
  /**
   * The parent is placed over the median child.
   */
  MEDIAN(1),
  /**
   * The parent is placed at the leading end of the bus that connects its children.
   */
  LEADING_ON_BUS(2);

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
  public static final RootAlignment fromOrdinal( int value )
  {
    // Matches the assigned value rather than the ordinal; a value outside 0 to 2 throws, so
    // callers never receive null.
    for (RootAlignment item:RootAlignment.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private RootAlignment(int value) {
    this.value = value;
  }

  private final int value;
}
