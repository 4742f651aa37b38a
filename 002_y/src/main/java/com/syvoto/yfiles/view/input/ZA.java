package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The parts of a table stripe that a hit test can find.
 */
public final class ZA extends FlagsEnum<ZA> {
  /** No part. */
  public static final ZA ě = new ZA(0, "NONE");

  /** The body of the stripe. */
  public static final ZA ĝ = new ZA(1, "STRIPE");

  /** The border at the start of the stripe: top of a row, left of a column. */
  public static final ZA Ė = new ZA(2, "NEAR_BORDER");

  /** The border at the end of the stripe: bottom of a row, right of a column. */
  public static final ZA Ĝ = new ZA(4, "FAR_BORDER");

  /** The header of the stripe. */
  public static final ZA ė = new ZA(8, "HEADER");

  /**
   * These are the named values; fromOrdinalImpl returns these same instances for their values.
   */
  private static final ZA[] items = {ě, ĝ, Ė, Ĝ, ė};

  private ZA(int value, String name) {
    super(value, name);
  }

  @Override
  protected final ZA[] getItems() {
    return items;
  }

  @Override
  protected final ZA fromOrdinalImpl(int ordinal) {
    for (ZA item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // Any other bit combination, e.g. 6 for both borders, gets a new unnamed instance each time.
    return new ZA(ordinal, null);
  }

  /**
   * Keeps the parts of this value that <code>other</code> has too.
   */
  public ZA Ą(ZA other) {
    return and(other);
  }
}
