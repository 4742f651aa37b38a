package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.PortDirections;

/**
 * Finds the side of a node box at which a point lies.
 */
final class PortSideFinder {
  private PortSideFinder() {
  }

  /**
   * Returns the side of the box that the point lies at, as the value of a {@link PortDirections}: for a point
   * outside the box, the side it lies farthest beyond; for a point inside or on the border, the nearest side.
   */
  static int getDirection(YRectangle bounds, YPoint point) {
    double north = bounds.getY() - point.getY();
    double south = point.getY() - (bounds.getY() + bounds.getHeight());
    double west = bounds.getX() - point.getX();
    double east = point.getX() - (bounds.getX() + bounds.getWidth());
    // each value is the distance beyond that side; it is negative for a point on the inner side of it,
    // so the largest value names the side beyond which the point lies, or the nearest one from inside
    int direction = PortDirections.NORTH.value();
    // On ties the first side checked wins: north, then east, south, west. Example: box
    // (0,0,100,50) and point (110,20) give east 10, the only positive value, so EAST.
    double best = north;
    if (east > best) {
      best = east;
      direction = PortDirections.EAST.value();
    }
    if (south > best) {
      best = south;
      direction = PortDirections.SOUTH.value();
    }
    // West is checked last, so the best value need not be updated here.
    if (west > best) {
      direction = PortDirections.WEST.value();
    }
    return direction;
  }
}
