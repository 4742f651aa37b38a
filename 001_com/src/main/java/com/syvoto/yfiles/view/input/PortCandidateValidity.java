package com.syvoto.yfiles.view.input;

/**
 * Whether a port candidate can be used for a new edge.
 */
public enum PortCandidateValidity {
  /** The candidate can be used. */
  VALID,
  /** The candidate cannot be used. */
  INVALID,
  /** The candidate stands for candidates that depend on the location; ask it for the one at a location. */
  DYNAMIC
}
