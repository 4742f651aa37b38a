package com.syvoto.yfiles.view.input;

/**
 * The orientation of an edge segment.
 */
public enum qD {
  /** The segment runs parallel to the x axis. */
  HORIZONTAL,
  /** The segment runs parallel to the y axis. */
  VERTICAL,
  /** The segment is neither horizontal nor vertical. */
  NON_ORTHOGONAL
}
