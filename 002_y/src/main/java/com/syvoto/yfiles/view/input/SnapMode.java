package com.syvoto.yfiles.view.input;

/**
 * The snapping mode of a {@link SnapContext}.
 */
public enum SnapMode {
  /** No particular snapping mode is set. */
  NONE
}
