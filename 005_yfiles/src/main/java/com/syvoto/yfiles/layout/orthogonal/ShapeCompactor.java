package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step that works on a quasi-orthogonal shape with its horizontal and vertical sides, for
 * example by adding constraints between the chains of the sides.
 */
interface ShapeCompactor {
  /**
   * Runs the step on the shape and its two sides.
   */
  void initialize(QuasiOrthogonalShape shape, ShapeSide horizontalMap, ShapeSide verticalMap);
}
