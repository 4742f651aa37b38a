package com.syvoto.yfiles.view.input;

/**
 * Whether a port candidate ({@link hC}) can be used for a new edge.
 */
public enum UC {
  /** The candidate can be used. */
  VALID,
  /** The candidate cannot be used. */
  INVALID,
  /** The candidate stands for candidates that depend on the location. */
  DYNAMIC
}
