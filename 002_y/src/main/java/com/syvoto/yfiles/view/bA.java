package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The {@link ZoomRange} implementation: an immutable pair of zoom limits, optionally tied to a
 * canvas.
 */
final class bA implements ZoomRange {
  private final CanvasComponent canvas;
  private final double minZoom;
  private final double maxZoom;

  /**
   * canvas may be null, and the limits are stored without any check or ordering.
   */
  private bA(@Nullable CanvasComponent canvas, double minZoom, double maxZoom) {
    this.canvas = canvas;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
  }

  /**
   * Creates the range that is used when none is given: no canvas, a minimum of 0 and a maximum of
   * -1, as {@link ZoomRange#create(CanvasComponent)} creates it.
   */
  @Nonnull
  static ZoomRange ā() {
    // Nothing orders the limits: this default has its maximum of -1 below its minimum of 0.
    return ā(null, 0.0, -1.0);
  }

  /**
   * Creates a range with the given canvas and limits; the limits are stored as they are.
   */
  @Nonnull
  static ZoomRange ā(@Nullable CanvasComponent canvas, double minZoom, double maxZoom) {
    return new bA(canvas, minZoom, maxZoom);
  }

  @Override
  public double getMinZoom() {
    return minZoom;
  }

  @Override
  public double getMaxZoom() {
    return maxZoom;
  }

  @Override
  @Nullable
  public CanvasComponent getCanvas() {
    return canvas;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Only types this range is an instance of, such as ZoomRange, are answered; any other type
    // gives null.
    return type.isInstance(this) ? (TLookup) this : null;
  }

  @Override
  public String toString() {
    return "ZoomRange[" + minZoom + ", " + maxZoom + "]";
  }
}
