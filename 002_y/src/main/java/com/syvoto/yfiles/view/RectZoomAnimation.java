package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * An animation that zooms to a rectangular area of the given {@link CanvasComponent}
 * and maintains this view.
 * <p>
 * When the canvas size changes, the view point and zoom level is updated automatically to maintain the target view.
 * </p>
 * <p>
 * The animation uses {@link Duration} to specify the animation-time and a default easing function that
 * leads to a smooth zoom to the given area.
 * </p>
 */
public class RectZoomAnimation implements k {
  /**
   * The canvas is fixed for the lifetime of the animation; only the target, duration, insets,
   * alignments and maximum zoom can be changed afterwards.
   */
  private final CanvasComponent component;

  private RectD targetRect;
  private RectD viewRect = new RectD();
  private Duration duration;

  private int savedHAlignment = DEFAULT_H_ALIGNMENT;
  private int savedVAlignment = DEFAULT_V_ALIGNMENT;

  // animation state
  private double startZoom;
  private PointD startCenter = new PointD();
  private double logStartZoom;
  private double startZoomLog2;
  private double logEndZoom;
  private double endZoomLog2;

  private double easeStart;
  private double easeRange;

  private boolean zoomUnchanged;
  private PointD endCenter = new PointD();
  private BA savedMode = BA.Œ;
  private boolean cancelled;
  private SizeD lastInnerSize = new SizeD();
  private boolean fitToViewport;
  private double maxZoom;
  private int hAlignment = DEFAULT_H_ALIGNMENT;
  private int vAlignment = DEFAULT_V_ALIGNMENT;

  private InsetsD insets = new InsetsD();

  private static final double LOG_2 = Math.log(2);

  /**
   * Constructs a new {@link RectZoomAnimation} instance.
   * @param canvasControl the canvas control to use
   * @param targetRect the target rectangle within the canvas' world coordinate system to be zoomed onto
   * @param duration the animation time
   */
  @SuppressWarnings("JavadocReference")
  public RectZoomAnimation(
      final @Nonnull CanvasComponent canvasControl,
      final @Nonnull RectD targetRect,
      final @Nonnull Duration duration) {
    if (canvasControl == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("canvasControl cannot be null!", "canvas");
    }
    this.setHAlignment(DEFAULT_H_ALIGNMENT);
    this.setVAlignment(DEFAULT_V_ALIGNMENT);
    this.component = canvasControl;
    this.targetRect = targetRect;
    this.duration = duration;
    this.setMaxZoom(Double.POSITIVE_INFINITY);
  }

  /**
   * Gets the rectangle that should be displayed.
   * @return the target rectangle
   */
  public final @Nonnull RectD getTargetRect() {
    return targetRect;
  }

  /**
   * Sets the rectangle that should be displayed.
   * @param targetRect the target rectangle
   */
  public final void setTargetRect(final @Nonnull RectD targetRect) {
    this.targetRect = targetRect;
  }

  /**
   * Indicates whether the viewport should be changed to keep the visibility of contents
   * that are already in view.
   * @return {@code true} if the animation should adjust the viewport;
   *   otherwise, {@code false}
   */
  public final boolean isFitToViewport() {
    return fitToViewport;
  }

  /**
   * Sets if the viewport should be changed to keep the visibility of contents
   * that are already in view.
   * @param fitToViewport {@code true} if the viewport is allowed to be adjusted;
   *   otherwise, {@code false}
   */
  public final void setFitToViewport(final boolean fitToViewport) {
    this.fitToViewport = fitToViewport;
  }

  @Override
  public final @Nonnull Duration getDuration() {
    return duration;
  }

  /**
   * Sets the animation duration.
   * In other words the amount of time the animation takes to reach the target state.
   * @param duration the new duration
   */
  public final void setDuration(final @Nonnull Duration duration) {
    this.duration = duration;
  }

  /**
   * Gets the maximum zoom.
   * When the zoom level required to show the complete bounds exceeds this maximum, the maximum is used instead.
   * The default is {@code +Inf}. Specifying zero or a negative value makes no sense.
   * @return the maximum zoom
   */
  public final double getMaxZoom() {
    return maxZoom;
  }

  /**
   * Sets the {@link #getMaxZoom() maximum zoom}.
   * @param value the maximum
   */
  public final void setMaxZoom(final double value) {
    maxZoom = value;
  }

