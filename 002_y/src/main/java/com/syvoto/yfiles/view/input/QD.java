package com.syvoto.yfiles.view.input;

/**
 * The orientation of a snap line.
 */
public enum QD {
  /** A line parallel to the x axis. */
  HORIZONTAL,
  /** A line parallel to the y axis. */
  VERTICAL
}
