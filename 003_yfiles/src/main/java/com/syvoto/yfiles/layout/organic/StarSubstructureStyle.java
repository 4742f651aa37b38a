package com.syvoto.yfiles.layout.organic;

/**
 * How the organic layout arranges star substructures (nodes whose neighbours have no other neighbours).
 */
public enum StarSubstructureStyle
{
  /**
   * Star substructures are not treated specially.
   */
  NONE(0),
  /**
   * The neighbours are placed in a circle around the center.
   */
  RADIAL(1),
  /**
   * The neighbours are placed in a circle around the center, apart from the rest of the graph.
   */
  SEPARATED_RADIAL(2);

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
  public static final StarSubstructureStyle fromOrdinal( int value )
  {
    // Matches the assigned value rather than ordinal(), despite the method name. Only 0, 1 and 2
    // are accepted.
    for (StarSubstructureStyle item:StarSubstructureStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values throw instead of yielding null.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private StarSubstructureStyle(int value) {
    this.value = value;
  }

  /**
   * Stored per constant, so the numbers stay fixed if the constants are reordered.
   */
  private final int value;
}
