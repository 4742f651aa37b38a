package com.syvoto.yfiles.layout.organic;

/**
 * How the organic layout arranges parallel substructures (nodes with the same two neighbours).
 */
public enum ParallelSubstructureStyle
{
  /**
   * Parallel substructures are not treated specially.
   */
  NONE(0),
  /**
   * The nodes are placed on arcs between their two neighbours.
   */
  RADIAL(1),
  /**
   * The nodes are placed on a straight line between their two neighbours.
   */
  STRAIGHT_LINE(2);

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
  public static final ParallelSubstructureStyle fromOrdinal( int value )
  {
    // Matches the assigned value rather than ordinal(), despite the method name. Only 0, 1 and 2
    // are accepted.
    for (ParallelSubstructureStyle item:ParallelSubstructureStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values throw instead of yielding null.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private ParallelSubstructureStyle(int value) {
    this.value = value;
  }

  /**
   * Stored per constant, so the numbers stay fixed if the constants are reordered.
   */
  private final int value;
}
