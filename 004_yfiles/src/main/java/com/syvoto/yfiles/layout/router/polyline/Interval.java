package com.syvoto.yfiles.layout.router.polyline;

/**
 * A closed interval of double values, from a minimum to a maximum.
 */
public class Interval {

  private final double min;
  private final double max;

  /**
   * Creates the interval between the two bounds; they may be given in any order.
   */
  public Interval(double bound1, double bound2) {
    this.min = Math.min(bound1, bound2);
    this.max = Math.max(bound1, bound2);
  }

  public double getMin() {
    return min;
  }

  public double getMax() {
    return max;
  }

  public double getCenter() {
    return (min + max) * 0.5;
  }

  public double getSize() {
    return max - min;
  }

  /**
   * Returns the value of the interval nearest to the given value.
   */
  public double getClosest(double value) {
    return Math.max(min, Math.min(max, value));
  }

  /**
   * Whether the value lies in the interval.
   */
  public boolean contains(double value) {
    return value >= min && value <= max;
  }

  /**
   * Returns the distance of the value to this interval: 0 if it lies within the interval, otherwise
   * the distance to the nearer end.
   */
  public double distanceTo(double value) {
    if (value < min) {
      return min - value;
    }
    if (value > max) {
      return value - max;
    }
    return 0;
  }

  /**
   * Returns the distance between the two intervals; 0 if they meet.
   */
  public double distanceTo(Interval other) {
    if (other.max < min) {
      return min - other.max;
    }
    if (other.min > max) {
      return other.min - max;
    }
    return 0;
  }

  /**
   * Whether the intervals overlap by more than <code>eps</code>.
   */
  public boolean intersects(Interval other, double eps) {
    return Math.min(max, other.max) - Math.max(min, other.min) > eps;
  }

  /**
   * Whether this interval lies inside the other one.
   */
  public boolean coveredBy(Interval other) {
    return coveredBy(other, 0);
  }

  /**
   * Whether this interval lies inside the other one enlarged by <code>eps</code> at both ends.
   */
  public boolean coveredBy(Interval other, double eps) {
    return min >= other.min - eps && max <= other.max + eps;
  }

  /**
   * Whether both intervals have the same bounds.
   */
  public boolean hasSameRange(Interval other) {
    return other != null && min == other.min && max == other.max;
  }

  /**
   * Returns the common part of the intervals, or null if they do not meet.
   */
  public static Interval calculateIntersection(Interval a, Interval b) {
    double lo = Math.max(a.min, b.min);
    double hi = Math.min(a.max, b.max);
    return lo <= hi ? new Interval(lo, hi) : null;
  }

  /**
   * Returns the smallest interval that contains both intervals.
   */
  public static Interval calculateSpan(Interval a, Interval b) {
    return new Interval(Math.min(a.min, b.min), Math.max(a.max, b.max));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Interval && hasSameRange((Interval) o);
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(min) * 31 + Double.doubleToLongBits(max);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "[" + min + ", " + max + "]";
  }
}
