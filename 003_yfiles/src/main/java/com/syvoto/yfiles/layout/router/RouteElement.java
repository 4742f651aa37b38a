package com.syvoto.yfiles.layout.router;

/**
 * An axis-parallel element of a route graph, given by its two end points. A vertical element lies
 * at the x coordinate of its ends and spans their y range; a horizontal one lies at the y
 * coordinate of its ends and spans their x range.
 */
class RouteElement {
  private final double x;
  private final double y;
  private final double min;
  private final double max;
  private final boolean vertical;

  /**
   * Creates the element from (x1, y1) to (x2, y2).
   * @param vertical whether the element is vertical
   */
  RouteElement(double x1, double y1, double x2, double y2, boolean vertical) {
    this.vertical = vertical;
    // x and y come from the first end only. The other end is not checked to share them.
    this.x = x1;
    this.y = y1;
    // min and max run along the element's axis. E.g. a vertical element from (5,30) to (5,10) gets
    // min 10 and max 30.
    this.min = vertical ? Math.min(y1, y2) : Math.min(x1, x2);
    this.max = vertical ? Math.max(y1, y2) : Math.max(x1, x2);
  }

  public boolean isVertical() {
    return vertical;
  }

  /**
   * Returns the x coordinate of the first end; for a vertical element the x coordinate of the
   * whole element.
   */
  public double getX() {
    return x;
  }

  /**
   * Returns the y coordinate of the first end; for a horizontal element the y coordinate of the
   * whole element.
   */
  public double getY() {
    return y;
  }

  /**
   * Returns the smaller coordinate along the element.
   */
  public double getMin() {
    return min;
  }

  /**
   * Returns the larger coordinate along the element.
   */
  public double getMax() {
    return max;
  }
}
