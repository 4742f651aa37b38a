package com.syvoto.yfiles.layout;

/**
 * The kinds of items whose intersections are computed.
 * <p>
 * The values are bit flags; {@link #fromOrdinal(int)} also accepts combinations of them.
 */
public final class IntersectionItemTypes {
  /**
   * Nodes.
   */
  public static final IntersectionItemTypes NODE = new IntersectionItemTypes(1, "NODE");

  /**
   * Edges.
   */
  public static final IntersectionItemTypes EDGE = new IntersectionItemTypes(2, "EDGE");

  /**
   * Node labels.
   */
  public static final IntersectionItemTypes NODE_LABEL = new IntersectionItemTypes(4, "NODE_LABEL");

  /**
   * Edge labels.
   */
  public static final IntersectionItemTypes EDGE_LABEL = new IntersectionItemTypes(8, "EDGE_LABEL");

  /**
   * All kinds of items.
   */
  public static final IntersectionItemTypes ALL = new IntersectionItemTypes(15, "ALL");

  /**
   * Holds only the named constants. fromOrdinal searches it so that a known value returns the
   * shared instance.
   */
  private static final IntersectionItemTypes[] values = {
      NODE,
      EDGE,
      NODE_LABEL,
      EDGE_LABEL,
      ALL
  };

  private final int value;

  private final String name;

  private IntersectionItemTypes(int value, String name) {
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
  public static final IntersectionItemTypes fromOrdinal(int value) {
    for (IntersectionItemTypes item : values) {
      if (item.value == value) {
        return item;
      }
    }
    // Other values, such as 3 for NODE together with EDGE, get a new unnamed instance on every
    // call, so compare with equals, not ==.
    return new IntersectionItemTypes(value, null);
  }

  /**
   * Returns the combination of this and the other flags.
   */
  public IntersectionItemTypes or(IntersectionItemTypes other) {
    // For example, NODE or EDGE gives 3, an unnamed instance. Combining all four single kinds
    // gives 15, which returns the ALL constant.
    return fromOrdinal(value | other.value);
  }

  /**
   * Whether all bits of the other flags are set here.
   */
  public boolean hasFlag(IntersectionItemTypes other) {
    // ALL has the NODE flag, but NODE does not have the ALL flag, because only bit 1 is set in it.
    return (value & other.value) == other.value;
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hash rest on the value alone, so an unnamed instance equals the named constant
    // with the same value.
    return o instanceof IntersectionItemTypes && (((IntersectionItemTypes) o).value == value);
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
