package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

import javax.annotation.Nonnull;

/**
 * Which sides or the center of an item a snap line belongs to.
 */
public final class iA extends FlagsEnum<iA> {
  /** No side. */
  public static final iA ī = new iA(0, "NONE");

  /** The top side. */
  public static final iA Ħ = new iA(1, "TOP");

  /** The bottom side. */
  public static final iA Ĭ = new iA(2, "BOTTOM");

  /** The left side. */
  public static final iA Ĥ = new iA(4, "LEFT");

  /** The right side. */
  public static final iA ĩ = new iA(8, "RIGHT");

  /** The center. */
  public static final iA ĭ = new iA(16, "CENTER");

  /** The flags of horizontal lines: top, bottom and center. */
  public static final iA ĥ = new iA(1 | 2 | 16, "HORIZONTAL");

  /**
   * fromOrdinalImpl searches these values. ĥ is a combination and is found only by its exact value
   * 19 (1 | 2 | 16).
   */
  private static final iA[] items = {ī, Ħ, Ĭ, Ĥ, ĩ, ĭ, ĥ};

  private iA(int value, String name) {
    super(value, name);
  }

  @Override
  protected final iA[] getItems() {
    return items;
  }

  @Override
  protected final iA fromOrdinalImpl(int ordinal) {
    for (iA item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // Any other combination, such as 4 | 8 = 12 for left and right, gets a new unnamed value
    // instead of an error.
    return new iA(ordinal, null);
  }

  /**
   * Gets the value with the given flags.
   */
  @Nonnull
  public static iA fromOrdinal(int ordinal) {
    // ī only serves to reach the instance method. The result does not depend on it.
    return ī.fromOrdinalImpl(ordinal);
  }

  /**
   * Combines the flags of this value and <code>other</code>.
   */
  public iA ć(iA other) {
    return or(other);
  }

  /**
   * Keeps the flags of this value that <code>other</code> has too.
   */
  public iA Ą(iA other) {
    return and(other);
  }
}
