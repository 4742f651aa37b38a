package com.syvoto.yfiles.analysis;

/**
 * The direction in which the edges of a graph are traversed by an analysis algorithm.
 */
public enum TraversalDirection
{
  /**
   * Edges are traversed against their direction, from a node to its predecessors.
   */
  PREDECESSOR(0),
  /**
   * Edges are traversed in their direction, from a node to its successors.
   */
  SUCCESSOR(1),
  /**
   * Edges are traversed in both directions, from a node to its predecessors and its successors.
   */
  BOTH(2),
  /**
   * Edge directions are ignored.
   */
  UNDIRECTED(3);

  /**
   * Here each value equals the ordinal, but fromOrdinal still matches by value.
   */
  private final int value;

  private TraversalDirection(int value) {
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
  public static final TraversalDirection fromOrdinal( int value )
  {
    // Linear search over the four constants. fromOrdinal(2) gives BOTH, and fromOrdinal(4) throws.
    for (TraversalDirection item:TraversalDirection.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
