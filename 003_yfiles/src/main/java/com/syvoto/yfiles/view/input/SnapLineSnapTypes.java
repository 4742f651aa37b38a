package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Flags that specify which extents a {@link SnapLine} snaps to.
 */
public final class SnapLineSnapTypes extends FlagsEnum<SnapLineSnapTypes> {
  /**
   * No snapping.
   */
  public static final SnapLineSnapTypes NONE;

  /**
   * Snaps to the top extent.
   */
  public static final SnapLineSnapTypes TOP;

  /**
   * Snaps to the bottom extent.
   */
  public static final SnapLineSnapTypes BOTTOM;

  /**
   * Snaps to the left extent.
   */
  public static final SnapLineSnapTypes LEFT;

  /**
   * Snaps to the right extent.
   */
  public static final SnapLineSnapTypes RIGHT;

  /**
   * Snaps to the center.
   */
  public static final SnapLineSnapTypes CENTER;

  /**
   * Combination of {@link #LEFT}, {@link #RIGHT} and {@link #CENTER}.
   */
  public static final SnapLineSnapTypes VERTICAL;

  /**
   * Combination of {@link #TOP}, {@link #BOTTOM} and {@link #CENTER}.
   */
  public static final SnapLineSnapTypes HORIZONTAL;

  /**
   * Combination of {@link #VERTICAL} and {@link #HORIZONTAL}.
   */
  public static final SnapLineSnapTypes ALL;

  /**
   * Returns the shared array of named constants in the order declared at line 121; NONE is the
   * first entry.
   */
  @Override
  protected final SnapLineSnapTypes[] getItems() {
    return items;
  }

  private SnapLineSnapTypes(int ordinal, String name) {
    super(ordinal, name);
  }

  @Override
  protected final SnapLineSnapTypes fromOrdinalImpl(int ordinal) {
    return SnapLineSnapTypes.fromOrdinal(ordinal);
  }

  public static final SnapLineSnapTypes fromOrdinal(int ordinal) {
    switch (ordinal) {
      case 0:
        return NONE;
      case 1:
        return TOP;
      case 2:
        return BOTTOM;
      case 4:
        return LEFT;
      case 8:
        return RIGHT;
      case 16:
        return CENTER;
      case 28:
        return VERTICAL;
      case 19:
        return HORIZONTAL;
      case 31:
        return ALL;
    }
    // Any other ordinal, such as 5 (TOP | LEFT), gets a fresh instance with no name on every call,
    // so it is never the same object as a named constant.
    return new SnapLineSnapTypes(ordinal, null);
  }

  public static final SnapLineSnapTypes fromName(final String name) {
    boolean breakAfterFirst = MultiplexingInputMode.isBreakFlag();
    for(SnapLineSnapTypes item : SnapLineSnapTypes.items) {
      // The match ignores case, so "center" finds CENTER.
      if (item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
      if (breakAfterFirst) {
        return null;
      }
    }
    return null;
  }

  /**
   * The value is the bit pattern, and combined flags are ORs of the single bits.
   */
  public int value() {
    return ordinal();
  }

  static {
    NONE = new SnapLineSnapTypes(0, "NONE");
    TOP = new SnapLineSnapTypes(1, "TOP");
    BOTTOM = new SnapLineSnapTypes(2, "BOTTOM");
    LEFT = new SnapLineSnapTypes(4, "LEFT");
    RIGHT = new SnapLineSnapTypes(8, "RIGHT");
    CENTER = new SnapLineSnapTypes(16, "CENTER");
    // LEFT | RIGHT | CENTER is 4 | 8 | 16 = 28, and TOP | BOTTOM | CENTER is 1 | 2 | 16 = 19.
    // These must agree with the cases in fromOrdinal.
    VERTICAL = new SnapLineSnapTypes(LEFT.value() | RIGHT.value() | CENTER.value(), "VERTICAL");
    HORIZONTAL = new SnapLineSnapTypes(TOP.value() | BOTTOM.value() | CENTER.value(), "HORIZONTAL");
    // 28 | 19 = 31, which is every single bit. This line must follow VERTICAL and HORIZONTAL
    // because it reads their values.
    ALL = new SnapLineSnapTypes(VERTICAL.value() | HORIZONTAL.value(), "ALL");
  }
  /**
   * This line sits after the static block, so the constants already exist when the array is built;
   * placed earlier, it would be filled with nulls.
   */
  private static final SnapLineSnapTypes[] items = new SnapLineSnapTypes[] { NONE, TOP, BOTTOM, LEFT, RIGHT, CENTER, VERTICAL, HORIZONTAL, ALL };
}
