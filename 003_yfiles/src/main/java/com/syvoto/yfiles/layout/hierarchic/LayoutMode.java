package com.syvoto.yfiles.layout.hierarchic;

/**
 * Whether a hierarchic layout starts from nothing or keeps the existing drawing as far as possible.
 */
public enum LayoutMode
{
  /**
   * Layers and order are computed anew.
   */
  FROM_SCRATCH(0),
  /**
   * Layers and order are taken from the current coordinates of the nodes.
   */
  INCREMENTAL(1);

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
  public static final LayoutMode fromOrdinal( int value )
  {
    // Looks up by the assigned value, which here equals the ordinal; unknown values throw instead
    // of falling back to FROM_SCRATCH.
    for (LayoutMode item:LayoutMode.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private LayoutMode(int value) {
    this.value = value;
  }

  private final int value;
}
