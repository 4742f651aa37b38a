package com.syvoto.yfiles.view;

/**
 * The context of a canvas operation, as the obfuscated code refers to it; {@link ICanvasContext}
 * extends it, so every canvas context is one.
 */
public interface DA {
  /**
   * Returns the zoom level of the canvas.
   */
  double ص();
}
