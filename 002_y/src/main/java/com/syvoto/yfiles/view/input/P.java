package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The kind of a handle ({@link eB#ڇ()}): the low byte tells the kind (move, resize, ...), bits 8
 * and 9 the drawing variant, and the high bits the sides the handle is drawn offset to.
 */
public final class P extends FlagsEnum<P> {
  /** A plain handle. */
  public static final P Ĕ = new P(0x0000, "DEFAULT");

  /** A handle that moves an item. */
  public static final P ĕ = new P(0x0001, "MOVE");

  /** A handle that resizes an item. */
  public static final P Ď = new P(0x0002, "RESIZE");

  /** A handle that rotates an item. */
  public static final P Č = new P(0x0004, "ROTATE");

  /** A handle that shears an item. */
  public static final P ď = new P(0x0008, "SHEAR");

  /** A handle that warps an item. */
  public static final P Ć = new P(0x0010, "WARP");

  /** A handle that is not drawn. */
  public static final P č = new P(0x0020, "INVISIBLE");

  /** The bits of the handle kind. */
  public static final P ĉ = new P(0x00FF, "TYPE_MASK");

  /** The first drawing variant. */
  public static final P ć = new P(0x0000, "VARIANT1");

  /** The second drawing variant. */
  public static final P ą = new P(0x0100, "VARIANT2");

  /** The third drawing variant. */
  public static final P Ą = new P(0x0200, "VARIANT3");

  /** The fourth drawing variant. */
  public static final P ă = new P(0x0300, "VARIANT4");

  /** The bits of the drawing variant. */
  public static final P ē = new P(0x0300, "VARIANT_MASK");

  /** The handle is drawn offset to the north. */
  public static final P Đ = new P(0x1000, "OFFSET_NORTH");

  /** The handle is drawn offset to the east. */
  public static final P Ċ = new P(0x2000, "OFFSET_EAST");

  /** The handle is drawn offset to the south. */
  public static final P ċ = new P(0x4000, "OFFSET_SOUTH");

  /** The handle is drawn offset to the west. */
  public static final P Ĉ = new P(0x8000, "OFFSET_WEST");

  /** The bits of the offset sides. */
  public static final P Ē = new P(0xF000, "OFFSET_MASK");

  /**
   * fromOrdinalImpl searches this array in order, so where values share bits the earlier entry
   * wins: 0x0000 gives DEFAULT before VARIANT1, and 0x0300 gives VARIANT4 before VARIANT_MASK.
   */
  private static final P[] items = {Ĕ, ĕ, Ď, Č, ď, Ć, č, ĉ, ć, ą, Ą, ă, ē, Đ, Ċ, ċ, Ĉ, Ē};

  private P(int value, String name) {
    super(value, name);
  }

  @Override
  protected final P[] getItems() {
    return items;
  }

  @Override
  protected final P fromOrdinalImpl(int ordinal) {
    for (P item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // Combinations that match no named value, such as MOVE with OFFSET_NORTH (0x1001), get a new
    // unnamed instance on every call.
    return new P(ordinal, null);
  }

  /**
   * Combines the bits of this value and <code>other</code>.
   */
  public P ć(P other) {
    return or(other);
  }

  /**
   * Keeps the bits of this value that <code>other</code> has too.
   */
  public P Ą(P other) {
    // Masking with TYPE_MASK keeps only the handle kind: 0x2102 becomes 0x0002, which is RESIZE.
    return and(other);
  }

  /**
   * Gets the bits of this value.
   */
  public int ą() {
    return ordinal();
  }
}
