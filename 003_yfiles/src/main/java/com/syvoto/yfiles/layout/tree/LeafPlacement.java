package com.syvoto.yfiles.layout.tree;

/**
 * Where the leaves of a tree are placed in relation to the other nodes.
 */
public enum LeafPlacement
{
  /**
   * Siblings are placed in the same layer.
   */
  SIBLINGS_ON_SAME_LAYER(0),
  /**
   * All leaves are placed in the last layer.
   */
  ALL_LEAVES_ON_SAME_LAYER(1),
  /**
   * Leaves are stacked below their parent.
   */
  LEAVES_STACKED(2),
  /**
   * Leaves are stacked left of the edge bus of their parent.
   */
  LEAVES_STACKED_LEFT(3),
  /**
   * Leaves are stacked right of the edge bus of their parent.
   */
  LEAVES_STACKED_RIGHT(4),
  /**
   * Leaves are stacked alternately left and right of the edge bus of their parent.
   */
  LEAVES_STACKED_LEFT_AND_RIGHT(5);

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
  public static final LeafPlacement fromOrdinal( int value )
  {
    // Compares the assigned value rather than the ordinal. The two agree here, 0 to 5 in
    // declaration order, but reordering the constants would not change what a stored integer
    // means.
    for (LeafPlacement item:LeafPlacement.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // A value with no constant, such as 6 or -1, throws and never yields null.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private LeafPlacement(int value) {
    this.value = value;
  }

  private final int value;
}
