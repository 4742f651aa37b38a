package com.syvoto.yfiles.view.input;

/**
 * The purpose a table stripe is drawn for during a gesture.
 */
public enum StripeVisualizationType {
  /** The stripe is being dragged. */
  DRAG_SOURCE,
  /** The stripe is the target of a drop. */
  DROP_TARGET,
  /** The stripe is being resized. */
  RESIZE
}
