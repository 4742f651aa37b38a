package com.syvoto.yfiles.layout.hierarchic;

/**
 * How a hierarchic layout assigns the nodes to layers when it starts from scratch.
 */
public enum LayeringStrategy
{
  /**
   * Each node is placed in the topmost layer its incoming edges allow (longest path from the
   * sources).
   */
  HIERARCHICAL_TOPMOST(0),
  /**
   * The layers are chosen so that the edges span as few layers as possible in total.
   */
  HIERARCHICAL_OPTIMAL(1);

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
  public static final LayeringStrategy fromOrdinal( int value )
  {
    // Looks up by the assigned value, which here equals the ordinal; unknown values throw instead
    // of falling back to HIERARCHICAL_TOPMOST.
    for (LayeringStrategy item:LayeringStrategy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private LayeringStrategy(int value) {
    this.value = value;
  }

  private final int value;
}
