package com.syvoto.yfiles.layout.orthogonal;

/**
 * A set of flags that describe an edge of an orthogonal drawing: the direction in which it runs
 * and whether it is the first or the second edge of its pair of mutually reverse edges.
 */
public final class EdgeFlags {
  /**
   * The flags are powers of two and combine by OR: bits 1 to 8 are directions, and 16 and 32 are
   * the sides.
   */
  public static final EdgeFlags HORIZONTAL_FORWARD = new EdgeFlags(1);
  public static final EdgeFlags HORIZONTAL_BACKWARD = new EdgeFlags(2);
  public static final EdgeFlags VERTICAL_FORWARD = new EdgeFlags(4);
  public static final EdgeFlags VERTICAL_BACKWARD = new EdgeFlags(8);
  public static final EdgeFlags FIRST_SIDE = new EdgeFlags(16);
  public static final EdgeFlags SECOND_SIDE = new EdgeFlags(32);

  private final int bits;

  private EdgeFlags(int bits) {
    this.bits = bits;
  }

  /**
   * Returns the flag of the direction: right and down count as forward, left and up as
   * backward; <code>null</code> for no or a combined direction.
   */
  static EdgeFlags ofDirection(Direction2 direction) {
    if (direction == null) {
      return null;
    }
    if (direction.isSame(Direction2.EAST)) {
      return HORIZONTAL_FORWARD;
    }
    if (direction.isSame(Direction2.WEST)) {
      return HORIZONTAL_BACKWARD;
    }
    if (direction.isSame(Direction2.SOUTH)) {
      return VERTICAL_FORWARD;
    }
    if (direction.isSame(Direction2.NORTH)) {
      return VERTICAL_BACKWARD;
    }
    return null;
  }

  /**
   * Returns the set with the flags of both sets.
   */
  EdgeFlags with(EdgeFlags other) {
    // A null argument returns this set unchanged.
    return other == null ? this : new EdgeFlags(bits | other.bits);
  }

  /**
   * Tells whether all flags of the given set are in this set.
   */
  public boolean contains(EdgeFlags flags) {
    return flags != null && (bits & flags.bits) == flags.bits;
  }

  /**
   * Same as {@link #contains(EdgeFlags)}.
   */
  public boolean has(EdgeFlags flags) {
    return contains(flags);
  }

  /**
   * Returns the direction flag a quarter turn clockwise from the direction flag of this set
   * (right, down, left, up, then right again); <code>null</code> for a set without exactly one
   * direction flag.
   */
  public EdgeFlags next() {
    EdgeFlags[] clockwise = {HORIZONTAL_FORWARD, VERTICAL_FORWARD, HORIZONTAL_BACKWARD, VERTICAL_BACKWARD};
    for (int i = 0; i < clockwise.length; i++) {
      // The mask 15 ignores the side flags. For example, FIRST_SIDE with HORIZONTAL_FORWARD gives
      // VERTICAL_FORWARD, with no side flag.
      if ((bits & 15) == clockwise[i].bits) {
        return clockwise[(i + 1) % clockwise.length];
      }
    }
    return null;
  }

  /**
   * Returns the flags of the reverse edge: the opposite direction, and the other side of the pair.
   */
  public EdgeFlags inverse() {
    int result = 0;
    // Each pair of bits is swapped. For example, HORIZONTAL_FORWARD with FIRST_SIDE (17) gives
    // HORIZONTAL_BACKWARD with SECOND_SIDE (34). If both bits of a pair are set, both stay set.
    int[][] swaps = {{1, 2}, {4, 8}, {16, 32}};
    for (int i = 0; i < swaps.length; i++) {
      if ((bits & swaps[i][0]) != 0) {
        result |= swaps[i][1];
      }
      if ((bits & swaps[i][1]) != 0) {
        result |= swaps[i][0];
      }
    }
    // A single flag is returned as its constant; other results are new sets, compared by bits.
    EdgeFlags[] singles = {HORIZONTAL_FORWARD, HORIZONTAL_BACKWARD, VERTICAL_FORWARD, VERTICAL_BACKWARD,
        FIRST_SIDE, SECOND_SIDE};
    for (int i = 0; i < singles.length; i++) {
      if (singles[i].bits == result) {
        return singles[i];
      }
    }
    return new EdgeFlags(result);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof EdgeFlags && ((EdgeFlags) obj).bits == bits;
  }

  @Override
  public int hashCode() {
    return bits;
  }
}
