package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the orthogonal layout that routes the edges of a {@link QuasiOrthogonalShape}, as the
 * obfuscated code refers to it (see {@link RouterStep}).
 */
interface ee {
  /**
   * Sets the shape whose edges are routed.
   */
  void b(QuasiOrthogonalShape shape);

  /**
   * Sets the distance of the grid lines the routes run on.
   */
  void b(int scale);

  /**
   * Routes the edges of the shape.
   */
  void b();
}
