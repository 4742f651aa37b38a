package com.syvoto.yfiles.layout;

/**
 * How the labels of the nodes of a {@link CactusGroupLayout} are oriented.
 */
public enum NodeLabelingPolicy
{
  /**
   * The labels keep a horizontal orientation.
   */
  HORIZONTAL(0),
  /**
   * The labels of all nodes are turned like rays pointing away from the parent.
   */
  RAY_LIKE(1),
  /**
   * The labels of the leaves are turned like rays; the labels of group nodes stay horizontal.
   */
  RAY_LIKE_LEAVES(2);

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
  public static final NodeLabelingPolicy fromOrdinal( int value )
  {
    // Looks up by the stored value, not by ordinal, so reordering the constants keeps old values
    // working.
    for (NodeLabelingPolicy item:NodeLabelingPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Values other than 0 to 2 are rejected rather than mapped to a default.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private NodeLabelingPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
