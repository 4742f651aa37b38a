package com.syvoto.yfiles.layout.orthogonal;

/**
 * A main direction of an orthogonal drawing, as {@link Direction2} implements it.
 */
interface qe {
  /** Up. */
  qe b = Direction2.NORTH;
  /** Right. */
  qe d = Direction2.EAST;
  /** Down. */
  qe f = Direction2.SOUTH;
  /** Left. */
  qe i = Direction2.WEST;

  /**
   * Returns the direction written as the given shape symbol, or <code>null</code>.
   */
  static qe b(char symbol) {
    // Directions come from Direction2, so they pass the casts to Direction2 elsewhere. A character
    // that names no direction gives null.
    return Direction2.fromChar(symbol);
  }

  /**
   * Tells whether the direction runs up or down.
   */
  boolean d();

  /**
   * Tells whether the direction runs left or right.
   */
  boolean h();

  /**
   * Tells whether the direction is the same as the given one.
   */
  boolean d(qe other);

  /**
   * Returns the opposite direction.
   */
  qe f();

  /**
   * Returns the direction turned to the left.
   */
  qe g();

  /**
   * Returns the direction turned to the right.
   */
  qe i();
}
