package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * Provide a zooming animation for an {@link CanvasComponent} around a point.
 */
final class PointZoomAnimation implements k {
  private final L owner;

  /**
   * Null until the first step; afterwards holds the values this animation set, used to detect
   * outside changes.
   */
  private Double lastZoom;
  private PointD lastPoint;

  private PointD startPoint = new PointD();
  private PointD endPoint = new PointD();

  private double startZoom;
  private double targetZoom;

  private double logStartZoom;
  private double startZoomLog2;
  private double logEndZoom;
  private double endZoomLog2;

  private double easeStart;
  private double easeRange;

  private Duration duration;

  private boolean zoomUnchanged;
  private SizeD lastInnerSize = new SizeD();

  private boolean stopped;

  private static final double LOG_2 = Math.log(2);

  public PointZoomAnimation(
      final L owner,
      final @Nonnull PointD endPoint,
      final double targetZoom,
      final @Nonnull Duration duration) {
    this.owner = owner;
    this.setEndPoint(endPoint);
    this.setTargetZoom(targetZoom);
    this.setDuration(duration);
  }

  /**
   * Gets the point that is zoomed into.
   * @return the end point.
   */
  public final @Nonnull PointD getEndPoint() {
    return endPoint;
  }

  /**
   * Sets the point that is zoomed into.
   * @param endPoint the end point.
   */
  public final void setEndPoint(final @Nonnull PointD endPoint) {
    this.endPoint = endPoint;
  }

  @Override
  public final @Nonnull Duration getDuration() {
    return duration;
  }

  public final void setDuration(final @Nonnull Duration duration) {
    this.duration = duration;
  }

  /**
   * Gets the zoom factor.
   * @return the target zoom.
   */
  public final double getTargetZoom() {
    return targetZoom;
  }

  /**
   * Sets the zoom factor.
   * @param targetZoom the target zoom.
   */
  public final void setTargetZoom(final double targetZoom) {
    this.targetZoom = targetZoom;
  }

  @Override
  public final void initialize() {
    final CanvasComponent c = owner.Ă;
    startZoom = c.getZoom();
    logStartZoom = Math.log(startZoom);
    startZoomLog2 = logStartZoom / LOG_2;

    final SizeD size = c.getInnerSize();
    updateZoomRange(size);
    startPoint = c.getViewPoint();
  }

  private void updateZoomRange(final @Nonnull SizeD innerSize) {
    // The end zoom is the fixed target zoom, so a resize only refreshes the easing bounds and the
    // unchanged flag.
    final double endZoom = this.getTargetZoom();
    logEndZoom = Math.log(endZoom);
    endZoomLog2 = logEndZoom / LOG_2;

    lastInnerSize = innerSize;

    easeStart = ease(0);
    easeRange = ease(1) - easeStart;
    // Equal zooms would make ease() divide by zero, so linear view point interpolation is used
    // instead.
    zoomUnchanged = Math.abs(startZoom - endZoom) < 1e-8;
  }

  // Easing term for the view point interpolation, derived from the logarithmic zoom range
  // so that the view point moves in step with the zoom level.
  private double ease(final double t) {
    return Math.pow(2.0, (startZoomLog2 - endZoomLog2) * t - startZoomLog2) / (logStartZoom - logEndZoom);
  }

  @Override
  public final void animate(final double progress) {
    if (stopped) {
      return;
    }

    final CanvasComponent c = owner.Ă;

    // stop if someone else changed the view point or zoom in the meantime
    if (lastPoint != null && PointD.Ē(lastPoint, c.getViewPoint()) ||
        lastZoom != null && (lastZoom != c.getZoom()))
    {
      restore();
      stopped = true;
      return;
    }

    final SizeD inner = c.getInnerSize();

    if (SizeD.Ą(lastInnerSize, inner)) {
      updateZoomRange(inner);
    }

    // The interpolated zoom is passed through the canvas before use and the resulting value is
    // remembered for change detection.
    final double zoom = c.ě(Math.pow(
        2.0, (1 - progress) * startZoomLog2 + progress * endZoomLog2));
    PointD viewPoint;
    if (zoomUnchanged) {
      viewPoint = PointD.đ(PointD.Ă(1 - progress, startPoint), PointD.Ă(progress, this.getEndPoint()));
      if (CanvasComponent.Ἰ) {
        final double easeProgress = (ease(progress) - easeStart) / easeRange;
        viewPoint = PointD.đ(PointD.Ă(1 - easeProgress, startPoint), PointD.Ă(easeProgress, this.getEndPoint()));
      }
    } else {
      final double easeProgress = (ease(progress) - easeStart) / easeRange;
      viewPoint = PointD.đ(PointD.Ă(1 - easeProgress, startPoint), PointD.Ă(easeProgress, this.getEndPoint()));
    }

    // The flag on the canvas is set only while zoom and view point are applied and is always
    // cleared, even if a setter throws.
    try {
      c.Ὑ = true;
      c.setZoom(zoom);
      c.setViewPoint(viewPoint);
    } finally {
      c.Ὑ = false;
      c.ă(CanvasComponent.Ἧ);
      // Only the final step clears the canvas reference.
      if (progress == 1) {
        c.ā((Y) null);
      }
    }

    lastZoom = zoom;
    lastPoint = viewPoint;
  }

  public final void stop() {
    this.stopped = true;
    owner.Ă.ā((Y) null);
  }

  @Override
  public final void restore() {
    // After a stop the owner's animation state is left untouched.
    if (!stopped) {
      // reset animation properties
      owner.Ą = L.A_2.NONE;
      owner.ć = null;
    }
  }
}
