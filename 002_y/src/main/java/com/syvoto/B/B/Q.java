package com.syvoto.B.B;

/**
 * The protection section.
 */
public interface Q extends Y {
  /** Passes this section and its cells to the visitor. */
  void ā(__ visitor);

  /** Returns the LockAspect cell. */
  H Ʒ();
}
