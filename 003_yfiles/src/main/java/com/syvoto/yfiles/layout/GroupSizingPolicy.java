package com.syvoto.yfiles.layout;

/**
 * How the group nodes of a {@link CactusGroupLayout} are sized.
 */
public enum GroupSizingPolicy
{
  /**
   * The group nodes are large enough that none of their children overlap.
   */
  ADAPTIVE(0),
  /**
   * The leaves below a collapsed group may overlap each other, so the groups stay small.
   */
  COMPACT(1);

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
  public static final GroupSizingPolicy fromOrdinal( int value )
  {
    // Searches the assigned values, not the ordinals. The two only happen to match here.
    for (GroupSizingPolicy item:GroupSizingPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // An unknown int is rejected instead of being mapped to a default constant.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private GroupSizingPolicy(int value) {
    this.value = value;
  }

  /**
   * Stored ints keep their meaning even if the constants are reordered.
   */
  private final int value;
}
