package com.syvoto.yfiles.layout.orthogonal;

/**
 * A main direction of an orthogonal drawing, as {@link Direction2} implements it.
 */
interface OrthogonalDirection {
  /**
   * Each constant is the Direction2 value of the same name, so the four directions can be compared
   * against them.
   */
  OrthogonalDirection UP = Direction2.UP;
  OrthogonalDirection RIGHT = Direction2.RIGHT;
  OrthogonalDirection DOWN = Direction2.DOWN;
  OrthogonalDirection LEFT = Direction2.LEFT;

  /**
   * Tells whether the given direction is this direction.
   */
  boolean matches(OrthogonalDirection other);
}
