package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nullable;

/**
 * The context in which items of a {@link CanvasComponent} are tested and rendered.
 */
public interface ICanvasContext extends ILookup, DA {
  /**
   * The hit test radius, in view coordinates, of contexts that are not bound to a canvas.
   */
  double DEFAULT_HIT_TEST_RADIUS = 3;

  /**
   * A context without a canvas, at zoom level 1 and with the {@link #DEFAULT_HIT_TEST_RADIUS}.
   */
  ICanvasContext DEFAULT = new SimpleCanvasContext(1, DEFAULT_HIT_TEST_RADIUS);

  /**
   * Gets the canvas this context belongs to, or null.
   */
  @Nullable
  CanvasComponent getCanvasComponent();

  /**
   * Gets the current zoom level.
   */
  double getZoom();

  /**
   * Same as {@link #getZoom()}.
   */
  @Override
  default double ص() {
    // Forwards to getZoom, so both forms of the zoom query always agree.
    return getZoom();
  }

  /**
   * Gets the radius in world coordinates within which a point counts as hitting an item.
   */
  double getHitTestRadius();
}
