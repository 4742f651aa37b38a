package com.syvoto.yfiles.layout.hierarchic;

/**
 * The kinds of incremental hints of nodes and edges.
 */
public enum IncrementalHintType
{
  /**
   * The element keeps its place from the previous layout.
   */
  NONE(0),
  /**
   * The node (or edge) gets a new layer and a new position in its layer.
   */
  LAYER_INCREMENTALLY(1),
  /**
   * The element keeps its layer but gets a new position in its layer.
   */
  SEQUENCE_INCREMENTALLY(2),
  /**
   * The group node and its content are inserted as a whole.
   */
  INCREMENTAL_GROUP(3);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    return value;
  }

  /**
   * Returns the integer value assigned to this enumeration constant; the same as {@link #value()}.
   */
  public int code()
  {
    return value;
  }

  /**
   * Returns the integer value assigned to this enumeration constant; the same as {@link #value()}.
   */
  public int getCode()
  {
    return value;
  }

  /**
   * Returns the integer value assigned to this enumeration constant; the same as {@link #value()}.
   */
  public int b()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final IncrementalHintType fromOrdinal( int value )
  {
    // Matches on the assigned value, not on Enum.ordinal(); the two agree only while the constants
    // keep their numbering 0 to 3 in declaration order.
    for (IncrementalHintType item:IncrementalHintType.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // An unknown value, such as 4 or -1, throws rather than returning null or NONE.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private IncrementalHintType(int value) {
    this.value = value;
  }

  /**
   * Every accessor above returns this one field.
   */
  private final int value;
}
