package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The obfuscated form of {@link GridSnapTypes}: to which parts of the grid items snap.
 */
public final class yA extends FlagsEnum<yA> {
  /** Items do not snap to the grid. */
  public static final yA ĵ = new yA(0, "NONE");

  /** Items snap to the horizontal grid lines. */
  public static final yA ĳ = new yA(1, "HORIZONTAL_LINES");

  /** Items snap to the vertical grid lines. */
  public static final yA Ĵ = new yA(2, "VERTICAL_LINES");

  /** Items snap to the grid points. */
  public static final yA Ĳ = new yA(4, "GRID_POINTS");

  /**
   * fromOrdinalImpl returns these shared instances for their ordinals.
   */
  private static final yA[] items = {ĵ, ĳ, Ĵ, Ĳ};

  private yA(int value, String name) {
    super(value, name);
  }

  @Override
  protected final yA[] getItems() {
    return items;
  }

  @Override
  protected final yA fromOrdinalImpl(int ordinal) {
    for (yA item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // An ordinal that matches no single flag, such as 3 for 1 | 2, gets a new value without a
    // name.
    return new yA(ordinal, null);
  }

  /**
   * Keeps the flags of this value that <code>other</code> has too.
   */
  public yA Ą(yA other) {
    return and(other);
  }
}
