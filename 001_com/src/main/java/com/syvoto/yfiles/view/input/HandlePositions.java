package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Positions of handles at the border of a rectangle, as flags that can be combined.
 */
public final class HandlePositions extends FlagsEnum<HandlePositions> {
  /**
   * No position.
   */
  public static final HandlePositions NONE = new HandlePositions(0, "NONE");

  /**
   * The top left corner.
   */
  public static final HandlePositions NORTH_WEST = new HandlePositions(1, "NORTH_WEST");

  /**
   * The middle of the top side.
   */
  public static final HandlePositions NORTH = new HandlePositions(2, "NORTH");

  /**
   * The top right corner.
   */
  public static final HandlePositions NORTH_EAST = new HandlePositions(4, "NORTH_EAST");

  /**
   * The middle of the left side.
   */
  public static final HandlePositions WEST = new HandlePositions(8, "WEST");

  /**
   * The center.
   */
  public static final HandlePositions CENTER = new HandlePositions(16, "CENTER");

  /**
   * The middle of the right side.
   */
  public static final HandlePositions EAST = new HandlePositions(32, "EAST");

  /**
   * The bottom left corner.
   */
  public static final HandlePositions SOUTH_WEST = new HandlePositions(64, "SOUTH_WEST");

  /**
   * The middle of the bottom side.
   */
  public static final HandlePositions SOUTH = new HandlePositions(128, "SOUTH");

  /**
   * The bottom right corner.
   */
  public static final HandlePositions SOUTH_EAST = new HandlePositions(256, "SOUTH_EAST");

  /**
   * The same as {@link #NORTH_WEST}.
   */
  public static final HandlePositions NW = NORTH_WEST;

  /**
   * The same as {@link #NORTH}.
   */
  public static final HandlePositions N = NORTH;

  /**
   * The same as {@link #NORTH_EAST}.
   */
  public static final HandlePositions NE = NORTH_EAST;

  /**
   * The same as {@link #WEST}.
   */
  public static final HandlePositions W = WEST;

  /**
   * The same as {@link #EAST}.
   */
  public static final HandlePositions E = EAST;

  /**
   * The same as {@link #SOUTH_WEST}.
   */
  public static final HandlePositions SW = SOUTH_WEST;

  /**
   * The same as {@link #SOUTH}.
   */
  public static final HandlePositions S = SOUTH;

  /**
   * The same as {@link #SOUTH_EAST}.
   */
  public static final HandlePositions SE = SOUTH_EAST;

  /**
   * Each position has its own bit, so positions can be combined; the three top positions together
   * give 7. The short aliases are the same objects as the long names, so they are not listed
   * again.
   */
  private static final HandlePositions[] items = {NONE, NORTH_WEST, NORTH, NORTH_EAST, WEST, CENTER, EAST, SOUTH_WEST, SOUTH, SOUTH_EAST};

  private HandlePositions(int value, String name) {
    super(value, name);
  }

  @Override
  protected final HandlePositions[] getItems() {
    return items;
  }

  @Override
  protected final HandlePositions fromOrdinalImpl(int ordinal) {
    // This delegates to the public lookup, so both routes return the same instance for a named
    // pattern.
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the constant with the given bit pattern; a combination without a name of its own yields a
   * new unnamed constant.
   */
  public static HandlePositions fromOrdinal(int ordinal) {
    for (HandlePositions item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // A combination such as 7 yields a new object on every call, so two lookups of it are equal
    // only by value, never by identity.
    return new HandlePositions(ordinal, null);
  }

  /**
   * Gets the bit pattern of this constant.
   */
  public int value() {
    return ordinal();
  }

  /**
   * Gets the bit pattern of this constant; the same as {@link #value()}.
   */
  public int č() {
    // č() is the same as value() under another name.
    return value();
  }
}
