package com.syvoto.B.B;

/**
 * The misc section.
 */
public interface N extends Y {
  /** Passes this section and its cells to the visitor. */
  void ā(__ visitor);

  /** Returns the DropOnPageScale cell. */
  H ƭ();

  /** Returns the HideText cell. */
  H Ƭ();
}
