package com.syvoto.yfiles.algorithms;

/**
 * How node aggregation treats the types of the nodes.
 */
public enum NodeTypeHandlingPolicy
{
  /**
   * Node types are ignored.
   */
  IGNORE(0),
  /**
   * Nodes of different types are separated at the top of the hierarchy.
   */
  SEPARATE_AT_ROOT(1),
  /**
   * Nodes of different types are separated at the bottom of the hierarchy.
   */
  SEPARATE_AT_LEAVES(2);

  /**
   * NodeAggregation passes this value to its context as a byte, so values must stay within byte
   * range.
   */
  private final int value;

  private NodeTypeHandlingPolicy(int value) {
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
  public static final NodeTypeHandlingPolicy fromOrdinal( int value )
  {
    // Matches the assigned value, not ordinal(); the two agree only while the constants keep their
    // declared order.
    for (NodeTypeHandlingPolicy item:NodeTypeHandlingPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
