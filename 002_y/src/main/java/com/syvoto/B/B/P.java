package com.syvoto.B.B;

/**
 * A section of a sheet.
 */
public interface P extends Y {
  /** Tells whether the path of the shape is drawn. */
  boolean Ł();
}
