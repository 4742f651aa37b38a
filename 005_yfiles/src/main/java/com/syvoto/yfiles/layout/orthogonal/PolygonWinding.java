package com.syvoto.yfiles.layout.orthogonal;

/**
 * The winding of a closed polygon of grid points, that is the direction in which its border runs
 * in a {@link GridGeometry}. The embedder uses it to tell the outer face from the inner faces: the
 * border of the outer face runs the other way round than the borders of the inner faces.
 */
class PolygonWinding {
  private final GridPoint[] points;
  private final boolean clockwiseIsZero;
  private final GridGeometry geometry;

  /**
   * Creates the winding of the polygon.
   *
   * @param points          the corners of the polygon in border order; the last corner is joined
   *                        to the first one
   * @param clockwiseIsZero whether a clockwise border has winding 0 (and a counterclockwise one
   *                        winding 1); otherwise the other way round
   * @param geometry        the geometry that tells clockwise from counterclockwise turns
   */
  PolygonWinding(GridPoint[] points, boolean clockwiseIsZero, GridGeometry geometry) {
    this.points = points;
    this.clockwiseIsZero = clockwiseIsZero;
    this.geometry = geometry;
  }

  /**
   * Returns 0 or 1 for the direction of the border, see the constructor. A polygon whose turns
   * cancel out (e.g. a border that runs along a path and back) counts as running neither way and
   * has winding 0.
   */
  int winding() {
    int n = points.length;
    // Fewer than three corners make no turn to count.
    if (n < 3) {
      return 0;
    }
    // Counts the clockwise and counterclockwise turns at the corners. For a closed border the
    // difference is one full turn, with the sign of the direction the border runs in.
    int turns = 0;
    for (int i = 0; i < n; i++) {
      // Adding n before taking the remainder wraps i = 0 to the last corner, n - 1, without a
      // negative index.
      GridPoint a = points[(i + n - 1) % n];
      GridPoint b = points[i];
      GridPoint c = points[(i + 1) % n];
      // A straight corner, neither clockwise nor counterclockwise, leaves the count unchanged.
      if (geometry.isClockwise(a, b, c)) {
        turns++;
      } else if (geometry.isCounterClockwise(a, b, c)) {
        turns--;
      }
    }
    if (turns == 0) {
      return 0;
    }
    boolean clockwise = turns > 0;
    // Only the sign of turns matters. For example, four clockwise corners give 4, which is
    // clockwise, so the winding is 0 when clockwiseIsZero holds and 1 otherwise.
    return clockwise == clockwiseIsZero ? 0 : 1;
  }
}
