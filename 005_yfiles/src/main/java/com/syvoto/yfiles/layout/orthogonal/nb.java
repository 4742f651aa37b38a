package com.syvoto.yfiles.layout.orthogonal;

/**
 * A straight segment between two grid points, as the obfuscated code refers to it. Every
 * {@link GridSegment} is one.
 */
interface nb {
  /**
   * Returns the point the segment ends at.
   */
  y d();
}
