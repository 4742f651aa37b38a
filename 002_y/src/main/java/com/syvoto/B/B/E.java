package com.syvoto.B.B;

/**
 * A scratch section.
 */
public interface E extends Y {
  /** Passes this section and its cells to the visitor. */
  void ā(__ visitor);
}
