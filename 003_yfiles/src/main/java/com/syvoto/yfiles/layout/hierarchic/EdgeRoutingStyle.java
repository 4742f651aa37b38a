package com.syvoto.yfiles.layout.hierarchic;

/**
 * The styles of the paths of the edges in a hierarchic layout.
 */
public enum EdgeRoutingStyle
{
  /**
   * Straight segments with bends where an edge passes a layer.
   */
  POLYLINE(0),
  /**
   * Only vertical and horizontal segments.
   */
  ORTHOGONAL(1),
  /**
   * Vertical, horizontal and 45 degree segments.
   */
  OCTILINEAR(2),
  /**
   * Curves; the path holds the control points of the curve.
   */
  CURVED(3);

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
    // The search matches the value given to each constant, not its ordinal.
    for (EdgeRoutingStyle item:EdgeRoutingStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values fail rather than falling back to a default constant.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private EdgeRoutingStyle(int value) {
    this.value = value;
  }

  private final int value;
}
