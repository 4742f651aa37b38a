package com.syvoto.yfiles.algorithms;

/**
 * A mutable rectangle with integer values, based on the rectangle of the Java 2D API.
 */
public class Rectangle extends java.awt.Rectangle {

  /**
   * Creates a rectangle at the origin with width and height 0.
   */
  public Rectangle() {
  }

  /**
   * Creates a rectangle with the given upper left corner and size.
   */
  public Rectangle(int x, int y, int width, int height) {
    super(x, y, width, height);
  }

  /**
   * Returns the intersection of this and the given rectangle (with negative width or height if
   * they do not intersect).
   */
  @Override
  public Rectangle intersection(java.awt.Rectangle r) {
    // The Java 2D method returns its own rectangle type. Its values are copied into this class, so
    // callers can rely on the return type.
    java.awt.Rectangle i = super.intersection(r);
    return new Rectangle(i.x, i.y, i.width, i.height);
  }

  /**
   * Returns the smallest rectangle that contains this and the given rectangle.
   */
  @Override
  public Rectangle union(java.awt.Rectangle r) {
    // As with intersection, the result is copied into this class. Neither this rectangle nor r is
    // changed.
    java.awt.Rectangle u = super.union(r);
    return new Rectangle(u.x, u.y, u.width, u.height);
  }
}
