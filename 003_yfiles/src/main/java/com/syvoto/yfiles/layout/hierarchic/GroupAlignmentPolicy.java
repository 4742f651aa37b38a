package com.syvoto.yfiles.layout.hierarchic;

/**
 * How the layers of the content of a group are aligned with the layers around the group.
 */
public enum GroupAlignmentPolicy
{
  /**
   * The first layers are aligned.
   */
  TOP(0),
  /**
   * The middle layers are aligned.
   */
  CENTER(1),
  /**
   * The last layers are aligned.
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
  public static final GroupAlignmentPolicy fromOrdinal( int value )
  {
    // Looks up by the assigned value, not by Java's ordinal. Both are 0 to 2 here, so changing a
    // value changes which constant an integer maps to.
    for (GroupAlignmentPolicy item:GroupAlignmentPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private GroupAlignmentPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
