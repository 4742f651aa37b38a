package com.syvoto.B.B;

/**
 * Reads one named member out of a sheet element.
 */
public interface Z {
  /** Returns the style type of the member. */
  int ā();

  /** Returns the member of the given sheet. */
  S ā(J sheet);
}
