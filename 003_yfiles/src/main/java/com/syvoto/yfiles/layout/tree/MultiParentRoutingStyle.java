package com.syvoto.yfiles.layout.tree;

/**
 * How the edges from a multi-parent group to its children are routed.
 */
public enum MultiParentRoutingStyle
{
  /**
   * The edges run as straight segments from the bus to the nodes.
   */
  POLYLINE(0),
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
  public static final MultiParentRoutingStyle fromOrdinal( int value )
  {
    // Looks up by the assigned value, not by ordinal. Any value other than 0 or 1 throws
    // IllegalArgumentException rather than yielding a default style.
    for (MultiParentRoutingStyle item:MultiParentRoutingStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private MultiParentRoutingStyle(int value) {
    this.value = value;
  }

  private final int value;
}
