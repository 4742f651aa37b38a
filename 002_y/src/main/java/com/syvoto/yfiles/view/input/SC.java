package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * Helpers for handles at the positions ({@link HandlePositions}) around an item.
 */
public final class SC {
  private SC() {
  }

  /**
   * Gets the handle type <code>type</code> with the offsets that move a handle at
   * <code>position</code> outward: a handle on the north side of the item is offset to the north,
   * one at the south-east corner to the south and east, and so on.
   */
  @Nonnull
  public static P ā(@Nonnull HandlePositions position, @Nonnull P type) {
    int bits = position.value();
    P result = type;
    // The four tests are independent, so a corner gets two offsets: SOUTH_EAST passes the east and
    // the south test and adds 0x2000 | 0x4000 = 0x6000.
    if ((bits & (HandlePositions.NORTH_WEST.value() | HandlePositions.NORTH.value() | HandlePositions.NORTH_EAST.value())) != 0) {
      result = result.or(P.Đ);
    }
    if ((bits & (HandlePositions.NORTH_EAST.value() | HandlePositions.EAST.value() | HandlePositions.SOUTH_EAST.value())) != 0) {
      result = result.or(P.Ċ);
    }
    if ((bits & (HandlePositions.SOUTH_WEST.value() | HandlePositions.SOUTH.value() | HandlePositions.SOUTH_EAST.value())) != 0) {
      result = result.or(P.ċ);
    }
    if ((bits & (HandlePositions.NORTH_WEST.value() | HandlePositions.WEST.value() | HandlePositions.SOUTH_WEST.value())) != 0) {
      result = result.or(P.Ĉ);
    }
    // Bits already in type are kept, because the offsets are only or-ed in.
    return result;
  }
}
