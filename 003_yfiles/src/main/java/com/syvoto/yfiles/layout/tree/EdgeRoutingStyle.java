package com.syvoto.yfiles.layout.tree;

/**
 * How the edges of a tree are routed.
 */
public enum EdgeRoutingStyle
{
  /**
   * The edges are straight lines.
   */
  PLAIN(0),
  /**
   * The edges run with right angles only.
   */
  ORTHOGONAL(1);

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
  public static final EdgeRoutingStyle fromOrdinal( int value )
  {
    // The search compares the assigned value. PLAIN is 0 and ORTHOGONAL is 1.
    for (EdgeRoutingStyle item:EdgeRoutingStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any value other than 0 or 1 throws rather than choosing a style.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private EdgeRoutingStyle(int value) {
    this.value = value;
  }

  private final int value;
}
