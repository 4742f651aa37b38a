package com.syvoto.yfiles.view.input;

/**
 * An input mode ({@link qB}) whose gesture may end on a group node, e.g. one that creates an edge
 * by dragging: while the gesture is in progress, the whole area of a group node counts as a hit.
 */
public interface uC extends qB {
  /**
   * Whether the gesture of this mode is in progress.
   */
  boolean Ν();
}
