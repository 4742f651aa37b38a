package com.syvoto.yfiles.view.input;

/**
 * How a dragged table stripe is put into its new place.
 */
public enum StripeReparentMode {
  /** The stripe cannot be dropped here. */
  INVALID,
  /** The stripe becomes a child of the target stripe. */
  ADD_CHILD,
  /** The stripe is inserted before the target stripe. */
  INSERT_BEFORE,
  /** The stripe is inserted after the target stripe. */
  INSERT_AFTER
}
