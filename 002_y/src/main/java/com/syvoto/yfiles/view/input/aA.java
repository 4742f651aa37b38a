package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link ReshapeRectangleContext}: how a rectangle is reshaped by dragging
 * one of its handles, with the limits of the reshape.
 */
public class aA extends ReshapeRectangleContext {
  /**
   * Creates the context; the parameters are those of {@link ReshapeRectangleContext}, with
   * <code>sizingMode</code> for its reshape policy.
   */
  public aA(@Nonnull RectD initialBounds, @Nonnull ISize minimumSize, @Nonnull ISize maximumSize,
            @Nonnull IRectangle minimumEnclosedArea, @Nonnull IRectangle maximumBoundingArea,
            @Nonnull tD sizingMode, @Nonnull HandlePositions reshapePosition,
            @Nonnull PointD topLeftChangeFactor, @Nonnull PointD bottomRightChangeFactor,
            @Nonnull SizeD sizeChangeFactor, double ratio) {
    // tD and ReshapePolicy are matched by constant name; a tD name that ReshapePolicy lacks makes
    // valueOf throw IllegalArgumentException.
    super(initialBounds, minimumSize, maximumSize, minimumEnclosedArea, maximumBoundingArea,
        ReshapePolicy.valueOf(sizingMode.name()), reshapePosition, topLeftChangeFactor, bottomRightChangeFactor,
        sizeChangeFactor, ratio);
  }

  /** Gets the bounds when the reshape started. */
  @Nonnull
  public final RectD ą() {
    return getInitialBounds();
  }

  /** Gets the smallest size allowed. */
  @Nonnull
  public final ISize ā() {
    return getMinimumSize();
  }

  /** Gets the greatest size allowed. */
  @Nonnull
  public final ISize ć() {
    return getMaximumSize();
  }

  /** Gets the area the rectangle must enclose; a negative width means none. */
  @Nonnull
  public final IRectangle Ċ() {
    return getMinimumEnclosedArea();
  }

  /** Gets the area the rectangle must stay in. */
  @Nonnull
  public final IRectangle Ĉ() {
    return getMaximumBoundingArea();
  }

  /** Gets how the aspect ratio is kept. */
  @Nonnull
  public final tD ĉ() {
    // The conversion goes back by name, so this returns the tD whose name matches the policy
    // stored at construction.
    return tD.valueOf(getReshapePolicy().name());
  }

  /** Gets the handle that is dragged. */
  @Nonnull
  public final HandlePositions ċ() {
    return getReshapePosition();
  }

  /** Gets how far the top left corner moves per unit of mouse move, per axis. */
  @Nonnull
  public final PointD Ą() {
    // E.g. a factor of (1, 0) moves the corner by the horizontal part only: a mouse move of (5, 3)
    // shifts it by (5, 0).
    return getTopLeftChangeFactor();
  }

  /** Gets how far the bottom right corner moves per unit of mouse move, per axis. */
  @Nonnull
  public final PointD Ć() {
    // The factor works per axis as for the top left corner; (0, 1) follows only vertical mouse
    // moves.
    return getBottomRightChangeFactor();
  }

  /** Gets how much the size changes per unit of mouse move, per axis. */
  @Nonnull
  public final SizeD Ă() {
    // E.g. a factor of (2, 0) grows the width by 10 for a horizontal move of 5 and leaves the
    // height alone.
    return getSizeChangeFactor();
  }

  /** Gets the aspect ratio (width / height) to keep. */
  public final double ă() {
    // E.g. 2 for a rectangle twice as wide as high, such as 200 by 100.
    return getRatio();
  }
}
