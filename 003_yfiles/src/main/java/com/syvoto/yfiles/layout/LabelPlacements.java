package com.syvoto.yfiles.layout;

/**
 * Preferred placements of edge labels: along the edge (source, center, target) and beside it (left, on, right).
 * <p>
 * The values are bit flags; {@link #fromOrdinal(int)} also accepts combinations of them.
 */
public final class LabelPlacements {
  /**
   * Near the source end.
   */
  public static final LabelPlacements AT_SOURCE = new LabelPlacements(1, "AT_SOURCE");

  /**
   * Near the target end.
   */
  public static final LabelPlacements AT_TARGET = new LabelPlacements(2, "AT_TARGET");

  /**
   * At the middle of the edge.
   */
  public static final LabelPlacements AT_CENTER = new LabelPlacements(4, "AT_CENTER");

  /**
   * Anywhere along the edge.
   */
  public static final LabelPlacements ANYWHERE = new LabelPlacements(7, "ANYWHERE");

  /**
   * Left of the edge.
   */
  public static final LabelPlacements LEFT_OF_EDGE = new LabelPlacements(8, "LEFT_OF_EDGE");

  /**
   * On the edge.
   */
  public static final LabelPlacements ON_EDGE = new LabelPlacements(16, "ON_EDGE");

  /**
   * Right of the edge.
   */
  public static final LabelPlacements RIGHT_OF_EDGE = new LabelPlacements(32, "RIGHT_OF_EDGE");

  /**
   * Holds only the named constants. fromOrdinal searches it so that a known value returns the
   * shared instance.
   */
  private static final LabelPlacements[] values = {
      AT_SOURCE,
      AT_TARGET,
      AT_CENTER,
      ANYWHERE,
      LEFT_OF_EDGE,
      ON_EDGE,
      RIGHT_OF_EDGE
  };

  private final int value;

  private final String name;

  private LabelPlacements(int value, String name) {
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
  public static final LabelPlacements fromOrdinal(int value) {
    for (LabelPlacements item : values) {
      if (item.value == value) {
        return item;
      }
    }
    // Combinations such as 9 (AT_SOURCE with LEFT_OF_EDGE) get a new unnamed instance on every
    // call, so compare with equals, not ==.
    return new LabelPlacements(value, null);
  }

  /**
   * Returns the combination of this and the other flags.
   */
  public LabelPlacements or(LabelPlacements other) {
    // For example, AT_SOURCE or AT_TARGET or AT_CENTER gives 7, which returns the shared ANYWHERE
    // constant.
    return fromOrdinal(value | other.value);
  }

  /**
   * Whether all bits of the other flags are set here.
   */
  public boolean hasFlag(LabelPlacements other) {
    // ANYWHERE has the AT_CENTER flag, but AT_CENTER does not have the ANYWHERE flag, since 4
    // lacks bits 1 and 2.
    return (value & other.value) == other.value;
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hash rest on the value alone, so an unnamed instance equals the named constant
    // with the same value.
    return o instanceof LabelPlacements && (((LabelPlacements) o).value == value);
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
