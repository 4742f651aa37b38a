package com.syvoto.B.B;

/**
 * A geometry row of a shape.
 */
public interface G extends Y {
  /** Tells whether the row is drawn. */
  boolean ƞ();

  /** Tells whether the row is filled. */
  boolean ƙ();

  /** Tells whether the row is part of the path. */
  boolean ƚ();

  /** Returns the shape of the row. */
  java.awt.Shape Ɵ();
}
