package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.PortSide;

/**
 * Indices of the node sides, clockwise from the top: north 0, east 1, south 2, west 3.
 */
final class PortSides {

  /**
   * No instances; the class only maps sides to indices.
   */
  private PortSides() {
  }

  /**
   * Returns the index of the given side, or <code>defaultIndex</code> for no particular side.
   */
  static int toIndex(PortSide side, int defaultIndex) {
    // Null means no particular side.
    if (side == null) {
      return defaultIndex;
    }
    // With this order, (side + 1) & 3 is the next side clockwise, and side & 1 separates
    // north/south from east/west; SelfLoopCalculator relies on both.
    switch (side) {
      case NORTH:
        return 0;
      case EAST:
        return 1;
      case SOUTH:
        return 2;
      case WEST:
        return 3;
      // Any other constant also maps to the default.
      default:
        return defaultIndex;
    }
  }
}
