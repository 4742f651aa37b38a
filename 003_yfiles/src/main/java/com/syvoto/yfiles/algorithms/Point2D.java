package com.syvoto.yfiles.algorithms;

/**
 * A mutable point with double precision coordinates, based on the point of the Java 2D API.
 */
public class Point2D extends java.awt.geom.Point2D.Double {

  /**
   * Creates the point (0, 0).
   */
  public Point2D() {
  }

  /**
   * Creates a point with the given coordinates.
   */
  public Point2D(double x, double y) {
    // The coordinates live in the public fields x and y inherited from the Java 2D point.
    super(x, y);
  }
}
