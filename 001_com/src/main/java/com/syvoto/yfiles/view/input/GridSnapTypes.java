package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * To which parts of the grid items snap.
 */
public final class GridSnapTypes extends FlagsEnum<GridSnapTypes> {
  /** Items do not snap to the grid. */
  public static final GridSnapTypes NONE = new GridSnapTypes(0, "NONE");

  /** Items snap to the horizontal grid lines. */
  public static final GridSnapTypes HORIZONTAL_LINES = new GridSnapTypes(1, "HORIZONTAL_LINES");

  /** Items snap to the vertical grid lines. */
  public static final GridSnapTypes VERTICAL_LINES = new GridSnapTypes(2, "VERTICAL_LINES");

  /** Items snap to the horizontal and the vertical grid lines. */
  public static final GridSnapTypes LINES = new GridSnapTypes(1 | 2, "LINES");

  /** Items snap to the grid points. */
  public static final GridSnapTypes GRID_POINTS = new GridSnapTypes(4, "GRID_POINTS");

  /**
   * Only the named constants are listed here. Any combination of bits other than LINES has no
   * entry.
   */
  private static final GridSnapTypes[] items = {NONE, HORIZONTAL_LINES, VERTICAL_LINES, LINES, GRID_POINTS};

  private GridSnapTypes(int value, String name) {
    super(value, name);
  }

  @Override
  protected final GridSnapTypes[] getItems() {
    return items;
  }

  @Override
  protected final GridSnapTypes fromOrdinalImpl(int ordinal) {
    // A lookup of 3 returns LINES, because 1 | 2 equals its value.
    for (GridSnapTypes item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // An unnamed pattern such as 5 (HORIZONTAL_LINES | GRID_POINTS) yields a new instance on every
    // call, so it is never identical to any constant.
    return new GridSnapTypes(ordinal, null);
  }
}
