package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps the viewport of a {@link CanvasComponent} within bounds: a proposed viewport is moved back
 * inside them, and one that is larger than the bounds is centered on them. Without bounds every
 * viewport is allowed.
 */
public class ViewportLimiter {
  @Nullable
  private RectD bounds;

  /**
   * Gets the world area the viewport is kept in, or null if it is not limited.
   */
  @Nullable
  public final RectD getBounds() {
    return bounds;
  }

  /**
   * Sets the world area the viewport is kept in; null lifts the limit.
   */
  public final void setBounds(@Nullable RectD bounds) {
    this.bounds = bounds;
  }

  /**
   * Returns the viewport that is shown instead of <code>suggestedViewport</code>: the same rectangle
   * if it lies within the bounds, otherwise the rectangle of the same size moved into them.
   * @param canvas the canvas whose viewport is limited
   * @param suggestedViewport the viewport that is about to be shown, in world coordinates
   * @param animated whether the viewport is the target of an animation; the limit is the same
   */
  @Nonnull
  public RectD limitViewport(@Nonnull CanvasComponent canvas, @Nonnull RectD suggestedViewport, boolean animated) {
    RectD limit = bounds;
    // An empty limit counts as no limit, so the suggestion passes unchanged.
    if (limit == null || limit.isEmpty()) {
      return suggestedViewport;
    }
    double x = limitStart(suggestedViewport.getX(), suggestedViewport.getWidth(), limit.getX(), limit.getWidth());
    double y = limitStart(suggestedViewport.getY(), suggestedViewport.getHeight(), limit.getY(), limit.getHeight());
    // When neither coordinate moved, the suggested instance itself is returned rather than a new
    // rectangle.
    if (x == suggestedViewport.getX() && y == suggestedViewport.getY()) {
      return suggestedViewport;
    }
    // Only the position changes; the width and height stay as suggested.
    return new RectD(x, y, suggestedViewport.getWidth(), suggestedViewport.getHeight());
  }

  /**
   * The same as {@link #limitViewport(CanvasComponent, RectD, boolean)}.
   */
  @Nonnull
  public final RectD ā(@Nonnull CanvasComponent canvas, @Nonnull RectD suggestedViewport, boolean animated) {
    return limitViewport(canvas, suggestedViewport, animated);
  }

  // The start of an interval of the given length, moved into [limitStart, limitStart+limitLength];
  // an interval longer than the limit is centered on it.
  private static double limitStart(double start, double length, double limitStart, double limitLength) {
    // A width of 200 on a limit from 0 to 100 starts at 0 + (100 - 200) / 2 = -50 and overhangs by
    // 50 on each side.
    if (length >= limitLength) {
      return limitStart + (limitLength - length) / 2;
    }
    if (start < limitStart) {
      return limitStart;
    }
    // Past the far end, the interval is pulled back until its end meets the limit's end: start 90
    // and length 20 on 0..100 give 80.
    if (start + length > limitStart + limitLength) {
      return limitStart + limitLength - length;
    }
    return start;
  }
}
