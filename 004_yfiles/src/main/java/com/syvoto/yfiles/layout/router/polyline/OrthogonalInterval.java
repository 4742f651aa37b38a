package com.syvoto.yfiles.layout.router.polyline;

/**
 * A horizontal or vertical piece of a line: a range of values along the line and the location of
 * the line (its y value for a horizontal interval, its x value for a vertical one).
 */
public class OrthogonalInterval {

  /**
   * The range runs along the line, and location gives the position across it.
   */
  private final Interval range;
  private final double location;
  private final boolean vertical;

  /**
   * Creates the interval from <code>from</code> to <code>to</code> on the line at
   * <code>location</code>.
   */
  public OrthogonalInterval(double from, double to, double location, boolean vertical) {
    this(new Interval(from, to), location, vertical);
  }

  public OrthogonalInterval(Interval range, double location, boolean vertical) {
    this.range = range;
    this.location = location;
    this.vertical = vertical;
  }

  public Interval getRange() {
    return range;
  }

  public double getMin() {
    return range.getMin();
  }

  public double getMax() {
    return range.getMax();
  }

  public double getSize() {
    return range.getSize();
  }

  /**
   * The location of the line the interval lies on.
   */
  public double getLocation() {
    return location;
  }

  public boolean isVertical() {
    return vertical;
  }

  /**
   * Always the negation of isVertical, so exactly one of the two holds.
   */
  public boolean isHorizontal() {
    return !vertical;
  }

  /**
   * Whether both intervals have the same range (the location is not compared).
   */
  public boolean hasSameRange(OrthogonalInterval other) {
    // A null other gives false instead of throwing.
    return other != null && range.hasSameRange(other.range);
  }

  /**
   * Whether the ranges of both intervals overlap by more than <code>eps</code>.
   */
  public boolean intersects(OrthogonalInterval other, double eps) {
    // Unlike hasSameRange, this has no null check, so other must not be null.
    return range.intersects(other.range, eps);
  }

  /**
   * Whether the range of this interval lies inside the range of the other one.
   */
  public boolean coveredBy(OrthogonalInterval other) {
    // Also requires a non-null other.
    return range.coveredBy(other.range);
  }

  @Override
  public String toString() {
    return (vertical ? "vertical " : "horizontal ") + range + " at " + location;
  }
}
