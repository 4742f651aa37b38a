package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * A set of the corners of a rectangle, for example the corners {@link RectangleNodeStyle} rounds or
 * cuts. The values are flags and can be combined with {@link #or(FlagsEnum)}.
 */
public final class Corners extends FlagsEnum<Corners> {
  /** No corner. */
  public static final Corners NONE = new Corners(0, "NONE");
  /** The top left corner. */
  public static final Corners TOP_LEFT = new Corners(1, "TOP_LEFT");
  /** The top right corner. */
  public static final Corners TOP_RIGHT = new Corners(2, "TOP_RIGHT");
  /** The bottom right corner. */
  public static final Corners BOTTOM_RIGHT = new Corners(4, "BOTTOM_RIGHT");
  /** The bottom left corner. */
  public static final Corners BOTTOM_LEFT = new Corners(8, "BOTTOM_LEFT");
  /** Both top corners. */
  public static final Corners TOP = new Corners(3, "TOP");
  /** Both right corners. */
  public static final Corners RIGHT = new Corners(6, "RIGHT");
  /** Both bottom corners. */
  public static final Corners BOTTOM = new Corners(12, "BOTTOM");
  /** Both left corners. */
  public static final Corners LEFT = new Corners(9, "LEFT");
  /** All four corners. */
  public static final Corners ALL = new Corners(15, "ALL");

  /**
   * Lists every named set. fromOrdinal searches only this array, so a new named constant must be
   * added here too, or looking up its value returns an unnamed instance instead of the constant.
   */
  private static final Corners[] items = {NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT, TOP, RIGHT, BOTTOM, LEFT, ALL};

  private Corners(int value, String name) {
    super(value, name);
  }

  @Override
  protected final Corners[] getItems() {
    return items;
  }

  @Override
  protected final Corners fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the set with the given flag value.
   */
  public static Corners fromOrdinal(int ordinal) {
    for (Corners item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // A combination without a named constant, e.g. 5 (TOP_LEFT plus BOTTOM_RIGHT), gets a new
    // unnamed instance on each call, so compare such sets by value, not identity.
    return new Corners(ordinal, null);
  }

  /**
   * Gets the flag value of this set.
   */
  public int value() {
    return ordinal();
  }
}
