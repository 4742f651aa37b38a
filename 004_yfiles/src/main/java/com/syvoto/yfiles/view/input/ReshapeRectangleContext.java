package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

import javax.annotation.Nonnull;

/**
 * Describes a running reshape of a rectangle for snapping: the bounds at the start, the size limits,
 * and how a move of the mouse changes the corners and the size.
 */
public class ReshapeRectangleContext {
  /**
   * All set once in the constructor and never reassigned; the geometry objects passed in are
   * stored as given, not copied here.
   */
  private final RectD initialBounds;
  private final ISize minimumSize;
  private final ISize maximumSize;
  /**
   * Check for a negative width before treating this rectangle as a constraint.
   */
  private final IRectangle minimumEnclosedArea;
  private final IRectangle maximumBoundingArea;
  private final ReshapePolicy reshapePolicy;
  private final HandlePositions reshapePosition;
  /**
   * Example for the top left handle: top left factor (1, 1), bottom right factor (0, 0), size
   * factor (-1, -1); a mouse move of (10, 5) moves the top left corner by (10, 5) and shrinks the
   * size by 10 by 5.
   */
  private final PointD topLeftChangeFactor;
  /**
   * Example for the bottom right handle: top left factor (0, 0), bottom right factor (1, 1), size
   * factor (1, 1); a move of (10, 5) grows a 100 by 50 rectangle to 110 by 55.
   */
  private final PointD bottomRightChangeFactor;
  private final SizeD sizeChangeFactor;
  /**
   * Width over height, e.g. 2 for a 100 by 50 rectangle; a width of 80 then goes with a height of
   * 40.
   */
  private final double ratio;

  /**
   * Creates the context.
   * @param initialBounds The bounds when the reshape started.
   * @param minimumSize The smallest size allowed.
   * @param maximumSize The greatest size allowed.
   * @param minimumEnclosedArea The area the rectangle must enclose; a negative width means none.
   * @param maximumBoundingArea The area the rectangle must stay in.
   * @param reshapePolicy How the aspect ratio is kept.
   * @param reshapePosition The handle that is dragged.
   * @param topLeftChangeFactor How far the top left corner moves per unit of mouse move, per axis.
   * @param bottomRightChangeFactor How far the bottom right corner moves per unit of mouse move, per axis.
   * @param sizeChangeFactor How much the size changes per unit of mouse move, per axis.
   * @param ratio The aspect ratio (width / height) to keep.
   */
  public ReshapeRectangleContext(@Nonnull RectD initialBounds, @Nonnull ISize minimumSize, @Nonnull ISize maximumSize,
                                 @Nonnull IRectangle minimumEnclosedArea, @Nonnull IRectangle maximumBoundingArea,
                                 @Nonnull ReshapePolicy reshapePolicy, @Nonnull HandlePositions reshapePosition,
                                 @Nonnull PointD topLeftChangeFactor, @Nonnull PointD bottomRightChangeFactor,
                                 @Nonnull SizeD sizeChangeFactor, double ratio) {
    this.initialBounds = initialBounds;
    this.minimumSize = minimumSize;
    this.maximumSize = maximumSize;
    this.minimumEnclosedArea = minimumEnclosedArea;
    this.maximumBoundingArea = maximumBoundingArea;
    this.reshapePolicy = reshapePolicy;
    this.reshapePosition = reshapePosition;
    this.topLeftChangeFactor = topLeftChangeFactor;
    this.bottomRightChangeFactor = bottomRightChangeFactor;
    this.sizeChangeFactor = sizeChangeFactor;
    // Nothing is checked: @Nonnull is only an annotation, so a null passed in comes back from the
    // getter.
    this.ratio = ratio;
  }

  /** Gets the bounds when the reshape started. */
  @Nonnull
  public final RectD getInitialBounds() {
    return initialBounds;
  }

  /** Gets the smallest size allowed. */
  @Nonnull
  public final ISize getMinimumSize() {
    return minimumSize;
  }

  /** Gets the greatest size allowed. */
  @Nonnull
  public final ISize getMaximumSize() {
    return maximumSize;
  }

  /** Gets the area the rectangle must enclose; a negative width means none. */
  @Nonnull
  public final IRectangle getMinimumEnclosedArea() {
    return minimumEnclosedArea;
  }

  /** Gets the area the rectangle must stay in. */
  @Nonnull
  public final IRectangle getMaximumBoundingArea() {
    return maximumBoundingArea;
  }

  /** Gets how the aspect ratio is kept. */
  @Nonnull
  public final ReshapePolicy getReshapePolicy() {
    return reshapePolicy;
  }

  /** Gets the handle that is dragged. */
  @Nonnull
  public final HandlePositions getReshapePosition() {
    return reshapePosition;
  }

  /** Gets how far the top left corner moves per unit of mouse move, per axis. */
  @Nonnull
  public final PointD getTopLeftChangeFactor() {
    return topLeftChangeFactor;
  }

  /** Gets how far the bottom right corner moves per unit of mouse move, per axis. */
  @Nonnull
  public final PointD getBottomRightChangeFactor() {
    return bottomRightChangeFactor;
  }

  /** Gets how much the size changes per unit of mouse move, per axis. */
  @Nonnull
  public final SizeD getSizeChangeFactor() {
    return sizeChangeFactor;
  }

  /** Gets the aspect ratio (width / height) to keep. */
  public final double getRatio() {
    return ratio;
  }
}
