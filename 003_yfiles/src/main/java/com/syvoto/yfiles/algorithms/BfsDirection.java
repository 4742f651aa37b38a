package com.syvoto.yfiles.algorithms;

/**
 * The edges a breadth first search follows from a node.
 */
public enum BfsDirection
{
  /**
   * Incoming edges, from a node to its predecessors.
   */
  PREDECESSOR(0),
  /**
   * Outgoing edges, from a node to its successors.
   */
  SUCCESSOR(1),
  /**
   * All edges.
   */
  BOTH(2);

  private final int value;

  private BfsDirection(int value) {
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
  public static final BfsDirection fromOrdinal( int value )
  {
    // Matches the assigned value, not the ordinal, so reordering the constants keeps lookups
    // correct as long as the values stay.
    for (BfsDirection item:BfsDirection.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
