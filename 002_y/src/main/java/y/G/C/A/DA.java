/*
 * Bundles the listeners and geometry helpers of one run's path search. Cell and path listeners are
 * kept in registration order without duplicates and are told in that order. The finder is created
 * once and holds this object, so the paths it finds reach the path listeners. The static helpers
 * compare cell bounds with a small tolerance to find the border two cells share and the direction
 * of a move, and the finder uses both for each step.
 */
package y.G.C.A;

/**
 * Helpers of the path search on the cells of the partition.
 */
class DA {
  /**
   * Tolerance for comparing coordinates, so bounds that differ only by rounding still count as
   * touching.
   */
  private static final double EPSILON = 1e-6;

  /**
   * The data of the run this path search belongs to.
   */
  final L ċ;
  private final java.util.List cellListeners = new java.util.ArrayList();
  private final java.util.List pathListeners = new java.util.ArrayList();
  private B_2 finder;

  private DA() {
    this.ċ = null;
  }

  /**
   * Creates a path search for the run with the given data.
   */
  DA(final L configuration) {
    this.ċ = configuration;
  }

  /**
   * Registers a listener that is told about each cell a path enters; a listener is added once.
   */
  void ā(final w listener) {
    // contains uses equals, so a listener equal to a registered one is not added again.
    if (!cellListeners.contains(listener)) {
      cellListeners.add(listener);
    }
  }

  /**
   * Removes a cell listener.
   */
  void Ă(final w listener) {
    cellListeners.remove(listener);
  }

  /**
   * Registers a listener that is told about each finished path; a listener is added once.
   */
  void ā(final X listener) {
    if (!pathListeners.contains(listener)) {
      pathListeners.add(listener);
    }
  }

  /**
   * Removes a path listener.
   */
  void Ă(final X listener) {
    pathListeners.remove(listener);
  }

  /**
   * Returns the finder of the paths of this search, created on first use.
   */
  B_2 Ć() {
    // Created lazily and never reset, so every caller shares one finder and its mode.
    if (finder == null) {
      finder = new B_2(this);
    }
    return finder;
  }

  /**
   * Returns the path found for the edge in the run, or null.
   */
  QA ā(final y.A.J edge) {
    return ċ.getResults().ā(edge);
  }

  /**
   * Tells the cell listeners that the path enters the cell through the interval; they add their
   * results to the list.
   */
  void enterCell(final a path, final e cell, final i interval, final java.util.List result,
      final KA context) {
    for (int j = 0; j < cellListeners.size(); j++) {
      ((w) cellListeners.get(j)).ā(path, cell, interval, result, context);
    }
  }

  /**
   * Tells the path listeners about the path, on behalf of the given party.
   */
  void pathFound(final a path, final KA context, final byte onBehalfOf) {
    for (int j = 0; j < pathListeners.size(); j++) {
      ((X) pathListeners.get(j)).ā(path, context, onBehalfOf);
    }
  }

  /**
   * Whether a search for the current edge of the context is followed: the context has a current
   * edge and listeners of cells (<code>cells</code> set) or of paths are registered.
   */
  boolean ā(final KA context, final boolean cells) {
    // Example: with a current edge and one path listener but no cell listener, ā(context, true) is
    // false and ā(context, false) is true.
    return context.getCurrentEdge() != null && !(cells ? cellListeners : pathListeners).isEmpty();
  }

  /**
   * Tells the listeners that a search reached the cell of the given path. With <code>cells</code>
   * set, the cell listeners are told ({@link #enterCell}) the cell (the cell of the path if null),
   * the border it was entered through (the entrance of the path if null) and the cells reached
   * from it; otherwise the path listeners are told ({@link #pathFound}). A given passage is kept
   * as the previous passage of the path and <code>steps</code>, the number of steps the search has
   * made, as its costs. <code>told[0]</code> counts the listeners told.
   */
  void ā(final a path, final e cell, final java.util.List result, final i interval,
      final KA context, final pA passage, final int[] told, final int steps, final boolean cells) {
    if (passage != null) {
      path.setPreviousPassage(passage);
    }
    // The step count replaces any earlier costs, so the listeners read the number of steps rather
    // than a sum of penalties.
    path.setCosts((double) steps);
    if (cells) {
      enterCell(path, cell != null ? cell : path.getCell(), interval != null ? interval : path.getEnterInterval(), result,
          context);
      // Counts listeners, not results: two cell listeners add 2 even if they put nothing into the
      // list.
      told[0] += cellListeners.size();
    } else {
      pathFound(path, context, (byte) 0);
      told[0] += pathListeners.size();
    }
  }

  /**
   * Returns the common border of two neighbouring cells: a vertical piece when <code>to</code>
   * lies left or right of <code>from</code>, a horizontal piece when it lies above or below.
   * Returns null when the cells do not touch.
   */
  static i ā(e from, e to) {
    // A vertical border means the right side of from meets the left side of to, or the reverse.
    // This test runs first, so cells touching only at a corner are reported as vertical.
    if (Math.abs(from.ć() - to.Ą()) < EPSILON || Math.abs(from.Ą() - to.ć()) < EPSILON) {
      final double x = Math.abs(from.ć() - to.Ą()) < EPSILON ? from.ć() : from.Ą();
      final double min = Math.max(from.Ć(), to.Ć());
      final double max = Math.min(from.Ĉ(), to.Ĉ());
      // Example: from at x 0..10, y 0..20 and to at x 10..30, y 5..40 give the piece 5..20 at x =
      // 10. A corner touch gives a piece of length 0, and an overlap short by less than EPSILON is
      // clamped to length 0 as well.
      return min <= max + EPSILON ? new i(min, Math.max(min, max), x, true) : null;
    }
    if (Math.abs(from.Ĉ() - to.Ć()) < EPSILON || Math.abs(from.Ć() - to.Ĉ()) < EPSILON) {
      final double y = Math.abs(from.Ĉ() - to.Ć()) < EPSILON ? from.Ĉ() : from.Ć();
      final double min = Math.max(from.Ą(), to.Ą());
      final double max = Math.min(from.ć(), to.ć());
      return min <= max + EPSILON ? new i(min, Math.max(min, max), y, false) : null;
    }
    return null;
  }

  /**
   * Returns the direction of the move from the cell of the given entrance into the given cell:
   * {@link y.G.YA#Ă} to the right, {@link y.G.YA#Ą} to the left, {@link y.G.YA#ā} down and
   * {@link y.G.YA#ă} up.
   */
  static y.G.YA ā(a from, e to) {
    final e cell = from.getCell();
    // The horizontal tests come first, so a cell lying diagonally counts as right or left; up is
    // the result when no other test matches.
    if (to.Ą() >= cell.ć() - EPSILON) {
      return y.G.YA.Ă;
    } else if (to.ć() <= cell.Ą() + EPSILON) {
      return y.G.YA.Ą;
    } else if (to.Ć() >= cell.Ĉ() - EPSILON) {
      return y.G.YA.ā;
    }
    return y.G.YA.ă;
  }
}
