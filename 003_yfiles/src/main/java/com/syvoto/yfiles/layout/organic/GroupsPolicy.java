package com.syvoto.yfiles.layout.organic;

/**
 * How the organic layout treats group nodes.
 */
public enum GroupsPolicy
{
  /**
   * The content of each group is laid out and the group encloses it.
   */
  LAYOUT(0),
  /**
   * The content of each group keeps its arrangement and is moved as a whole.
   */
  FIXED(1),
  /**
   * The groups are ignored; their content is laid out like the rest of the graph.
   */
  IGNORE(2);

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
  public static final GroupsPolicy fromOrdinal( int value )
  {
    for (GroupsPolicy item:GroupsPolicy.values()) {
      // Matching uses the assigned value, not the position of the constant in the declaration.
      if (value == item.value) {
        return item;
      }
    }
    // Any value outside 0 to 2 ends here.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  /**
   * Each constant carries its own value, so reordering the constants does not change value() or
   * fromOrdinal.
   */
  private GroupsPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
