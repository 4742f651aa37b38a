package y.I;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A border line: a piecewise linear function over an axis, made of non-overlapping segments. Each
 * segment covers the positions <code>[min, max)</code> and has a value at <code>min</code> and a
 * slope; positions that no segment covers have no value. Border lines describe the outline of a
 * shape (for example of a subtree) as seen from one side.
 */
public class P {

  /** One segment of the line. */
  static final class Segment {
    double min;
    double max;
    double value;
    double slope;
    Segment next;
    Segment prev;

    Segment(double min, double max, double value, double slope) {
      this.min = min;
      this.max = max;
      this.value = value;
      this.slope = slope;
    }

    double valueAt(double x) {
      return slope == 0 ? value : value + slope * (x - min);
    }

    double endValue() {
      return valueAt(max);
    }
  }

  private Segment first;
  private Segment last;

  /**
   * Creates a border line with the same value at all positions.
   */
  public P(double value) {
    this(-Double.MAX_VALUE, Double.MAX_VALUE, value);
  }

  /**
   * Creates a border line with the given value at the positions from <code>min</code> to
   * <code>max</code>; no position has a value unless <code>min &lt; max</code>.
   */
  public P(double min, double max, double value) {
    if (min < max) {
      first = last = new Segment(min, max, value, 0);
    }
  }

  /**
   * Returns the largest value of the line (negative infinity if no position has a value).
   */
  public double ą() {
    double result = Double.NEGATIVE_INFINITY;
    for (Segment s = first; s != null; s = s.next) {
      result = Math.max(result, Math.max(s.valueAt(s.min), s.valueAt(s.max)));
    }
    return result;
  }

  /**
   * Returns the smallest difference <code>other(x) - this(x)</code> at the positions where both
   * lines have a value, i.e. how far the other line lies above this one; positive infinity if
   * they have no position in common.
   */
  public double Ă(P other) {
    double result = Double.POSITIVE_INFINITY;
    Segment s = first;
    Segment o = other.first;
    while (s != null && o != null) {
      double a = Math.max(s.min, o.min);
      double b = Math.min(s.max, o.max);
      if (a < b) {
        result = Math.min(result, Math.min(o.valueAt(a) - s.valueAt(a), o.valueAt(b) - s.valueAt(b)));
      }
      if (s.max < o.max) {
        s = s.next;
      } else {
        o = o.next;
      }
    }
    return result;
  }

  /**
   * Sets the value at the positions from <code>min</code> to <code>max</code>.
   */
  public void ā(double min, double max, double value) {
    ā(min, max, value, 0);
  }

  /**
   * Sets the values at the positions from <code>min</code> to <code>max</code> to a line that
   * starts with <code>value</code> at <code>min</code> and rises by <code>slope</code>.
   */
  public void ā(double min, double max, double value, double slope) {
    if (!(min < max)) {
      return;
    }
    cut(min);
    cut(max);
    // drop the segments inside [min, max)
    Segment before = null;
    Segment after = first;
    while (after != null && after.min < min) {
      before = after;
      after = after.next;
    }
    while (after != null && after.min < max) {
      after = after.next;
    }
    Segment s = new Segment(min, max, value, slope);
    s.prev = before;
    s.next = after;
    if (before == null) {
      first = s;
    } else {
      before.next = s;
    }
    if (after == null) {
      last = s;
    } else {
      after.prev = s;
    }
  }

  /**
   * Lowers the values at the positions from <code>min</code> to <code>max</code> to
   * <code>value</code> where they are larger; positions without a value get it.
   */
  public void ă(double min, double max, double value) {
    merge(new P(min, max, value), true);
  }

  /**
   * Raises the values at the positions from <code>min</code> to <code>max</code> to
   * <code>value</code> where they are smaller; positions without a value get it.
   */
  public void Ă(double min, double max, double value) {
    merge(new P(min, max, value), false);
  }

  /**
   * Replaces the values by the minimum of this and the other line; positions where only one line
   * has a value get that value.
   */
  public void ă(P other) {
    merge(other, true);
  }

  /**
   * Replaces the values by the maximum of this and the other line; positions where only one line
   * has a value get that value.
   */
  public void ą(P other) {
    merge(other, false);
  }

  /**
   * Widens the line: each segment also covers <code>before</code> more positions below and
   * <code>after</code> more above it, where it keeps its end value. Where segments overlap after
   * this, the larger value (with <code>max</code>) or the smaller value remains.
   */
  public void ā(double before, double after, boolean max) {
    P result = new P(0, 0, 0);
    for (Segment s = first; s != null; s = s.next) {
      P part = new P(0, 0, 0);
      if (before > 0) {
        part.ā(shift(s.min, -before), s.min, s.value, 0);
      }
      part.ā(s.min, s.max, s.value, s.slope);
      if (after > 0) {
        part.ā(s.max, shift(s.max, after), s.endValue(), 0);
      }
      result.merge(part, !max);
    }
    first = result.first;
    last = result.last;
  }

