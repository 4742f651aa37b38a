package com.syvoto.yfiles.layout.orthogonal;

/**
 * Creates the geometry objects used by the orthogonal layout.
 */
final class GeometryFactory {
  private GeometryFactory() {
  }

  /**
   * Creates a geometry on the integer grid.
   */
  static GridGeometry createGridGeometry() {
    // Each call returns a new geometry; they hold no state, so all give the same results.
    return new GridGeometry();
  }
}
