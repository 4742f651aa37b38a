package com.syvoto.yfiles.layout.hierarchic;

/**
 * Defines how recursive edges are routed.
 */
public enum RecursiveEdgeStyle
{
  /**
   * Recursive edge routing is turned off.
   */
  OFF(0),
  /**
   * Recursive edges are routed as directed edges.
   */
  DIRECTED(1),
  /**
   * Recursive edges are routed as undirected edges.
   */
  UNDIRECTED(2);

  /**
   * Returns the integer value assigned to this enumeration constant.
   * <p/>
   * The integer values are dense and starting at zero for the first constant in the order
   * of declaration.
   *
   * @return the integer value assigned to this enumeration constant.
   * @see RecursiveEdgeStyle#fromOrdinal(int)
   */
  public int value()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @return the enumeration constant for the given {@code value}.
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   * @see RecursiveEdgeStyle#value()
   */
  public static final RecursiveEdgeStyle fromOrdinal( int value )
  {
    /*
     * Linear search over all constants, equivalent to a map lookup by value.
     */
    for (RecursiveEdgeStyle item:RecursiveEdgeStyle.values()) {
      // Matches on the assigned value, not on the ordinal.
      if (value == item.value) {
        return item;
      }
    }
    // Reached only for values outside 0 to 2.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  /**
   * Each constant must keep a distinct value, otherwise fromOrdinal would return the first match.
   */
  private RecursiveEdgeStyle(int value) {
    this.value = value;
  }

  /**
   * The integer value of this constant.
   */
  private final int value;
}
