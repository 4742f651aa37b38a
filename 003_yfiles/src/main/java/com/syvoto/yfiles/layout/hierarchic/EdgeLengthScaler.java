package com.syvoto.yfiles.layout.hierarchic;

/**
 * Converts a length given in the units of the layout settings into the length used in the drawing, for example
 * the minimum length of an octilinear segment.
 */
interface EdgeLengthScaler
{
  /**
   * Returns the length in the drawing for the given length.
   */
  double scale(double length);
}
