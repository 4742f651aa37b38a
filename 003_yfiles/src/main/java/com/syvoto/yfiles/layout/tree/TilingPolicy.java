package com.syvoto.yfiles.layout.tree;

/**
 * How the tree map divides the area of a node among its children.
 */
public enum TilingPolicy
{
  /**
   * The rectangles are kept as close to squares as possible.
   */
  SQUARIFIED(0),
  /**
   * The area is cut into slices whose direction alternates with each level.
   */
  SLICE_AND_DICE(1);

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
  public static final TilingPolicy fromOrdinal( int value )
  {
    // The stored value is compared, not ordinal(), so a constant's value need not match its
    // position in the declaration.
    for (TilingPolicy item:TilingPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Values that belong to no constant are rejected rather than mapped to a default.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private TilingPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
