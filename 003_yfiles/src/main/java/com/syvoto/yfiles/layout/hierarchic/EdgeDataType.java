package com.syvoto.yfiles.layout.hierarchic;

/**
 * The kinds of edges in the layered graph of a hierarchic layout.
 */
public enum EdgeDataType
{
  /**
   * An edge of the input graph, or a part of one.
   */
  NORMAL(0),
  /**
   * An edge between two neighbors in the same layer.
   */
  DIRECT_SAME_LAYER_EDGE(1),
  /**
   * An edge that connects the group nodes of an edge group.
   */
  GROUP_NODE_INTERCONNECTOR(2),
  /**
   * An edge of a group node, redirected to a node inside the group.
   */
  REDIRECTED_GROUP_EDGE(3),
  /**
   * An edge along the border of a group node.
   */
  BORDER_EDGE(4);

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
  public static final EdgeDataType fromOrdinal( int value )
  {
    // The search matches the value given to each constant, not its ordinal.
    for (EdgeDataType item:EdgeDataType.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Unknown values fail rather than falling back to a default constant.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private EdgeDataType(int value) {
    this.value = value;
  }

  private final int value;
}
