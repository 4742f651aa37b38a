package com.syvoto.yfiles.layout.hierarchic;

/**
 * The kinds of layers of a hierarchic layout.
 */
public enum LayerType
{
  /**
   * A layer of normal nodes.
   */
  NORMAL(0),
  /**
   * A layer that holds the group nodes at the source side of grouped edges.
   */
  SOURCE_GROUP_NODES(1),
  /**
   * A layer that holds the group nodes at the target side of grouped edges.
   */
  TARGET_GROUP_NODES(2);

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
  public static final LayerType fromOrdinal( int value )
  {
    // Looks up by the assigned value, which here equals the ordinal; unknown values throw instead
    // of returning NORMAL.
    for (LayerType item:LayerType.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private LayerType(int value) {
    this.value = value;
  }

  private final int value;
}