  /**
   * Called by the animator to initialize the animation at its start.
   */
  @Override
  public void initialize() {
    savedHAlignment = component.כ();
    savedVAlignment = component.և();
    savedMode = component.օ();

    component.ğ(getHAlignment());
    component.ā(BA.Œ);
    component.Ğ(getVAlignment());

    startZoom = component.getZoom();
    startCenter = component.getCenter();
    logStartZoom = Math.log(startZoom);
    startZoomLog2 = logStartZoom / LOG_2;

    SizeD innerSize = component.getInnerSize();
    // Each side is clamped to at least 0.1 so a degenerate (point or line) target still yields a
    // finite fit scale instead of a division by zero.
    SizeD targetSize = new SizeD(Math.max(targetRect.width, 0.1), Math.max(targetRect.height, 0.1));
    RectD targetRectCentered = RectD.ā(com.syvoto.yfiles.geometry.b.ć(targetRect), targetSize);

    // Fit scale is the smaller of the two axis ratios, so the whole target fits; e.g. an 800x600
    // inner area with no insets and a 400x100 target gives min(2, 6) = 2.
    double scale = computeFitScale(targetSize, innerSize, getInsets());

    // The fit scale is capped by the maximum zoom; with the default of +Inf the fit scale is used
    // unchanged.
    double maxScale = Math.min(getMaxZoom(), scale);
    RectD r = CanvasComponent.ā(targetRectCentered, innerSize, getInsets(), maxScale);

    // The viewport adjustment is only attempted when requested and the component check passes;
    // otherwise the computed rectangle is used as is.
    if (isFitToViewport() && !component.տ()) {
      this.viewRect = component.ջ().ā(component, r, true);
      if (CanvasComponent.Ἰ) {
        this.viewRect = r;
      }
    } else {
      this.viewRect = r;
    }
    // Must run after viewRect is final, because the end zoom and the easing bounds are derived
    // from it.
    updateZoomRange(innerSize);
    // The end center is taken once per initialize and is not recomputed when the canvas is resized
    // during the animation.
    this.endCenter = viewRect.getCenter();
  }

  private double computeFitScale(
      final @Nonnull SizeD targetSize, final @Nonnull SizeD innerSize, final @Nonnull InsetsD insets) {
    // Any non-positive dimension makes the ratio meaningless, so the neutral scale 1 is returned
    // instead.
    if (!(innerSize.height > 0 && innerSize.width > 0 &&
        targetSize.width > 0 && targetSize.height > 0)) {
      return 1;
    }
    InsetsD i = insets;
    // Insets larger than the inner size would give zero or negative space; clamping to 1 keeps the
    // scale positive.
    double w1 = Math.max(1, innerSize.width - i.getHorizontalInsets());
    double h1 = Math.max(1, innerSize.height - i.getVerticalInsets());
    return Math.min(w1 / targetSize.width, h1 / targetSize.height);
  }

  private void updateZoomRange(final @Nonnull SizeD innerSize) {
    // An empty view rectangle would divide by zero, so the current zoom is kept as the end zoom.
    final double endZoom = viewRect.width == 0 || viewRect.height == 0
        ? startZoom
        : Math.min(innerSize.width / viewRect.width, innerSize.height / viewRect.height);

    logEndZoom = Math.log(endZoom);
    endZoomLog2 = logEndZoom / LOG_2;

    // Remembered so animate can detect a resize and recompute the zoom range for the new inner
    // size.
    lastInnerSize = innerSize;

    easeStart = ease(0);
    easeRange = ease(1) - easeStart;
    // When start and end zoom are equal, ease() divides by log(start) - log(end) = 0, so animate
    // falls back to linear interpolation of the center.
    zoomUnchanged = Math.abs(startZoom - endZoom) < 1e-8;
  }

  private static final int DEFAULT_H_ALIGNMENT = 31;
  private static final int DEFAULT_V_ALIGNMENT = 21;

