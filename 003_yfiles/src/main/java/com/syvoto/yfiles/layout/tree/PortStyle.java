package com.syvoto.yfiles.layout.tree;

/**
 * Where the edges of a tree connect to their nodes.
 */
public enum PortStyle
{
  /**
   * The ports lie at the centers of the nodes.
   */
  NODE_CENTER(0),
  /**
   * The ports lie in the middle of the node border that faces the edge.
   */
  BORDER_CENTER(1),
  /**
   * The ports are spread over the node border that faces the edges.
   */
  BORDER_DISTRIBUTED(2),
  /**
   * The ports follow the port constraints of the edges.
   */
  PORT_CONSTRAINTS_AWARE(3);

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
  public static final PortStyle fromOrdinal( int value )
  {
    // Integers from value() map back through the explicit values, not through declaration order;
    // anything outside 0 to 3 throws.
    for (PortStyle item:PortStyle.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private PortStyle(int value) {
    this.value = value;
  }

  private final int value;
}