  /**
   * Returns a copy of the line; with <code>mirrorValues</code> the values of the copy are negated,
   * with <code>mirrorPositions</code> the positions are mirrored at 0.
   */
  public P ā(boolean mirrorValues, boolean mirrorPositions) {
    P copy = new P(0, 0, 0);
    for (Segment s = first; s != null; s = s.next) {
      double value = mirrorValues ? -s.value : s.value;
      double slope = mirrorValues ? -s.slope : s.slope;
      if (mirrorPositions) {
        // [min, max) becomes [-max, -min) and starts with the old end value
        double startValue = mirrorValues ? -s.endValue() : s.endValue();
        copy.ā(-s.max, -s.min, startValue, -slope);
      } else {
        copy.ā(s.min, s.max, value, slope);
      }
    }
    return copy;
  }

  private static double shift(double position, double offset) {
    return position <= -Double.MAX_VALUE || position >= Double.MAX_VALUE ? position : position + offset;
  }

  // splits the segment that contains x in its interior at x
  private void cut(double x) {
    for (Segment s = first; s != null; s = s.next) {
      if (s.min < x && x < s.max) {
        Segment t = new Segment(x, s.max, s.valueAt(x), s.slope);
        s.max = x;
        t.next = s.next;
        t.prev = s;
        if (s.next == null) {
          last = t;
        } else {
          s.next.prev = t;
        }
        s.next = t;
        return;
      }
      if (s.min >= x) {
        return;
      }
    }
  }

  // merges the other line into this one, keeping the minimum (or maximum) where both have values
  private void merge(P other, boolean min) {
    if (other.first == null) {
      return;
    }
    List pieces = new ArrayList();
    List cuts = new ArrayList();
    for (Segment s = first; s != null; s = s.next) {
      cuts.add(new Double(s.min));
      cuts.add(new Double(s.max));
    }
    for (Segment s = other.first; s != null; s = s.next) {
      cuts.add(new Double(s.min));
      cuts.add(new Double(s.max));
    }
    Collections.sort(cuts);
    for (int i = 0; i + 1 < cuts.size(); i++) {
      double a = ((Double) cuts.get(i)).doubleValue();
      double b = ((Double) cuts.get(i + 1)).doubleValue();
      if (!(a < b)) {
        continue;
      }
      Segment s1 = segmentAt(this, a);
      Segment s2 = segmentAt(other, a);
      if (s1 == null && s2 == null) {
        continue;
      }
      if (s1 == null || s2 == null) {
        Segment s = s1 != null ? s1 : s2;
        pieces.add(new double[]{a, b, s.valueAt(a), s.slope});
        continue;
      }
      double d1 = s1.valueAt(a) - s2.valueAt(a);
      double d2 = s1.valueAt(b) - s2.valueAt(b);
      boolean bounded = a > -Double.MAX_VALUE && b < Double.MAX_VALUE;
      if (bounded && (d1 < 0 && d2 > 0 || d1 > 0 && d2 < 0) && s1.slope != s2.slope) {
        // the lines cross inside (a, b): split there
        double x = a + (s2.valueAt(a) - s1.valueAt(a)) / (s1.slope - s2.slope);
        Segment left = pick(s1, s2, d1, min);
        Segment right = pick(s1, s2, d2, min);
        pieces.add(new double[]{a, x, left.valueAt(a), left.slope});
        pieces.add(new double[]{x, b, right.valueAt(x), right.slope});
      } else {
        double d = d1 != 0 ? d1 : d2;
        Segment s = pick(s1, s2, d, min);
        pieces.add(new double[]{a, b, s.valueAt(a), s.slope});
      }
    }
    first = null;
    last = null;
    Segment prev = null;
    for (int i = 0; i < pieces.size(); i++) {
      double[] p = (double[]) pieces.get(i);
      // joins adjacent pieces of the same line
      if (prev != null && prev.max == p[0] && prev.slope == p[3] && Math.abs(prev.endValue() - p[2]) < 1.0E-9) {
        prev.max = p[1];
        continue;
      }
      Segment s = new Segment(p[0], p[1], p[2], p[3]);
      s.prev = prev;
      if (prev == null) {
        first = s;
      } else {
        prev.next = s;
      }
      prev = s;
    }
    last = prev;
  }

  private static Segment pick(Segment s1, Segment s2, double difference, boolean min) {
    return min ? (difference <= 0 ? s1 : s2) : (difference >= 0 ? s1 : s2);
  }

  private static Segment segmentAt(P line, double x) {
    for (Segment s = line.first; s != null; s = s.next) {
      if (s.min <= x && x < s.max) {
        return s;
      }
      if (s.min > x) {
        return null;
      }
    }
    return null;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("P[");
    for (Segment s = first; s != null; s = s.next) {
      sb.append('[').append(s.min).append(", ").append(s.max).append(") ").append(s.value);
      if (s.slope != 0) {
        sb.append(" slope ").append(s.slope);
      }
      if (s.next != null) {
        sb.append(", ");
      }
    }
    return sb.append(']').toString();
  }
}
