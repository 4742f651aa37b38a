package com.syvoto.yfiles.geometry;

/**
 * A point in two-dimensional space as the view code names it; {@link IPoint} extends it, so every
 * point can be passed where a <code>V</code> is expected.
 */
public interface V {
  /**
   * Returns the x-coordinate.
   */
  double ڊ();

  /**
   * Returns the y-coordinate.
   */
  double ڈ();

  /**
   * Same as {@link #ڊ()}.
   */
  default double getX() {
    // Both named getters forward to the short-named methods, so an implementation only has to
    // provide ڊ and ڈ.
    return ڊ();
  }

  /**
   * Same as {@link #ڈ()}.
   */
  default double getY() {
    return ڈ();
  }
}
