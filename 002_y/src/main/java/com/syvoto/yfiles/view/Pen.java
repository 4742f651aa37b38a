package com.syvoto.yfiles.view;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Describes how lines are drawn: with which paint, how thick, with which dashes, caps and joins.
 * <p>
 * A pen can be {@link #freeze() frozen}; a frozen pen rejects changes, and is therefore safe to
 * share.
 * </p>
 */
public class Pen extends Freezable {
  private Paint paint;
  /**
   * Defaults are thickness 1, miter limit 10, mitered joins and butt caps. BasicStroke's own
   * default cap is CAP_SQUARE, so these values are always passed explicitly.
   */
  private double thickness = 1;
  private DashStyle dashStyle;
  private double miterLimit = 10;
  private int lineJoin = BasicStroke.JOIN_MITER;
  private int endCap = BasicStroke.CAP_BUTT;

  /**
   * Creates a pen without paint, 1 unit thick.
   */
  public Pen() {
  }

  /**
   * Creates a pen with the given paint, 1 unit thick.
   */
  public Pen(@Nullable Paint paint) {
    this.paint = paint;
  }

  /**
   * Creates a pen with the given paint and thickness.
   */
  public Pen(@Nullable Paint paint, double thickness) {
    this.paint = paint;
    this.thickness = thickness;
  }

  /**
   * Gets the paint of the lines.
   */
  @Nullable
  public final Paint getPaint() {
    return paint;
  }

  /**
   * Sets the paint of the lines.
   */
  public final void setPaint(@Nullable Paint paint) {
    // Runs before the assignment, so a change that a frozen pen rejects leaves the field as it
    // was.
    writePreamble();
    this.paint = paint;
  }

  /**
   * Gets the thickness of the lines.
   */
  public final double getThickness() {
    return thickness;
  }

  /**
   * Sets the thickness of the lines.
   */
  public final void setThickness(double thickness) {
    writePreamble();
    this.thickness = thickness;
  }

  /**
   * Gets the dash pattern; null means solid lines.
   */
  @Nullable
  public final DashStyle getDashStyle() {
    return dashStyle;
  }

  /**
   * Sets the dash pattern; null means solid lines.
   */
  public final void setDashStyle(@Nullable DashStyle dashStyle) {
    writePreamble();
    this.dashStyle = dashStyle;
  }

  /**
   * Gets the limit up to which mitered joins are drawn, in multiples of half the thickness.
   */
  public final double getMiterLimit() {
    return miterLimit;
  }

  /**
   * Sets the limit up to which mitered joins are drawn, in multiples of half the thickness.
   */
  public final void setMiterLimit(double miterLimit) {
    writePreamble();
    this.miterLimit = miterLimit;
  }

  /**
   * Gets how segments are joined, as one of the JOIN constants of {@link BasicStroke}.
   */
  public final int getLineJoin() {
    return lineJoin;
  }

  /**
   * Sets how segments are joined, as one of the JOIN constants of {@link BasicStroke}.
   */
  public final void setLineJoin(int lineJoin) {
    writePreamble();
    this.lineJoin = lineJoin;
  }

  /**
   * Gets how line ends are drawn, as one of the CAP constants of {@link BasicStroke}.
   */
  public final int getEndCap() {
    return endCap;
  }

  /**
   * Sets how line ends are drawn, as one of the CAP constants of {@link BasicStroke}.
   */
  public final void setEndCap(int endCap) {
    writePreamble();
    this.endCap = endCap;
  }

  /**
   * Creates the stroke this pen draws with. Dash lengths and the dash offset are multiples of the
   * thickness.
   */
  @Nonnull
  public Stroke createStroke() {
    // Thickness must not be negative, because BasicStroke throws IllegalArgumentException for a
    // negative width.
    float width = (float) thickness;
    // BasicStroke throws for a miter limit below 1, so smaller values are raised to 1; for
    // example, 0.5 becomes 1.
    float limit = (float) Math.max(1, miterLimit);
    float[] dashes = null;
    float offset = 0;
    if (dashStyle != null) {
      List<Double> pattern = dashStyle.getDashes();
      if (pattern != null && !pattern.isEmpty()) {
        // A zero thickness would give zero-length dashes, which BasicStroke rejects.
        float unit = width > 0 ? width : 1;
        dashes = new float[pattern.size()];
        boolean anyPositive = false;
        for (int i = 0; i < dashes.length; i++) {
          // Dash lengths scale with the thickness. For example, pattern 2, 1 at thickness 3 gives
          // dashes of 6 and 3, and a dash offset of 0.5 gives 1.5.
          dashes[i] = (float) (pattern.get(i) * unit);
          anyPositive |= dashes[i] > 0;
        }
        // BasicStroke rejects a dash array whose lengths are all zero, so such a pattern falls
        // back to a solid stroke.
        if (!anyPositive) {
          dashes = null;
        }
        offset = (float) (dashStyle.getOffset() * unit);
      }
    }
    return dashes == null
        ? new BasicStroke(width, endCap, lineJoin, limit)
        : new BasicStroke(width, endCap, lineJoin, limit, dashes, offset);
  }

  /**
   * Sets paint and stroke of the graphics to those of this pen.
   */
  public void commit(@Nonnull Graphics2D g) {
    // Without a paint the graphics keeps its current paint, and only the stroke is changed.
    if (paint != null) {
      g.setPaint(paint);
    }
    g.setStroke(createStroke());
  }

  /**
   * Sets up the graphics to draw with this pen; the same as {@link #commit(Graphics2D)}.
   */
  public void adopt(@Nonnull Graphics2D g) {
    commit(g);
  }

  @Override
  public Pen clone() {
    return (Pen) super.clone();
  }

  /**
   * Creates a modifiable copy of this pen with its current values, also when this pen is frozen.
   */
  @Nonnull
  public Pen cloneCurrentValue() {
    // Fields are set directly on the new pen. Paint and dash style are shared with this pen, not
    // copied.
    Pen copy = new Pen(paint, thickness);
    copy.dashStyle = dashStyle;
    copy.miterLimit = miterLimit;
    copy.lineJoin = lineJoin;
    copy.endCap = endCap;
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Pen)) {
      return false;
    }
    Pen other = (Pen) obj;
    // The frozen state is not compared, so a frozen pen and a modifiable pen with the same values
    // are equal.
    return thickness == other.thickness && miterLimit == other.miterLimit && lineJoin == other.lineJoin && endCap == other.endCap
        && Objects.equals(paint, other.paint) && Objects.equals(dashStyle, other.dashStyle);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals.
    return Objects.hash(paint, thickness, dashStyle, miterLimit, lineJoin, endCap);
  }

  /** A frozen black pen, 1 unit thick. */
  public static Pen getBlack() {
    return Pens.getBlack();
  }

  /** A frozen white pen, 1 unit thick. */
  public static Pen getWhite() {
    return Pens.getWhite();
  }

  /** A frozen light gray pen, 1 unit thick. */
  public static Pen getLightGray() {
    return Pens.getLightGray();
  }

  /** A frozen dark gray pen, 1 unit thick. */
  public static Pen getDarkGray() {
    return Pens.getDarkGray();
  }

  /** A frozen red pen, 1 unit thick. */
  public static Pen getRed() {
    return Pens.getRed();
  }

  /** A frozen alice blue pen, 1 unit thick. */
  public static Pen getAliceBlue() {
    return Pens.getAliceBlue();
  }
}
