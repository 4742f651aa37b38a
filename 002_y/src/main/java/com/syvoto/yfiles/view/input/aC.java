package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The obfuscated form of {@link SnapTypes}: which coordinates of a moved or resized item a snap
 * result fixes.
 */
public final class aC extends FlagsEnum<aC> {
  /** No coordinate is snapped. */
  public static final aC ĸ = new aC(0, "NOT_SNAPPED");

  /** The x coordinate is snapped. */
  public static final aC Ķ = new aC(1, "SNAPPED_X");

  /** The y coordinate is snapped. */
  public static final aC ĺ = new aC(2, "SNAPPED_Y");

  /** Both coordinates are snapped. */
  public static final aC Ĺ = new aC(3, "SNAPPED_XY");

  /**
   * Ĺ is 3, the bits of Ķ (1) and ĺ (2) together, so it is a named combination rather than a flag
   * of its own.
   */
  private static final aC[] items = {ĸ, Ķ, ĺ, Ĺ};

  private aC(int value, String name) {
    super(value, name);
  }

  @Override
  protected final aC[] getItems() {
    return items;
  }

  @Override
  protected final aC fromOrdinalImpl(int ordinal) {
    for (aC item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // Only 0 to 3 are named; any other value gets a new unnamed instance.
    return new aC(ordinal, null);
  }
}
