package com.syvoto.yfiles.layout.tree;

/**
 * The direction in which a node placer arranges the subtrees of a node.
 */
public enum Orientation
{
  /**
   * The subtrees are placed side by side.
   */
  HORIZONTAL(0),
  /**
   * The subtrees are placed one below the other.
   */
  VERTICAL(1);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int getValue()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final Orientation fromValue( int value )
  {
    // Unlike its sibling enums, this one is read with getValue and fromValue. Lookup matches the
    // assigned value, and unknown values throw.
    for (Orientation item:Orientation.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private Orientation(int value) {
    this.value = value;
  }

  private final int value;
}
