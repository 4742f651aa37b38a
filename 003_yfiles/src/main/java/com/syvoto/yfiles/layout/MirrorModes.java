package com.syvoto.yfiles.layout;

/**
 * The axes along which a layout is mirrored, given per layout orientation.
 * <p>
 * The values are bit flags; {@link #fromOrdinal(int)} also accepts combinations of them.
 */
public final class MirrorModes {
  /**
   * No mirroring.
   */
  public static final MirrorModes NONE = new MirrorModes(0, "NONE");

  /**
   * Mirror when the orientation is top to bottom.
   */
  public static final MirrorModes TOP_TO_BOTTOM = new MirrorModes(1, "TOP_TO_BOTTOM");

  /**
   * Mirror when the orientation is right to left.
   */
  public static final MirrorModes RIGHT_TO_LEFT = new MirrorModes(2, "RIGHT_TO_LEFT");

  /**
   * Mirror when the orientation is bottom to top.
   */
  public static final MirrorModes BOTTOM_TO_TOP = new MirrorModes(4, "BOTTOM_TO_TOP");

  /**
   * Mirror when the orientation is left to right.
   */
  public static final MirrorModes LEFT_TO_RIGHT = new MirrorModes(8, "LEFT_TO_RIGHT");

  /**
   * Only the single named flags are listed. A combination such as 3 is not here, so fromOrdinal
   * creates a new instance for it.
   */
  private static final MirrorModes[] values = {
      NONE,
      TOP_TO_BOTTOM,
      RIGHT_TO_LEFT,
      BOTTOM_TO_TOP,
      LEFT_TO_RIGHT
  };

  private final int value;

  private final String name;

  private MirrorModes(int value, String name) {
    this.value = value;
    this.name = name;
  }

  /**
   * Returns the integer value of this constant or combination.
   */
  public int value() {
    return value;
  }

  /**
   * Returns the named constant with the given value, or a new unnamed instance for a combination.
   */
  public static final MirrorModes fromOrdinal(int value) {
    for (MirrorModes item : values) {
      if (item.value == value) {
        return item;
      }
    }
    // Combinations are not cached, so compare with equals, never ==. Their name stays null and
    // toString prints the number, e.g. 5 for TOP_TO_BOTTOM combined with BOTTOM_TO_TOP.
    return new MirrorModes(value, null);
  }

  /**
   * Returns the combination of this and the other flags.
   */
  public MirrorModes or(MirrorModes other) {
    return fromOrdinal(value | other.value);
  }

  /**
   * Whether all bits of the other flags are set here.
   */
  public boolean hasFlag(MirrorModes other) {
    // NONE is contained in every value, because its mask is 0.
    return (value & other.value) == other.value;
  }

  @Override
  public boolean equals(Object o) {
    // Equality goes by value only, matching hashCode, so a new combination equals any other
    // instance with the same bits.
    return o instanceof MirrorModes && (((MirrorModes) o).value == value);
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return name != null ? name : String.valueOf(value);
  }
}
