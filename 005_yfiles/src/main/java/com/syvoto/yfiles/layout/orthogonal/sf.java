package com.syvoto.yfiles.layout.orthogonal;

/**
 * Creates the geometries the obfuscated embedder works in (see {@link GeometryFactory}).
 */
final class sf {
  private sf() {
  }

  /**
   * Creates a geometry on the integer grid.
   */
  static zc f() {
    // Each call returns a new geometry, so callers never share one.
    return new zc();
  }
}
