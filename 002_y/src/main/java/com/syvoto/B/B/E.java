package com.syvoto.B.B;

/**
 * A scratch section.
 */
public interface E extends Y {
  /** Passes this section and its cells to the visitor. */
  void ā(__ visitor);

  /** Returns the X cell. */
  H Ŧ();

  /** Returns the Y cell. */
  H Ť();

  /** Returns the A cell. */
  H Ũ();

  /** Returns the B cell. */
  H ť();

  /** Returns the C cell. */
  H ţ();

  /** Returns the D cell. */
  H ŧ();
}
