package y.I;

/**
 * Insets: the widths of the four borders of a rectangle. Instances never change.
 */
public class S {
  /** The top inset. */
  public final double Ą;

  /** The left inset. */
  public final double ă;

  /** The bottom inset. */
  public final double ā;

  /** The right inset. */
  public final double Ă;

  /** Creates insets with the given widths. */
  public S(double top, double left, double bottom, double right) {
    this.Ą = top;
    this.ă = left;
    this.ā = bottom;
    this.Ă = right;
  }

  /** Creates insets with the widths of the given AWT insets. */
  public S(java.awt.Insets insets) {
    // The int widths of the AWT insets widen to double without loss.
    this(insets.top, insets.left, insets.bottom, insets.right);
  }

  /**
   * Two insets are equal when all four widths compare equal with ==; any instance of S, subclasses
   * included, passes the type check.
   */
  public boolean equals(Object o) {
    if (!(o instanceof S)) {
      return false;
    }
    S s = (S) o;
    return s.Ą == Ą && s.ă == ă && s.ā == ā && s.Ă == Ă;
  }

  public int hashCode() {
    long bits = Double.doubleToLongBits(Ą) * 31 + Double.doubleToLongBits(ă) * 17
        + Double.doubleToLongBits(ā) * 7 + Double.doubleToLongBits(Ă);
    // Folds the high half of the 64-bit mix into the low half, so all bits of the widths affect
    // the int hash.
    return (int) (bits ^ (bits >>> 32));
  }

  public String toString() {
    return "S[top=" + Ą + ", left=" + ă + ", bottom=" + ā + ", right=" + Ă + "]";
  }
}
