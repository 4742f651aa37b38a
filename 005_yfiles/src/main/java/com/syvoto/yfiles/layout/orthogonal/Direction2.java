package com.syvoto.yfiles.layout.orthogonal;

/**
 * A direction in an orthogonal drawing: one of the four main directions, or a combination of them
 * (such as {@link #HORIZONTAL}). The main directions are numbered clockwise from
 * {@link #NORTH} (0) to {@link #WEST} (3); in a shape string they are written as
 * <code>^</code>, <code>&gt;</code>, <code>_</code> and <code>&lt;</code>.
 */
public final class Direction2 implements qe, OrthogonalDirection, EdgeDirection {
  private static final char[] SYMBOLS = {'^', '>', '_', '<'};

  /**
   * Each main direction has one bit, so a combined direction is the union of its bits; VERTICAL is
   * 1 | 4.
   */
  public static final Direction2 NORTH = new Direction2(1);
  public static final Direction2 EAST = new Direction2(2);
  public static final Direction2 SOUTH = new Direction2(4);
  public static final Direction2 WEST = new Direction2(8);

  public static final Direction2 UP = NORTH;
  public static final Direction2 RIGHT = EAST;
  public static final Direction2 DOWN = SOUTH;
  public static final Direction2 LEFT = WEST;

  public static final Direction2 VERTICAL = new Direction2(1 | 4);
  public static final Direction2 HORIZONTAL = new Direction2(2 | 8);

  /** Same as {@link #EAST}. */
  public static final Direction2 d = EAST;
  /** Same as {@link #SOUTH}. */
  public static final Direction2 f = SOUTH;

  private static final Direction2[] MAIN = {NORTH, EAST, SOUTH, WEST};

  private final int bits;

  private Direction2(int bits) {
    this.bits = bits;
  }

  /**
   * Returns the main direction with the given clockwise index; indices are taken modulo 4.
   */
  public static Direction2 fromIndex(int index) {
    // The double modulo handles negative indices, since Java keeps the sign in %. For example, -1
    // % 4 = -1, and (-1 + 4) % 4 = 3 gives WEST.
    return MAIN[((index % 4) + 4) % 4];
  }

  /**
   * Returns the main direction written as the given shape symbol, or <code>null</code>.
   */
  public static Direction2 fromChar(char symbol) {
    for (int i = 0; i < SYMBOLS.length; i++) {
      if (SYMBOLS[i] == symbol) {
        return MAIN[i];
      }
    }
    return null;
  }

  /**
   * Returns the clockwise index of a main direction, or -1 for a combined direction.
   */
  public int index() {
    // The comparison is on bits, so a combined direction matches no main direction.
    for (int i = 0; i < MAIN.length; i++) {
      if (MAIN[i].bits == bits) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the direction turned clockwise by <code>quarterTurns</code> times 90 degrees.
   */
  public Direction2 rotate(int quarterTurns) {
    int result = 0;
    for (int i = 0; i < 4; i++) {
      if ((bits & MAIN[i].bits) != 0) {
        // Every set bit is rotated on its own. For example, VERTICAL.rotate(1) gives 2 | 8, which
        // is HORIZONTAL.
        result |= fromIndex(i + quarterTurns).bits;
      }
    }
    return valueOf(result);
  }

  private static Direction2 valueOf(int bits) {
    // The known constants are reused where the bits match; any other combination gets a new
    // instance, which equals compares by bits.
    for (Direction2 d : new Direction2[]{NORTH, EAST, SOUTH, WEST, VERTICAL, HORIZONTAL}) {
      if (d.bits == bits) {
        return d;
      }
    }
    return new Direction2(bits);
  }

  public Direction2 opposite() {
    return rotate(2);
  }

  public Direction2 turnRight() {
    return rotate(1);
  }

  public Direction2 turnLeft() {
    return rotate(3);
  }

  /**
   * Same as {@link #turnRight()}.
   */
  @Override
  public Direction2 next() {
    return turnRight();
  }

  /**
   * Same as {@link #turnRight()}.
   */
  public Direction2 turned() {
    return turnRight();
  }

  /**
   * Same as {@link #turnLeft()}.
   */
  @Override
  public Direction2 g() {
    return turnLeft();
  }

  /**
   * Same as {@link #turnRight()}.
   */
  @Override
  public Direction2 i() {
    return turnRight();
  }

  /**
   * Same as {@link #opposite()}.
   */
  @Override
  public Direction2 f() {
    return opposite();
  }

  /**
   * Tells whether the direction runs up or down.
   */
  @Override
  public boolean d() {
    // This is also true for a combined direction that has a vertical part.
    return (bits & VERTICAL.bits) != 0;
  }

  /**
   * Tells whether the direction runs left or right.
   */
  @Override
  public boolean h() {
    return (bits & HORIZONTAL.bits) != 0;
  }

  /**
   * Same as {@link #h()}.
   */
  public boolean isHorizontal() {
    return h();
  }

  /**
   * Returns the index of this direction counted clockwise from {@link #WEST}; the corners of a
   * node face are filed under the index of the side that starts at them. A node face lies to the
   * right of its edges, so it runs clockwise: the
   * corner at the start of its side going north (1) is its lower left one, west of the lower right
   * one (0) and below the upper left one (2).
   */
  public int b() {
    // NORTH (index 0) gives 1, and WEST (index 3) gives 0. A combined direction has index -1 and
    // so also gives 0.
    return (index() + 1) % 4;
  }

  /**
   * Tells whether this direction contains all of the given one.
   */
  public boolean includes(Direction2 other) {
    return other != null && (bits & other.bits) == other.bits;
  }

  public boolean isSame(Direction2 other) {
    return other != null && other.bits == bits;
  }

  public boolean sameAs(Direction2 other) {
    return isSame(other);
  }

  /**
   * Same as {@link #isSame(Direction2)}.
   */
  @Override
  public boolean isSameAs(EdgeDirection other) {
    return other instanceof Direction2 && isSame((Direction2) other);
  }

  /**
   * Same as {@link #isSame(Direction2)}.
   */
  @Override
  public boolean matches(OrthogonalDirection other) {
    return other instanceof Direction2 && isSame((Direction2) other);
  }

  /**
   * Same as {@link #isSame(Direction2)}.
   */
  @Override
  public boolean d(qe other) {
    return other instanceof Direction2 && isSame((Direction2) other);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Direction2 && ((Direction2) obj).bits == bits;
  }

  @Override
  public int hashCode() {
    return bits;
  }

  /**
   * Returns the shape symbol of a main direction; a combined direction lists the symbols of its
   * parts.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 4; i++) {
      if ((bits & MAIN[i].bits) != 0) {
        sb.append(SYMBOLS[i]);
      }
    }
    return sb.toString();
  }
}
