package com.syvoto.B.B;

/**
 * The sheet of a page.
 */
public interface M extends J {
  /** Passes this sheet and its sections to the visitor. */
  void ā(__ visitor);
}
