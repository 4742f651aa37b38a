package y.I;

import com.syvoto.yfiles.algorithms.BorderLine;

/**
 * A border line: a piecewise linear function over an axis, made of non-overlapping segments. Each
 * segment covers the positions <code>[min, max)</code> and has a value at <code>min</code> and a
 * slope; positions that no segment covers have no value. Border lines describe the outline of a
 * shape (for example of a subtree) as seen from one side. The obfuscated form of
 * {@link BorderLine}, which holds the segments and does the work.
 */
public class P extends BorderLine {

  /**
   * Creates a border line with the same value at all positions.
   */
  public P(double value) {
    super(value);
  }

  /**
   * Creates a border line with the given value at the positions from <code>min</code> to
   * <code>max</code>; no position has a value unless <code>min &lt; max</code>.
   */
  public P(double min, double max, double value) {
    super(min, max, value);
  }

  /**
   * Returns the largest value of the line (negative infinity if no position has a value).
   */
  public double ą() {
    // Negative infinity stays as the result for a line without segments.
    double result = Double.NEGATIVE_INFINITY;
    for (Segment s = firstSegment(); s != null; s = next(s)) {
      // A sloped segment is largest at one of its ends. max itself is not covered, so the value
      // there is the limit towards it.
      result = Math.max(result, Math.max(valueAt(s, getMin(s)), valueAt(s, getMax(s))));
    }
    return result;
  }

  /**
   * Returns the smallest difference <code>other(x) - this(x)</code> at the positions where both
   * lines have a value, i.e. how far the other line lies above this one; positive infinity if
   * they have no position in common.
   */
  public double Ă(P other) {
    return getDistanceTo(other);
  }

  /**
   * Moves the line along its positions by the given offset.
   */
  public void ā(double offset) {
    addOffset(offset);
  }

  /**
   * Adds the given offset to all values of the line.
   */
  public void ă(double offset) {
    addValueOffset(offset);
  }

  /**
   * Sets the value at the positions from <code>min</code> to <code>max</code>.
   */
  public void ā(double min, double max, double value) {
    setValue(min, max, value);
  }

  /**
   * Sets the values at the positions from <code>min</code> to <code>max</code> to a line that
   * starts with <code>value</code> at <code>min</code> and rises by <code>slope</code>.
   */
  public void ā(double min, double max, double value, double slope) {
    setSloped(min, max, value, slope);
  }

  /**
   * Lowers the values at the positions from <code>min</code> to <code>max</code> to
   * <code>value</code> where they are larger; positions without a value get it.
   */
  public void ă(double min, double max, double value) {
    setMinValue(min, max, value);
  }

  /**
   * Raises the values at the positions from <code>min</code> to <code>max</code> to
   * <code>value</code> where they are smaller; positions without a value get it.
   */
  public void Ă(double min, double max, double value) {
    setMaxValue(min, max, value);
  }

  /**
   * Replaces the values by the minimum of this and the other line; positions where only one line
   * has a value get that value.
   */
  public void ă(P other) {
    mergeWithMin(other);
  }

  /**
   * Replaces the values by the maximum of this and the other line; positions where only one line
   * has a value get that value.
   */
  public void ą(P other) {
    mergeWithMax(other);
  }

  /**
   * Widens the line: each segment also covers <code>before</code> more positions below and
   * <code>after</code> more above it, where it keeps its end value. Where segments overlap after
   * this, the larger value (with <code>max</code>) or the smaller value remains.
   */
  public void ā(double before, double after, boolean max) {
    grow(before, after, max);
  }

  /**
   * Returns a copy of the line; with <code>mirrorValues</code> the values of the copy are negated,
   * with <code>mirrorPositions</code> the positions are mirrored at 0.
   */
  public P ā(boolean mirrorValues, boolean mirrorPositions) {
    // min = max covers no position, so the copy starts empty.
    P copy = new P(0, 0, 0);
    for (Segment s = firstSegment(); s != null; s = next(s)) {
      double value = mirrorValues ? -getValue(s) : getValue(s);
      double slope = mirrorValues ? -getSlope(s) : getSlope(s);
      if (mirrorPositions) {
        // [min, max) becomes [-max, -min) and starts with the old end value
        double startValue = mirrorValues ? -endValue(s) : endValue(s);
        // [2, 5) starting at 1 with slope 2 ends at 7. It becomes [-5, -2) starting at 7 with
        // slope -2, which reaches 1 near -2.
        copy.ā(-getMax(s), -getMin(s), startValue, -slope);
      } else {
        copy.ā(getMin(s), getMax(s), value, slope);
      }
    }
    return copy;
  }

  // the value of the segment at position x
  private double valueAt(Segment s, double x) {
    // With slope 0 the value is returned as it is, which avoids 0 * infinity = NaN when a segment
    // has an infinite end.
    return getSlope(s) == 0 ? getValue(s) : getValue(s) + getSlope(s) * (x - getMin(s));
  }

  // the value of the segment at the position where it ends
  private double endValue(Segment s) {
    return valueAt(s, getMax(s));
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("P[");
    for (Segment s = firstSegment(); s != null; s = next(s)) {
      sb.append('[').append(getMin(s)).append(", ").append(getMax(s)).append(") ").append(getValue(s));
      if (getSlope(s) != 0) {
        sb.append(" slope ").append(getSlope(s));
      }
      if (next(s) != null) {
        sb.append(", ");
      }
    }
    return sb.append(']').toString();
  }
}
