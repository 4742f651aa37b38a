package com.syvoto.yfiles.view;

/**
 * The kinds of grids that grid painters draw.
 */
public enum GridStyle {
  /**
   * Horizontal and vertical lines.
   */
  LINES,

  /**
   * Horizontal lines only.
   */
  HORIZONTAL_LINES,

  /**
   * Vertical lines only.
   */
  VERTICAL_LINES
}
