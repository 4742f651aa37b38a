package com.syvoto.B.B;

/**
 * The XForm section.
 */
public interface O extends Y {
  /** Returns the transform of the shape. */
  java.awt.geom.AffineTransform ǂ();

  /** Passes this section and its cells to the visitor. */
  void ā(__ visitor);

  /** Returns the x cell of the local pin. */
  H ǀ();

  /** Returns the y cell of the local pin. */
  H ƿ();

  /** Returns the x cell of the pin. */
  H ƻ();

  /** Returns the y cell of the pin. */
  H ƺ();

  /** Returns the width cell. */
  H ƽ();

  /** Returns the height cell. */
  H ƾ();

  /** Returns the angle cell. */
  H Ƽ();

  /** Returns the cell that tells whether the shape is flipped horizontally. */
  H ƹ();

  /** Returns the cell that tells whether the shape is flipped vertically. */
  H ǃ();

  /** Returns the resize mode cell. */
  H ǁ();
}
