package com.syvoto.yfiles.view.input;

/**
 * The obfuscated form of {@link SnapPolicy}: in which direction a coordinate is moved when it is
 * snapped, e.g. to the grid.
 */
public enum L {
  /** The coordinate is not snapped. */
  NO_SNAPPING,
  /** The coordinate is moved to the next greater snap value. */
  TO_GREATER,
  /** The coordinate is moved to the next smaller snap value. */
  TO_SMALLER
}
