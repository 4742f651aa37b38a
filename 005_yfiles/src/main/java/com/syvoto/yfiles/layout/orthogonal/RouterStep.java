package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the orthogonal layout that routes the edges of a {@link QuasiOrthogonalShape}.
 */
interface RouterStep {
  /**
   * Sets the shape whose edges are routed.
   */
  void setShape(QuasiOrthogonalShape shape);

  /**
   * Sets the distance of the grid lines the routes run on.
   */
  void setScale(int scale);

  /**
   * Same as {@link #setScale(int)}.
   */
  default void setGridSpacing(int gridSpacing) {
    // Only delegates, so an implementation provides setScale alone and both names set one value.
    setScale(gridSpacing);
  }

  /**
   * Routes the edges of the shape.
   */
  void route();
}