  /**
   * Gets or sets the animation target's horizontal alignment that allows for placing the target within the visible area.
   * @return the target's horizontal alignment
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.INT_TYPE, intValue = DEFAULT_H_ALIGNMENT)
  public final int getHAlignment() {
    return hAlignment;
  }

  /**
   * Sets the {@link #getHAlignment() horizontal alignment}.
   * @param value the horizontal alignment
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.INT_TYPE, intValue = DEFAULT_H_ALIGNMENT)
  public final void setHAlignment(final int value) {
    this.hAlignment = value;
  }

  /**
   * Gets or sets the animation target's vertical alignment that allows for placing the target within the visible area.
   * @return the target's vertical alignment
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.INT_TYPE, intValue = DEFAULT_V_ALIGNMENT)
  public final int getVAlignment() {
    return vAlignment;
  }

  /**
   * Sets the {@link #getVAlignment() vertical alignment}.
   * @param value the vertical alignment
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.INT_TYPE, intValue = DEFAULT_V_ALIGNMENT)
  public final void setVAlignment(final int value) {
    this.vAlignment = value;
  }

  /**
   * Gets or sets the amount of space that will remain free on both sides of the contents within the viewport.
   * @return the amount of space that will remain free on both sides of the contents
   */
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final @Nonnull InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the {@link #getInsets() insets}.
   * @param value the new insets
   */
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final void setInsets(final @Nonnull InsetsD value) {
    this.insets = value;
  }

  // Easing term for the center interpolation, derived from the logarithmic zoom range
  // so that the center moves in step with the zoom level.
  private double ease(final double t) {
    // Returns 2^(-zoomLog2 at t) divided by the log zoom span, i.e. proportional to the inverse of
    // the interpolated zoom; normalising with easeStart and easeRange maps t = 0 to 0 and t = 1 to
    // 1.
    return Math.pow(2.0, (startZoomLog2 - endZoomLog2) * t - startZoomLog2) / (logStartZoom - logEndZoom);
  }

  /**
   * Called by the animator to perform an animation step.
   * @param progress a value in range [0, 1] that indicates the current progress
   */
  @Override
  public void animate(final double progress) {
    if (!cancelled) {
      SizeD inner = component.getInnerSize();
      if (SizeD.Ą(lastInnerSize, inner)) {
        updateZoomRange(inner);
      }
      // Zoom is interpolated linearly in log2 space, so halving and doubling steps take equal
      // time; e.g. from 1 to 4 the midpoint zoom is 2, not 2.5.
      setZoom(Math.pow(2.0, (1 - progress) * startZoomLog2 + progress * endZoomLog2));

      if (zoomUnchanged) {
        PointD center = PointD.đ(PointD.Ă(1 - progress, startCenter), PointD.Ă(progress, endCenter));
        setCenter(center);
        if (!CanvasComponent.Ἰ) {
          return;
        }
      }

      // The eased fraction is used so the center moves at a rate matching the exponential zoom
      // change.
      double easeProgress = (ease(progress) - easeStart) / easeRange;

      PointD center = PointD.đ(PointD.Ă(1 - easeProgress, startCenter), PointD.Ă(easeProgress, endCenter));
      setCenter(center);
    }
  }

  /**
   * Sets the view point of the canvas.
   * <p>Calls {@link CanvasComponent#setViewPoint(PointD)} with the given value. This method
   * is called by {@link RectZoomAnimation#animate(double)} so that concrete classes can override this method to do other
   * stuff with the view point.</p>
   * @param value the new view point
   */
  protected void setViewPoint(final @Nonnull PointD value) {
    component.setViewPoint(value);
  }

  /**
   * Sets the center of the canvas.
   * <p>Calls {@link CanvasComponent#setCenter(PointD)} with the given value. This method
   * is called by {@link RectZoomAnimation#animate(double)} so that concrete classes can override this method to do other
   * stuff with the center.</p>
   * @param value the new center
   */
  protected void setCenter(final @Nonnull PointD value) {
    component.setCenter(value);
  }

  /**
   * Sets the {@link CanvasComponent#getZoom() zoom level}.
   * <p>Calls {@link CanvasComponent#setZoom(double)} with the given value. This method
   * is called by {@link RectZoomAnimation#animate(double)} so that concrete classes can override this method to do other
   * stuff with the zoom level.</p>
   * @param value the new zoom level
   */
  protected void setZoom(final double value) {
    component.setZoom(value);
  }

  /**
   * Called by the animator to abort animating.
   */
  public void cancel() {
    // restore runs before the flag is set, so cancel still restores the saved alignments and mode;
    // afterwards animate and restore do nothing.
    restore();
    this.cancelled = true;
  }

  /**
   * Called by the animator to restore the actual state when finished animating.
   */
  @Override
  public void restore() {
    // Only values that differ from the animation's own settings are written back.
    if (!cancelled) {
      if (getHAlignment() != savedHAlignment) {
        component.ğ(savedHAlignment);
      }

      if (getVAlignment() != savedVAlignment) {
        component.Ğ(savedVAlignment);
      }

      if (!BA.Œ.equals(savedMode)) {
        component.ā(savedMode);
      }
    }
  }
}
