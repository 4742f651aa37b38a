package com.syvoto.yfiles.view;

/**
 * Describes decisions on how to render the grid.
 */
public enum GridRenderPolicy {
  /**
   * Grid rendering favors quality.
   */
  QUALITY,
  /**
   * Grid rendering favors performance.
   */
  PERFORMANCE
}
