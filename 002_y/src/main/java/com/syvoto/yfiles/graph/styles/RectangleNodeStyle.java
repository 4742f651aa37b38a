package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Color;

import javax.annotation.Nonnull;

/**
 * A node style that draws the node as a rectangle, filled with a paint and outlined with a pen,
 * whose {@link #getCorners() corners} can be rounded or cut.
 */
public class RectangleNodeStyle extends PaintPenNodeStyleBase<RectangleNodeStyleRenderer>
{
  @Nonnull
  private Corners corners = Corners.ALL;

  @Nonnull
  private CornerStyle cornerStyle = CornerStyle.ROUND;

  /**
   * By default an absolute length of 5. With scaling enabled, it is read as a factor of the
   * shorter side; for example, 0.25 on a 100 x 40 node gives 10.
   */
  private double cornerSize = 5;

  /**
   * False by default, so the corner size counts as a length.
   */
  private boolean cornerSizeScalingEnabled;

  private boolean normalizingGradientsEnabled;

  /**
   * Creates a white rectangle with a black outline and all corners rounded with size 5.
   */
  public RectangleNodeStyle()
  {
    this(new RectangleNodeStyleRenderer());
  }

  /**
   * Creates a style that uses the given renderer.
   */
  public RectangleNodeStyle( @Nonnull RectangleNodeStyleRenderer renderer )
  {
    // Starts as a white fill with a black outline, with the corner defaults set above.
    super(renderer, Color.WHITE, Pen.getBlack());
  }

  /**
   * Gets the corners that are rounded or cut; the others stay square.
   */
  @Nonnull
  public final Corners getCorners() {
    return corners;
  }

  public final void setCorners(@Nonnull Corners value) {
    // Null is rejected so that getCorners never returns null.
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.corners = value;
  }

  /**
   * Gets whether the corners are rounded or cut.
   */
  @Nonnull
  public final CornerStyle getCornerStyle() {
    return cornerStyle;
  }

  public final void setCornerStyle(@Nonnull CornerStyle value) {
    // Null is rejected so that getCornerStyle never returns null.
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.cornerStyle = value;
  }

  /**
   * Gets the size of the corners: an absolute length, or, if
   * {@link #isCornerSizeScalingEnabled() scaling} is enabled, a factor of the shorter side of the
   * node. A size of 0 or less gives square corners.
   */
  public final double getCornerSize() {
    return cornerSize;
  }

  public final void setCornerSize(double value) {
    // Stored without a range check; 0 or less gives square corners.
    this.cornerSize = value;
  }

  /**
   * Gets whether the corner size is a factor of the shorter side of the node instead of a length.
   */
  public final boolean isCornerSizeScalingEnabled() {
    return cornerSizeScalingEnabled;
  }

  public final void setCornerSizeScalingEnabled(boolean value) {
    this.cornerSizeScalingEnabled = value;
  }

  /**
   * Gets whether gradient paints are fitted to the node bounds.
   */
  public final boolean isNormalizingGradientsEnabled() {
    return normalizingGradientsEnabled;
  }

  public final void setNormalizingGradientsEnabled(boolean value) {
    this.normalizingGradientsEnabled = value;
  }

  /**
   * Creates a shallow copy; the copy shares the renderer, paint and pen.
   */
  @Override
  public RectangleNodeStyle clone() {
    return (RectangleNodeStyle) super.clone();
  }
}
