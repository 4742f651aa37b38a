package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The parts of a table stripe that a hit test can find.
 */
public final class StripeSubregionTypes extends FlagsEnum<StripeSubregionTypes> {
  /** No part. */
  public static final StripeSubregionTypes NONE = new StripeSubregionTypes(0, "NONE");

  /** The body of the stripe. */
  public static final StripeSubregionTypes STRIPE = new StripeSubregionTypes(1, "STRIPE");

  /** The border at the start of the stripe: top of a row, left of a column. */
  public static final StripeSubregionTypes NEAR_BORDER = new StripeSubregionTypes(2, "NEAR_BORDER");

  /** The border at the end of the stripe: bottom of a row, right of a column. */
  public static final StripeSubregionTypes FAR_BORDER = new StripeSubregionTypes(4, "FAR_BORDER");

  /** The header of the stripe. */
  public static final StripeSubregionTypes HEADER = new StripeSubregionTypes(8, "HEADER");

  /**
   * The named values are distinct bits (1, 2, 4, 8) with NONE as 0, so they combine as flags.
   */
  private static final StripeSubregionTypes[] items = {NONE, STRIPE, NEAR_BORDER, FAR_BORDER, HEADER};

  private StripeSubregionTypes(int value, String name) {
    super(value, name);
  }

  @Override
  protected final StripeSubregionTypes[] getItems() {
    return items;
  }

  @Override
  protected final StripeSubregionTypes fromOrdinalImpl(int ordinal) {
    for (StripeSubregionTypes item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // A value matching no named constant, such as 3 for STRIPE and NEAR_BORDER together, gets a
    // new unnamed instance on every call, so it is never == to a named constant.
    return new StripeSubregionTypes(ordinal, null);
  }
}
