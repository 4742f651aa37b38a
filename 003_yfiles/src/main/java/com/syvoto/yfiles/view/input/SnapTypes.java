/*
 * Holds the bit flags that record which axes a snap has fixed: X is 1, Y is 2, both is their OR 3,
 * and none is 0. fromOrdinal maps an int back to a shared constant, and fromName finds a constant
 * by its text.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Enumeration that specifies which axis of a {@link SnapResult} has been snapped.
 */
public final class SnapTypes extends FlagsEnum<SnapTypes> {
  /**
   * Only the X axis is snapped.
   */
  public static final SnapTypes SNAPPED_X;

  /**
   * Only the Y axis is snapped.
   */
  public static final SnapTypes SNAPPED_Y;

  /**
   * Both axes are snapped.
   */
  public static final SnapTypes SNAPPED_XY;

  /**
   * Neither axis is snapped.
   */
  public static final SnapTypes NOT_SNAPPED;

  @Override
  protected final SnapTypes[] getItems() {
    return items;
  }

  private SnapTypes(int ordinal, String name) {
    super(ordinal, name);
  }

  @Override
  protected final SnapTypes fromOrdinalImpl(int ordinal) {
    return SnapTypes.fromOrdinal(ordinal);
  }

  /**
   * Values 0 to 3 return the shared constants. Any other value, such as 4, yields a new unnamed
   * instance instead of an error.
   */
  public static final SnapTypes fromOrdinal(int ordinal) {
    switch (ordinal) {
      case 1:
        return SNAPPED_X;
      case 2:
        return SNAPPED_Y;
      case 0:
        return NOT_SNAPPED;
      case 3:
        return SNAPPED_XY;
    }
    return new SnapTypes(ordinal, null);
  }

  /**
   * Compares the toString of each listed constant case-insensitively. Returns null when none
   * matches.
   */
  public static final SnapTypes fromName(final String name) {
    for(SnapTypes item : SnapTypes.items) {
      if (item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
    }
    return null;
  }

  public int value() {
    return ordinal();
  }

  static {
    SNAPPED_X = new SnapTypes(1, "SNAPPED_X");
    SNAPPED_Y = new SnapTypes(2, "SNAPPED_Y");
    // SNAPPED_X and SNAPPED_Y must already be assigned here, so that 1 | 2 gives 3.
    SNAPPED_XY = new SnapTypes(SNAPPED_X.value() | SNAPPED_Y.value(), "SNAPPED_XY");
    NOT_SNAPPED = new SnapTypes(0, "NOT_SNAPPED");
  }
  /**
   * Static initializers run in source order, so this array is built after the static block has set
   * every constant. Declared above that block, it would hold nulls.
   */
  private static final SnapTypes[] items = new SnapTypes[] { SNAPPED_X, SNAPPED_Y, SNAPPED_XY, NOT_SNAPPED };
}
