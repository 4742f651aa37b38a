package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.NumberExtensions;

import javax.annotation.Nonnull;

/**
 * Immutable insets: the distances to the left, top, right and bottom border.
 */
public final class InsetsD {
  /**
   * Insets of 0 on all sides.
   */
  public static final InsetsD EMPTY = new InsetsD();

  /**
   * Same as {@link #EMPTY}.
   */
  public static final InsetsD れ = EMPTY;

  /**
   * The left inset.
   */
  public final double left;
  /**
   * The top inset.
   */
  public final double top;
  /**
   * The right inset.
   */
  public final double right;
  /**
   * The bottom inset.
   */
  public final double bottom;

  /**
   * Creates insets of 0 on all sides.
   */
  public InsetsD() {
    this(0, 0, 0, 0, true);
  }

  /**
   * Creates insets of the same value on all sides.
   */
  public InsetsD(double inset) {
    this(inset, inset, inset, inset, true);
  }

  /**
   * The boolean is never read; every path into this constructor passes true.
   */
  private InsetsD(double left, double top, double right, double bottom, boolean ltrb) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * Creates insets with the given values.
   */
  @Nonnull
  public static final InsetsD fromLTRB(double left, double top, double right, double bottom) {
    return new InsetsD(left, top, right, bottom, true);
  }

  /**
   * Same as {@link #fromLTRB(double, double, double, double)}.
   */
  @Nonnull
  public static final InsetsD create(double left, double top, double right, double bottom) {
    return fromLTRB(left, top, right, bottom);
  }

  /**
   * Same as {@link #fromLTRB(double, double, double, double)}.
   */
  @Nonnull
  public static final InsetsD ć(double left, double top, double right, double bottom) {
    return fromLTRB(left, top, right, bottom);
  }

  /**
   * Returns the sum of the left and right inset.
   */
  public final double getHorizontalInsets() {
    // Total horizontal space: left 5 and right 7 give 12.
    return left + right;
  }

  /**
   * Returns the sum of the top and bottom inset.
   */
  public final double getVerticalInsets() {
    return top + bottom;
  }

  /**
   * Returns the insets whose values are the sums of the values of these and the given insets.
   */
  @Nonnull
  public final InsetsD add(@Nonnull InsetsD insets) {
    // Adds side by side: (1, 2, 3, 4) plus (10, 10, 10, 10) gives (11, 12, 13, 14).
    return fromLTRB(left + insets.left, top + insets.top, right + insets.right, bottom + insets.bottom);
  }

  /**
   * Same as {@link #add(InsetsD)}.
   */
  @Nonnull
  public final InsetsD ć(@Nonnull InsetsD insets) {
    return add(insets);
  }

  /**
   * Tells whether the two insets have equal values.
   */
  public static final boolean ā(@Nonnull InsetsD i1, @Nonnull InsetsD i2) {
    return i1.equals(i2);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // InsetsD is final, so the exact class check turns away only other types and null.
    if (obj == null || obj.getClass() != InsetsD.class) {
      return false;
    }
    InsetsD i = (InsetsD) obj;
    // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, unlike ==.
    return Double.compare(left, i.left) == 0 && Double.compare(top, i.top) == 0
        && Double.compare(right, i.right) == 0 && Double.compare(bottom, i.bottom) == 0;
  }

  @Override
  public int hashCode() {
    int hashCode = NumberExtensions.hashCode(left);
    // Multiplying by 397 before each XOR weights the sides by position, so the same values on
    // swapped sides usually hash differently.
    hashCode = hashCode * 397 ^ NumberExtensions.hashCode(top);
    hashCode = hashCode * 397 ^ NumberExtensions.hashCode(right);
    hashCode = hashCode * 397 ^ NumberExtensions.hashCode(bottom);
    return hashCode;
  }

  @Override
  public String toString() {
    return "InsetsD[" + left + ", " + top + ", " + right + ", " + bottom + "]";
  }

  /**
   * Returns the left inset.
   */
  public final double ई() {
    return left;
  }

  /**
   * Returns the top inset.
   */
  public final double उ() {
    return top;
  }
}
