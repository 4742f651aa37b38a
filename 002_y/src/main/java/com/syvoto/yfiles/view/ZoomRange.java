package com.syvoto.yfiles.view;

import javax.annotation.Nullable;

/**
 * A zoom range.
 */
public interface ZoomRange extends com.syvoto.yfiles.graph.ILookup {

  /**
   * The default zoom range.
   */
  ZoomRange DEFAULT = bA.ā();

  /**
   * The minimum zoom level.
   */
  double getMinZoom();

  /**
   * The maximum zoom level.
   */
  double getMaxZoom();

  /**
   * The canvas inside which the range is valid, or <code>null</code>.
   */
  @Nullable
  CanvasComponent getCanvas();

  /**
   * Creates a new instance of {@link ZoomRange} with the given <code>minZoom</code> and <code>maxZoom</code> set to -1.
   */
  static ZoomRange create(CanvasComponent canvas, double minZoom) {
    // A maximum of -1 is passed along as it stands; how it is read depends on the factory.
    return create(canvas, minZoom, -1.0);
  }

  /**
   * Creates a new instance of {@link ZoomRange} with <code>minZoom</code> set to 0, <code>maxZoom</code> set to -1, <code>canvas</code> set to <code>canvas</code>.
   */
  static ZoomRange create(CanvasComponent canvas) {
    return create(canvas, 0.0, -1.0);
  }

  /**
   * Creates a new instance of {@link ZoomRange} with <code>minZoom</code> and <code>maxZoom</code> set to <code>minZoom</code> and <code>maxZoom</code>, respectively.
   */
  static ZoomRange create(CanvasComponent canvas, double minZoom, double maxZoom) {
    // minZoom and maxZoom are passed on without checking their order or sign.
    return bA.ā(canvas, minZoom, maxZoom);
  }
}
