package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The kind of a handle, which decides how it is drawn: the type in the low byte, a variant in
 * bits 8 and 9, and in the high bits the sides towards which the handle is moved off its location
 * by the hit test radius.
 */
public final class HandleTypes extends FlagsEnum<HandleTypes> {
  /**
   * An ordinary handle.
   */
  public static final HandleTypes DEFAULT = new HandleTypes(0x0000, "DEFAULT");

  /**
   * A handle that moves something.
   */
  public static final HandleTypes MOVE = new HandleTypes(0x0001, "MOVE");

  /**
   * A handle that resizes something.
   */
  public static final HandleTypes RESIZE = new HandleTypes(0x0002, "RESIZE");

  /**
   * A handle that rotates something.
   */
  public static final HandleTypes ROTATE = new HandleTypes(0x0004, "ROTATE");

  /**
   * A handle that shears something.
   */
  public static final HandleTypes SHEAR = new HandleTypes(0x0008, "SHEAR");

  /**
   * A handle that warps something.
   */
  public static final HandleTypes WARP = new HandleTypes(0x0010, "WARP");

  /**
   * A handle that is not drawn.
   */
  public static final HandleTypes INVISIBLE = new HandleTypes(0x0020, "INVISIBLE");

  /**
   * The bits of the type.
   */
  public static final HandleTypes TYPE_MASK = new HandleTypes(0x00FF, "TYPE_MASK");

  /**
   * The first drawing variant.
   */
  public static final HandleTypes VARIANT1 = new HandleTypes(0x0000, "VARIANT1");

  /**
   * The second drawing variant.
   */
  public static final HandleTypes VARIANT2 = new HandleTypes(0x0100, "VARIANT2");

  /**
   * The third drawing variant.
   */
  public static final HandleTypes VARIANT3 = new HandleTypes(0x0200, "VARIANT3");

  /**
   * The fourth drawing variant.
   */
  public static final HandleTypes VARIANT4 = new HandleTypes(0x0300, "VARIANT4");

  /**
   * The bits of the variant.
   */
  public static final HandleTypes VARIANT_MASK = new HandleTypes(0x0300, "VARIANT_MASK");

  /**
   * The handle is moved up by the hit test radius.
   */
  public static final HandleTypes OFFSET_NORTH = new HandleTypes(0x1000, "OFFSET_NORTH");

  /**
   * The handle is moved right by the hit test radius.
   */
  public static final HandleTypes OFFSET_EAST = new HandleTypes(0x2000, "OFFSET_EAST");

  /**
   * The handle is moved down by the hit test radius.
   */
  public static final HandleTypes OFFSET_SOUTH = new HandleTypes(0x4000, "OFFSET_SOUTH");

  /**
   * The handle is moved left by the hit test radius.
   */
  public static final HandleTypes OFFSET_WEST = new HandleTypes(0x8000, "OFFSET_WEST");

  /**
   * The bits of the offset sides.
   */
  public static final HandleTypes OFFSET_MASK = new HandleTypes(0xF000, "OFFSET_MASK");

  /**
   * Order matters, because fromOrdinal returns the first match. DEFAULT and VARIANT1 are both 0,
   * so 0 yields DEFAULT. VARIANT4 and VARIANT_MASK are both 0x0300, so 0x0300 yields VARIANT4.
   */
  private static final HandleTypes[] items = {DEFAULT, MOVE, RESIZE, ROTATE, SHEAR, WARP, INVISIBLE, TYPE_MASK, VARIANT1, VARIANT2, VARIANT3, VARIANT4, VARIANT_MASK, OFFSET_NORTH, OFFSET_EAST, OFFSET_SOUTH, OFFSET_WEST, OFFSET_MASK};

  /**
   * Private, so only the constants above and fromOrdinal create instances.
   */
  private HandleTypes(int value, String name) {
    super(value, name);
  }

  @Override
  protected final HandleTypes[] getItems() {
    return items;
  }

  @Override
  protected final HandleTypes fromOrdinalImpl(int ordinal) {
    // Delegates to the static lookup, so named bit patterns come back as their shared constants.
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the constant with the given bit pattern; a combination without a name of its own yields a
   * new unnamed constant.
   */
  public static HandleTypes fromOrdinal(int ordinal) {
    // A linear scan over all eighteen constants, where the first one with an equal value wins.
    for (HandleTypes item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // A combination such as MOVE with OFFSET_NORTH (0x1001) has no name, so every call makes a new
    // unnamed instance. Two results for the same pattern need not be the same object.
    return new HandleTypes(ordinal, null);
  }

  /**
   * Gets the bit pattern of this constant.
   */
  public int value() {
    return ordinal();
  }
}
