package com.syvoto.B.B;

/**
 * The sheet of a shape.
 */
public interface K extends J {
  /** Returns the indexed sub shape. */
  K Ĉ(int index);
}
