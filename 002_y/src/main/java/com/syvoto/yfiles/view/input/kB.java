package com.syvoto.yfiles.view.input;

/**
 * The obfuscated form of {@link StripeVisualizationType}: for which role of a table stripe during
 * a drag a visualization is wanted.
 */
public enum kB {
  /** The stripe that is dragged. */
  DRAG_SOURCE,
  /** The place the dragged stripe would be dropped at. */
  DROP_TARGET
}
