/*
 * Holds four border distances as an immutable value. Equality compares all four with ==, and
 * hashCode mixes their bits in the order top, left, bottom, right.
 */
package com.syvoto.yfiles.algorithms;

/**
 * Immutable insets: the distances to the top, left, bottom and right border.
 */
public class YInsets {
  public final double top;
  public final double left;
  public final double bottom;
  public final double right;

  /**
   * Being private, instances are created only through fromTLBR.
   */
  private YInsets(double top, double left, double bottom, double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /**
   * Creates insets from the values in the order top, left, bottom, right.
   */
  public static YInsets fromTLBR(double top, double left, double bottom, double right) {
    return new YInsets(top, left, bottom, right);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof YInsets)) {
      return false;
    }
    YInsets i = (YInsets) o;
    // Because == is used, -0.0 equals 0.0, but insets holding NaN never equal each other, not even
    // themselves.
    return top == i.top && left == i.left && bottom == i.bottom && right == i.right;
  }

  @Override
  public int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0, so values that equals treats as equal also get equal bits.
    long bits = Double.doubleToLongBits(top + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(left + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(bottom + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(right + 0.0);
    // Folds the high 32 bits onto the low ones so every bit affects the int.
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "YInsets[top: " + top + ", left: " + left + ", bottom: " + bottom + ", right: " + right + "]";
  }
}
