package com.syvoto.yfiles.layout.labeling;

/**
 * What a labeling algorithm mainly avoids when it chooses label candidates.
 */
public enum OptimizationStrategy
{
  /**
   * Overlaps of all kinds alike.
   */
  BALANCED(0),
  /**
   * Mainly overlaps of labels with nodes.
   */
  NODE_OVERLAP(1),
  /**
   * Mainly overlaps of labels with each other.
   */
  LABEL_OVERLAP(2),
  /**
   * Mainly overlaps of labels with edges.
   */
  EDGE_OVERLAP(3),
  /**
   * Mainly placements far from the preferred placement.
   */
  PREFERRED_PLACEMENT(4);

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
  public static final OptimizationStrategy fromOrdinal( int value )
  {
    // Lookup goes by the stored value, not the ordinal, so reordering the constants keeps old
    // values valid.
    for (OptimizationStrategy item:OptimizationStrategy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any value outside 0 to 4 ends here; no constant is picked as a fallback.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private OptimizationStrategy(int value) {
    this.value = value;
  }

  private final int value;
}
