package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.geom.AffineTransform;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A render context for rendering outside a painting pass of a canvas, e.g. to measure a component:
 * it describes the current state of the given canvas or, without one, a canvas at zoom 1 that shows
 * the whole world.
 */
public class SimpleRenderContext implements IRenderContext {
  private final CanvasComponent canvas;
  /**
   * An identity map, so visuals are matched by reference; two equal visuals keep separate
   * callbacks.
   */
  private final Map<IVisual, IDisposeVisualCallback> disposeCallbacks = new IdentityHashMap<>();

  /**
   * Creates a context for the current state of the given canvas.
   * @param canvas the canvas, or null for a context without canvas
   */
  public SimpleRenderContext(@Nullable CanvasComponent canvas) {
    this.canvas = canvas;
  }

  @Override
  @Nullable
  public CanvasComponent getCanvasComponent() {
    return canvas;
  }

  @Override
  public double getZoom() {
    // Without a canvas the zoom is 1.
    return canvas != null ? canvas.getZoom() : 1;
  }

  @Override
  public double getHitTestRadius() {
    return canvas != null ? canvas.getHitTestRadius() : ICanvasContext.DEFAULT_HIT_TEST_RADIUS;
  }

  /**
   * Gets the transform from world to view coordinates: the canvas's zoom, with its view point at the
   * origin of the view.
   */
  @Override
  @Nonnull
  public AffineTransform getToWorldTransform() {
    double zoom = getZoom();
    // The translation applies to points before the scale, giving view = zoom × (world −
    // viewPoint). For example, zoom 2 and view point (10, 5) map world (15, 5) to (10, 0).
    AffineTransform world = AffineTransform.getScaleInstance(zoom, zoom);
    if (canvas != null) {
      PointD viewPoint = canvas.getViewPoint();
      world.translate(-viewPoint.getX(), -viewPoint.getY());
    }
    return world;
  }

  /**
   * Gets the canvas's viewport, or the whole world without a canvas.
   */
  @Override
  @Nonnull
  public RectD getClip() {
    // Without a canvas the clip is infinite, so every item counts as inside it.
    return canvas != null ? canvas.getViewport() : RectD.INFINITE;
  }

  @Override
  public void setDisposeCallback(@Nonnull IVisual visual, @Nonnull IDisposeVisualCallback callback) {
    disposeCallbacks.put(visual, callback);
  }

  @Override
  public void childVisualRemoved(@Nonnull IVisual visual) {
    // The callback is removed before it runs, so it runs at most once per registration, and a
    // second removal does nothing.
    IDisposeVisualCallback callback = disposeCallbacks.remove(visual);
    if (callback != null) {
      callback.dispose(this, visual, true);
    }
  }

  @Override
  @Nullable
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Without a canvas every lookup returns null.
    return canvas != null ? canvas.lookup(type) : null;
  }
}
