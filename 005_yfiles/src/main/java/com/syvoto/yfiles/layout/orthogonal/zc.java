package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * The integer grid geometry under the names the obfuscated embedder uses. It is a
 * {@link GridGeometry}.
 */
class zc extends GridGeometry {
  /**
   * Returns the grid point nearest to the given point.
   */
  y b(double x, double y) {
    return toGridPoint(x, y);
  }

  /**
   * Returns the grid point nearest to the given point.
   */
  y b(YPoint p) {
    return toGridPoint(p);
  }

  /**
   * Returns the point of the grid point.
   */
  YPoint c(y p) {
    return toPoint((GridPoint) p);
  }

  /**
   * Returns the segment from <code>source</code> to <code>target</code>.
   */
  nb b(y source, y target) {
    return createSegment((GridPoint) source, (GridPoint) target);
  }

  /**
   * Returns whether the way from a over b to c turns clockwise at b.
   */
  boolean c(y a, y b, y c) {
    return isClockwise((GridPoint) a, (GridPoint) b, (GridPoint) c);
  }

  /**
   * Returns whether the way from a over b to c turns counterclockwise at b.
   */
  boolean e(y a, y b, y c) {
    return isCounterClockwise((GridPoint) a, (GridPoint) b, (GridPoint) c);
  }

  /**
   * Returns whether the way from a over b to c goes on straight at b.
   */
  boolean b(y a, y b, y c) {
    return isSameDirection((GridPoint) a, (GridPoint) b, (GridPoint) c);
  }

  /**
   * Returns whether the point lies inside the polygon or on its border.
   */
  boolean b(y[] polygon, y p) {
    return isInside(toGridPoints(polygon), (GridPoint) p);
  }

  /**
   * Returns the grid points of the given points.
   */
  static GridPoint[] toGridPoints(y[] points) {
    GridPoint[] result = new GridPoint[points.length];
    for (int i = 0; i < points.length; i++) {
      result[i] = (GridPoint) points[i];
    }
    return result;
  }
}
