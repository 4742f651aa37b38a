package com.syvoto.yfiles.layout.hierarchic;

/**
 * Converts a distance given in the units of the layout settings into the distance used in the drawing, for
 * example the offset of the bends that the edge group routing inserts.
 */
interface DistanceAdjuster
{
  /**
   * Returns the distance in the drawing for the given distance.
   */
  double adjust(double distance);
}
