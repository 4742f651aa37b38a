package com.syvoto.yfiles.algorithms;

/**
 * Tells where a new edge is inserted in the edge list of a node, relative to a reference edge.
 */
public enum GraphElementInsertion
{
  /**
   * The new edge is inserted after the reference edge.
   */
  AFTER(0),
  /**
   * The new edge is inserted before the reference edge.
   */
  BEFORE(1);

  private final int value;

  private GraphElementInsertion(int value) {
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
  public static final GraphElementInsertion fromOrdinal( int value )
  {
    // Matches the assigned value, not ordinal(). The two agree only because the values are 0 and 1
    // in declaration order.
    for (GraphElementInsertion item:GraphElementInsertion.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values fail fast rather than mapping to a default constant.
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
