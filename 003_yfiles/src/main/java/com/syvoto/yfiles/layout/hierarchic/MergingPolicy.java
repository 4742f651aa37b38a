package com.syvoto.yfiles.layout.hierarchic;

/**
 * How the layers of a component are merged into other layers; the values match the group alignment policies.
 */
public enum MergingPolicy
{
  /**
   * The first layers are merged with each other.
   */
  TOP(0),
  /**
   * The middle layers are merged with each other.
   */
  CENTER(1),
  /**
   * The last layers are merged with each other.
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
  public static final MergingPolicy fromOrdinal( int value )
  {
    // Linear scan over the constants; the first constant with a matching value wins, so values
    // must stay unique.
    for (MergingPolicy item:MergingPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values fail instead of falling back to a default, so callers must pass only 0, 1 or
    // 2.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private MergingPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
