package com.syvoto.B.B;

/**
 * The shadow fill section.
 */
public interface c extends Y {
  /** Returns the shadow scale factor cell. */
  H Ż();

  /** Returns the shadow type cell. */
  H Ÿ();

  /** Returns the shadow x offset cell. */
  H Ŭ();

  /** Returns the shadow y offset cell. */
  H Ŵ();

  /** Returns the shadow direction cell. */
  H Ž();

  /** Tells whether the shadow is shown. */
  boolean ů();

  /** Tells whether the shape has a shadow. */
  boolean Ų();
}
