package com.syvoto.yfiles.layout.hierarchic;

/**
 * This enum describes the mode in which the node labels will be interpreted during the layout.
 *
 * @see NodeLayoutDescriptor#getNodeLabelMode()
 * @see NodeLayoutDescriptor#setNodeLabelMode(NodeLabelMode)
 */
public enum NodeLabelMode
{
  /**
   * Node labels are never interpreted.
   */
  NEVER(0),
  /**
   * Node labels are considered when routing self-loops.
   */
  CONSIDER_FOR_SELF_LOOPS(1),
  /**
   * Node labels will be considered while drawing and routing the edges.
   */
  CONSIDER_FOR_DRAWING(2),
  /**
   * Node labels are considered for routing only.
   */
  CONSIDER_FOR_ROUTING(3);

  /**
   * Returns the integer value assigned to this enumeration constant.
   * <p/>
   * The integer values are dense and starting at zero for the first constant in the order
   * of declaration.
   *
   * @return the integer value assigned to this enumeration constant.
   * @see NodeLabelMode#fromOrdinal(int)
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
   * @see NodeLabelMode#value()
   */
  public static final NodeLabelMode fromOrdinal( int value )
  {
    /*
     * Linear search over all constants, equivalent to a map lookup by value.
     */
    for (NodeLabelMode item:NodeLabelMode.values()) {
      // Matches on the assigned value, not on ordinal(), so reordering constants keeps lookups
      // stable as long as each keeps its number.
      if (value == item.value) {
        return item;
      }
    }
    // Reached only when no constant carries the value, so values read back from a stored byte must
    // stay within 0 to 3.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  /**
   * Each constant's value is stored as a byte by its users, so values must stay within byte range.
   */
  private NodeLabelMode(int value) {
    this.value = value;
  }

  /**
   * The integer value of this constant.
   */
  private final int value;
}
