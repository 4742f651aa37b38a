package com.syvoto.yfiles.layout.seriesparallel;

/**
 * Where the edges at a node split up.
 */
public enum ForkStyle
{
  /**
   * The edges share a segment outside the node and split up in front of it.
   */
  OUTSIDE_NODE(0),
  /**
   * Each edge has its own port at the node, so the edges split up at the node.
   */
  AT_NODE(1);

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
  public static final ForkStyle fromOrdinal( int value )
  {
    for (ForkStyle item:ForkStyle.values()) {
      // This matches the stored value, not Enum.ordinal(); the two coincide here only because the
      // values are 0 and 1.
      if (value == item.value) {
        return item;
      }
    }
    // Any int other than 0 or 1 ends here.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private ForkStyle(int value) {
    this.value = value;
  }

  private final int value;
}
