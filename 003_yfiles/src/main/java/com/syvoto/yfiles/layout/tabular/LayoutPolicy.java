package com.syvoto.yfiles.layout.tabular;

/**
 * How the {@link TabularLayout} obtains the cell grid the nodes are placed in.
 */
public enum LayoutPolicy
{
  /**
   * A grid close to a square with enough cells for all nodes is created.
   */
  AUTO_SIZE(0),
  /**
   * The partition grid registered for the graph and the cells assigned to the nodes are used.
   */
  FIXED_SIZE(1),
  /**
   * The cell table is inferred from the current node layout.
   */
  FROM_SKETCH(2);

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
  public static final LayoutPolicy fromOrdinal( int value )
  {
    // This is a linear search over the three constants. Values other than 0, 1 and 2 throw.
    for (LayoutPolicy item:LayoutPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private LayoutPolicy(int value) {
    this.value = value;
  }

  /**
   * Lookups go through this assigned value, not through ordinal().
   */
  private final int value;
}
