package com.syvoto.yfiles.layout;

/**
 * Where a slider edge label model places its labels.
 */
public enum SliderMode
{
  /**
   * On the edge, centered on its path.
   */
  CENTER(0),
  /**
   * Beside the edge.
   */
  SIDE(1);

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
  public static final SliderMode fromOrdinal( int value )
  {
    // This matches the assigned value, not ordinal(), so renumbering a constant changes what it
    // parses from.
    for (SliderMode item:SliderMode.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private SliderMode(int value) {
    this.value = value;
  }

  /**
   * Each constant has its own value, which both value() and fromOrdinal use.
   */
  private final int value;
}
