package com.syvoto.yfiles.layout.tree;

/**
 * The side of a node at which the edge to its parent leaves, as chosen by a node placer.
 */
public enum ParentConnectorDirection
{
  /**
   * No connector, the node is a root.
   */
  NONE(0),
  /**
   * At the top.
   */
  NORTH(1),
  /**
   * At the right.
   */
  EAST(2),
  /**
   * At the bottom.
   */
  SOUTH(4),
  /**
   * At the left.
   */
  WEST(8),
  /**
   * Any side, the placer chooses.
   */
  ANY(15);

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
  public static final ParentConnectorDirection fromOrdinal( int value )
  {
    // Each side is a single bit, and ANY is 1|2|4|8 = 15. Only exact values match, so a
    // combination such as 3 (NORTH|EAST) throws.
    for (ParentConnectorDirection item:ParentConnectorDirection.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private ParentConnectorDirection(int value) {
    this.value = value;
  }

  private final int value;
}
