package com.syvoto.yfiles.algorithms;

/**
 * How node aggregation groups nodes.
 */
public enum AggregationPolicy
{
  /**
   * Nodes are grouped by the structure of the graph.
   */
  STRUCTURAL(0),
  /**
   * Nodes are grouped by their positions.
   */
  GEOMETRIC(1);

  private final int value;

  private AggregationPolicy(int value) {
    this.value = value;
  }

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
   * @throws IllegalArgumentException for a value not assigned to a constant
   */
  public static final AggregationPolicy fromOrdinal( int value )
  {
    // Matches the assigned value, not the ordinal, so reordering the constants keeps lookups
    // correct as long as the values stay.
    for (AggregationPolicy item:AggregationPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
