package y.G.D;

/**
 * Finds the side of a node box a port lies on.
 */
final class O {
  private O() {
  }

  /**
   * Returns the side of the box the point lies nearest to, as a port direction: 1 north, 2 south,
   * 4 east, 8 west. Ties go to north and south before east and west.
   */
  static int Ă(y.I.M box, y.I.O point) {
    // Each distance is measured to the line of a side, so points outside the box are handled too.
    final double north = Math.abs(point.Ă() - box.ǂ());
    final double south = Math.abs(box.ǂ() + box.ǀ() - point.Ă());
    final double west = Math.abs(point.ā() - box.ǁ());
    final double east = Math.abs(box.ǁ() + box.ƿ() - point.ā());
    final double min = Math.min(Math.min(north, south), Math.min(east, west));
    // Exact comparisons against the minimum give ties in the order north, south, east, west.
    if (min == north) {
      return 1;
    } else if (min == south) {
      return 2;
    } else if (min == east) {
      return 4;
    }
    return 8;
  }
}
