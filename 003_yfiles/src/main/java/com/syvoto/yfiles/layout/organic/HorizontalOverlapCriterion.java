package com.syvoto.yfiles.layout.organic;

/**
 * How the shuffle layout decides whether two nodes that overlap are separated horizontally or vertically.
 */
public enum HorizontalOverlapCriterion
{
  /**
   * The direction that needs less movement is chosen.
   */
  LESS_MOVEMENT(0),
  /**
   * The direction is chosen by the shape of the intersection of the two nodes.
   */
  INTERSECTION_BOX(1),
  /**
   * The direction is chosen by the relative position of the node centers.
   */
  NODE_CENTER(2);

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
  public static final HorizontalOverlapCriterion fromOrdinal( int value )
  {
    for (HorizontalOverlapCriterion item:HorizontalOverlapCriterion.values()) {
      // The search compares the assigned value, so the result does not depend on the declaration
      // order of the constants.
      if (value == item.value) {
        return item;
      }
    }
    // Any value without a constant, such as 3 or -1, throws instead of returning null.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private HorizontalOverlapCriterion(int value) {
    this.value = value;
  }

  private final int value;
}
