package com.syvoto.B.B;

/**
 * The XForm section.
 */
public interface O extends Y {
  /** Returns the transform of the shape. */
  java.awt.geom.AffineTransform ǂ();

  /** Passes this section and its cells to the visitor. */
  void ā(__ visitor);

  /** Returns the x cell used for the shadow offset. */
  H ǀ();

  /** Returns the y cell used for the shadow offset. */
  H ƿ();
}
