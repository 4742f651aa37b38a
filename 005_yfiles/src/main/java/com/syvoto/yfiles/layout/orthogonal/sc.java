package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the orthogonal layout that gives the edges of a {@link QuasiOrthogonalShape} their
 * bends, like {@link nc}.
 */
interface sc {
  /**
   * Returns the number of bends assigned by the last run.
   */
  int c();

  /**
   * Sets the shape whose edges get their bends.
   */
  void b(QuasiOrthogonalShape shape);

  /**
   * Assigns the bends.
   */
  void b();
}
