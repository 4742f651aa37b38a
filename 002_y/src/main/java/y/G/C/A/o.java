/*
 * Models a closed numeric interval. It gives the center, the length, overlap and containment
 * tests, distances, clamping, and union and intersection. It can also turn two intervals into a
 * y.I.M rectangle. Equality is bitwise on both bounds.
 */
package y.G.C.A;

/**
 * Bounds are always ordered, so callers may pass the ends in either order.
 */
public class o {

  private final double min;
  private final double max;

  public o(final double a, final double b) {
    // Putting the ends in order here lets every other method assume min <= max.
    min = Math.min(a, b);
    max = Math.max(a, b);
  }

  public double getMin() {
    return min;
  }

  public double getMax() {
    return max;
  }

  /**
   * The center of the interval.
   */
  public double Ă() {
    return 0.5 * (min + max);
  }

  /**
   * The length of the interval.
   */
  public double ă() {
    return max - min;
  }

  /**
   * True when the two intervals overlap by more than epsilon: [0,1] and [1,2] intersect at 0 but
   * not at 1e-6.
   */
  public boolean ā(final o intervall, final double epsilon) {
    // A negative epsilon also counts intervals that are separated by less than its size.
    return (min + epsilon <= intervall.max) && (max - epsilon >= intervall.min);
  }

  /**
   * True when x lies within the interval.
   */
  public boolean Ă(final double x) {
    // Both ends are inclusive.
    return (x >= min) && (x <= max);
  }

  /**
   * The distance of x to the interval, 0 when x lies inside.
   */
  public double ā(final double x) {
    if (x < min) {
      return min - x;
    }
    if (x > max) {
      return x - max;
    }
    return 0;
  }

  /**
   * The gap between the two intervals, 0 when they overlap or touch.
   */
  public double Ć(final o intervall) {
    if (max < intervall.min) {
      return intervall.min - max;
    }
    if (min > intervall.max) {
      return min - intervall.max;
    }
    return 0;
  }

  /**
   * True when this interval lies inside b, with b widened by 1e-6 on both ends.
   */
  public boolean ā(final o b) {
    // Example: [0,1.0000005] lies inside [0,1], but [0,1.00001] does not.
    return (b.min - 1e-6 <= min) && (b.max + 1e-6 >= max);
  }

  /**
   * The value nearest to x within the interval.
   */
  public double ă(final double x) {
    if (x < min) {
      return min;
    }
    if (x > max) {
      return max;
    }
    return x;
  }

  @Override
  public String toString() {
    return "[" + min + ", " + max + "]";
  }

  /**
   * The common part of both intervals, or null when they do not intersect.
   */
  public static o ā(final o a, final o b) {
    // Epsilon 0 lets touching intervals intersect: [0,1] and [1,2] give the point interval [1,1].
    if (a.ā(b, 0)) {
      return new o(Math.max(a.min, b.min), Math.min(a.max, b.max));
    }
    return null;
  }

  /**
   * The smallest interval that covers both intervals.
   */
  public static o Ă(final o a, final o b) {
    return new o(Math.min(a.min, b.min), Math.max(a.max, b.max));
  }

  /**
   * The smallest interval that covers the interval and the point.
   */
  public static o Ă(final o a, final double point) {
    return new o(Math.min(a.min, point), Math.max(a.max, point));
  }

  /**
   * The rectangle spanned by a horizontal and a vertical interval.
   */
  public static y.I.M ă(final o horizontal, final o vertical) {
    // The mins give the corner and the lengths give the width and height, so the rectangle is
    // exactly the product of both ranges.
    return new y.I.M(horizontal.min, vertical.min, horizontal.ă(), vertical.ă());
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }

    final o interval = (o) obj;

    // Uses bitwise comparison for equal values, so 0.0 and -0.0 are unequal; NaN bounds fall
    // through to the bitwise check as well.
    return compare(interval.max, max) == 0 && compare(interval.min, min) == 0;
  }

  @Override
  public int hashCode() {
    // Zero values, including -0.0, hash to 0, so intervals that differ only in zero sign still
    // share a hash, as equal ones must.
    long temp = (min != 0.0d) ? Double.doubleToLongBits(min) : 0L;
    int result = (int) (temp ^ (temp >>> 32));
    temp = (max != 0.0d) ? Double.doubleToLongBits(max) : 0L;
    result = (31 * result) + (int) (temp ^ (temp >>> 32));
    return result;
  }

  /**
   * Orders by value first. Only for values that compare equal or unordered (zeros of either sign,
   * NaN) does it fall back to the long bit patterns, where -0.0 ranks below 0.0.
   */
  private static int compare(final double v1, final double v2) {
    if (v1 > v2) {
      return 1;
    } else if (v1 < v2) {
      return -1;
    } else {
      //check bitwise equality...
      final long i1 = Double.doubleToLongBits(v1);
      final long i2 = Double.doubleToLongBits(v2);
      if (i1 == i2) {
        return 0;
      } else {
        if (i1 > i2) {
          return 1;
        } else {
          return -1;
        }
      }
    }
  }
}
