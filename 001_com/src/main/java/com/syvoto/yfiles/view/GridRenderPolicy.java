package com.syvoto.yfiles.view;

/**
 * Determines the rendering performance of the grid.
 */
public enum GridRenderPolicy {
  /**
   * Favours rendering quality of the grid.
   */
  QUALITY,
  /**
   * Favours rendering speed of the grid.
   */
  PERFORMANCE
}
