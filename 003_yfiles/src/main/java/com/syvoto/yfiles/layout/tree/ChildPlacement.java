package com.syvoto.yfiles.layout.tree;

/**
 * How a node placer arranges the children of a node.
 */
public enum ChildPlacement
{
  /**
   * The children are placed side by side below the parent.
   */
  HORIZONTAL_DOWNWARD(0),
  /**
   * The children are placed side by side above the parent.
   */
  HORIZONTAL_UPWARD(1),
  /**
   * The children are placed one below the other left of the parent.
   */
  VERTICAL_TO_LEFT(2),
  /**
   * The children are placed one below the other right of the parent.
   */
  VERTICAL_TO_RIGHT(3);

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
  public static final ChildPlacement fromOrdinal( int value )
  {
    // The search compares the assigned value, not the ordinal. For these four constants the two
    // agree.
    for (ChildPlacement item:ChildPlacement.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values throw rather than fall back to a default; for example, 4 or -1 throws.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private ChildPlacement(int value) {
    this.value = value;
  }

  private final int value;
}
