package com.syvoto.yfiles.layout.organic;

/**
 * How the organic layout arranges tree substructures.
 */
public enum TreeSubstructureStyle
{
  /**
   * Tree substructures are not treated specially.
   */
  NONE(0),
  /**
   * The trees are laid out in balloon style.
   */
  BALLOON(1),
  /**
   * The trees are laid out in layers in one direction.
   */
  ORIENTED(2);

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
  public static final TreeSubstructureStyle fromOrdinal( int value )
  {
    for (TreeSubstructureStyle item:TreeSubstructureStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private TreeSubstructureStyle(int value) {
    this.value = value;
  }

  private final int value;
}
