package com.syvoto.yfiles.layout;

/**
 * The transformations a GraphTransformer performs.
 */
public enum OperationType
{
  /**
   * Mirrors the graph at the x axis.
   */
  MIRROR_X_AXIS(0),
  /**
   * Mirrors the graph at the y axis.
   */
  MIRROR_Y_AXIS(1),
  /**
   * Rotates the graph.
   */
  ROTATE(2),
  /**
   * Scales the graph.
   */
  SCALE(3),
  /**
   * Moves the graph.
   */
  TRANSLATE(4);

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
  public static final OperationType fromOrdinal( int value )
  {
    // Looks up by the stored value, not by ordinal, so reordering the constants keeps old values
    // working.
    for (OperationType item:OperationType.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Values outside 0 to 4 are rejected rather than mapped to a default.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private OperationType(int value) {
    this.value = value;
  }

  private final int value;
}
