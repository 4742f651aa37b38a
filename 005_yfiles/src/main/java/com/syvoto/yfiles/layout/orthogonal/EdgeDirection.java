package com.syvoto.yfiles.layout.orthogonal;

/**
 * The direction in which an orthogonal edge segment runs, as {@link Direction2} implements it.
 */
interface EdgeDirection {
  /**
   * The constants are Direction2 instances, so isSameAs compares them through Direction2.
   */
  EdgeDirection UP = Direction2.UP;
  EdgeDirection RIGHT = Direction2.RIGHT;
  EdgeDirection DOWN = Direction2.DOWN;
  EdgeDirection LEFT = Direction2.LEFT;

  /**
   * Returns the direction turned clockwise by 90 degrees.
   */
  EdgeDirection next();

  /**
   * Tells whether the given direction is this direction.
   */
  boolean isSameAs(EdgeDirection other);
}
