package com.syvoto.yfiles.layout.orthogonal;

/**
 * The winding of a closed polygon of grid points under the names the obfuscated embedder uses. It
 * is a {@link PolygonWinding}.
 */
class zf extends PolygonWinding {
  /**
   * Creates the winding of the polygon, see {@link PolygonWinding#PolygonWinding(GridPoint[], boolean, GridGeometry)}.
   */
  zf(y[] points, boolean clockwiseIsZero, zc geometry) {
    // The points are cast one by one to GridPoint, so each of them must be a GridPoint.
    super(zc.toGridPoints(points), clockwiseIsZero, geometry);
  }

  /**
   * Returns 0 or 1 for the direction of the border.
   */
  int b() {
    return winding();
  }
}
