package com.syvoto.yfiles.algorithms;

/**
 * A mutable rectangle with double precision values, based on the rectangle of the Java 2D API.
 * The methods that create new rectangles return instances of this class.
 */
public class Rectangle2D extends java.awt.geom.Rectangle2D.Double {

  /**
   * Creates a rectangle at the origin with width and height 0.
   */
  public Rectangle2D() {
  }

  /**
   * Creates a rectangle with the given upper left corner and size.
   */
  public Rectangle2D(double x, double y, double width, double height) {
    super(x, y, width, height);
  }

  @Override
  public Rectangle2D getBounds2D() {
    // Returns a new copy, so changing the result does not change this rectangle.
    return new Rectangle2D(x, y, width, height);
  }

  @Override
  public Rectangle2D createIntersection(java.awt.geom.Rectangle2D r) {
    Rectangle2D result = new Rectangle2D();
    // The static method writes into result. Rectangles that do not meet give a negative width or
    // height.
    java.awt.geom.Rectangle2D.intersect(this, r, result);
    return result;
  }

  @Override
  public Rectangle2D createUnion(java.awt.geom.Rectangle2D r) {
    Rectangle2D result = new Rectangle2D();
    java.awt.geom.Rectangle2D.union(this, r, result);
    return result;
  }
}
