/*
 * Maintains a rectangular subdivision. ā(List, bounds) clears earlier cells and obstacles, seeds
 * one cell over the bounds and inserts every obstacle without margin. Only then does it report all
 * cells as final, so listeners see every creation and split event before any final event. Each
 * insertion replaces every cell the enlarged obstacle cuts with a grid of up to 3 by 3 pieces at
 * the same list position. The lookup methods scan the whole cell or obstacle list, so each takes
 * time linear in its size.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.List;

/**
 * A partition that starts with one cell covering the whole area and splits the cells along the
 * borders of each obstacle that is inserted. Listeners are told about every cell that is created,
 * about to be split, split, and final.
 */
class U implements Q, JA {
  private static final double EPSILON = 1e-6;

  private final List cells = new ArrayList();
  private final List obstacles = new ArrayList();
  /**
   * Listeners stay registered across runs, because Ă() clears only cells and obstacles.
   */
  private final List listeners = new ArrayList();
  private y.I.M bounds;

  U() {
  }

  public void ā(JA.A_2 listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void Ă(JA.A_2 listener) {
    listeners.remove(listener);
  }

  /**
   * Starts with one cell covering the bounds, inserts the obstacles and then reports every cell
   * as final.
   */
  public void ā(List obstacleList, y.I.M bounds) {
    // Clearing first means a second call rebuilds from scratch rather than cutting the previous
    // cells.
    Ă();
    this.bounds = bounds;
    final e root = new e(bounds, this);
    cells.add(root);
    for (int i = 0; i < listeners.size(); i++) {
      ((JA.A_2) listeners.get(i)).ā(root);
    }
    if (obstacleList != null) {
      for (int i = 0; i < obstacleList.size(); i++) {
        ā((bA) obstacleList.get(i), 0.0);
      }
    }
    for (int c = 0; c < cells.size(); c++) {
      for (int i = 0; i < listeners.size(); i++) {
        ((JA.A_2) listeners.get(i)).Ă((e) cells.get(c));
      }
    }
  }

  /**
   * Inserts the obstacle, enlarged by <code>margin</code> on each side, and splits the cells
   * along its borders.
   */
  void ā(bA obstacle, double margin) {
    obstacles.add(obstacle);
    final y.I.M b = obstacle.getBounds();
    final double minX = b.getX() - margin;
    final double minY = b.getY() - margin;
    final double maxX = b.getX() + b.ƿ() + margin;
    final double maxY = b.getY() + b.ǀ() + margin;
    // Iterates over a snapshot because pieces are inserted into cells during the loop; the pieces
    // made for this obstacle are not examined again.
    final List current = new ArrayList(cells);
    for (int c = 0; c < current.size(); c++) {
      final e cell = (e) current.get(c);
      // Skips cells that at most touch the enlarged box, within EPSILON, since no border of the
      // obstacle passes through their interior.
      if (cell.ć() <= minX + EPSILON || cell.Ą() >= maxX - EPSILON
          || cell.Ĉ() <= minY + EPSILON || cell.Ć() >= maxY - EPSILON) {
        continue;
      }
      final double[] xs = cuts(cell.Ą(), cell.ć(), minX, maxX);
      final double[] ys = cuts(cell.Ć(), cell.Ĉ(), minY, maxY);
      // If only the cell's own borders remain, the enlarged box covers the cell on both axes and
      // nothing is split.
      if (xs.length == 2 && ys.length == 2) {
        continue;
      }
      for (int i = 0; i < listeners.size(); i++) {
        ((JA.A_2) listeners.get(i)).ă(cell);
      }
      final List pieces = new ArrayList();
      int pos = cells.indexOf(cell);
      cells.remove(pos);
      for (int i = 0; i + 1 < xs.length; i++) {
        for (int j = 0; j + 1 < ys.length; j++) {
          final e piece = new e(new y.I.M(xs[i], ys[j], xs[i + 1] - xs[i], ys[j + 1] - ys[j]), this);
          // Pieces go where the split cell was, x slab by x slab and, within each slab, from the
          // first y cut on, so the rest of the list keeps its order.
          cells.add(pos++, piece);
          pieces.add(piece);
        }
      }
      for (int i = 0; i < listeners.size(); i++) {
        final JA.A_2 listener = (JA.A_2) listeners.get(i);
        // Each listener gets the split event and then the creation of every piece before the next
        // listener hears anything.
        listener.ā(cell, pieces);
        for (int p = 0; p < pieces.size(); p++) {
          listener.ā((e) pieces.get(p));
        }
      }
    }
  }

  /**
   * Returns the borders of the pieces of [from, to] cut at <code>a</code> and <code>b</code>
   * where they lie strictly inside.
   */
  private static double[] cuts(double from, double to, double a, double b) {
    final List values = new ArrayList();
    values.add(new Double(from));
    // Example: cell x [0, 100] and obstacle x [20, 40] give {0, 20, 40, 100}; cell y [0, 100] and
    // obstacle y [90, 120] give {0, 90, 100}, so 3 times 2 = 6 pieces.
    if (a > from + EPSILON && a < to - EPSILON) {
      values.add(new Double(a));
    }
    if (b > from + EPSILON && b < to - EPSILON && b > a + EPSILON) {
      values.add(new Double(b));
    }
    values.add(new Double(to));
    final double[] result = new double[values.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = ((Double) values.get(i)).doubleValue();
    }
    return result;
  }

  public List ā(y.I.M area) {
    final List result = new ArrayList();
    final double minX = area.getX();
    final double minY = area.getY();
    final double maxX = minX + area.ƿ();
    final double maxY = minY + area.ǀ();
    for (int c = 0; c < cells.size(); c++) {
      final e cell = (e) cells.get(c);
      // The comparisons are closed, so a cell that only touches the area along a border or at a
      // corner is included.
      if (cell.Ą() <= maxX && cell.ć() >= minX && cell.Ć() <= maxY && cell.Ĉ() >= minY) {
        result.add(cell);
      }
    }
    return result;
  }

  /**
   * The cells that intersect the given box, as an array list.
   */
  y.E.M ă(y.I.M box) {
    return new y.E.M(ā(box));
  }

  /**
   * The cells whose centers lie within the bounds of the given obstacle.
   */
  public List ā(bA obstacle) {
    final List result = new ArrayList();
    final y.I.M b = obstacle.getBounds();
    for (int c = 0; c < cells.size(); c++) {
      final e cell = (e) cells.get(c);
      final double cx = (cell.Ą() + cell.ć()) * 0.5;
      final double cy = (cell.Ć() + cell.Ĉ()) * 0.5;
      if (cx >= b.getX() && cx <= b.getX() + b.ƿ() && cy >= b.getY() && cy <= b.getY() + b.ǀ()) {
        result.add(cell);
      }
    }
    return result;
  }

  public List Ą(e cell) {
    final List result = new ArrayList();
    for (int c = 0; c < cells.size(); c++) {
      final e other = (e) cells.get(c);
      if (other == cell) {
        continue;
      }
      // Neighbors share a border within EPSILON and overlap along it by more than EPSILON, so
      // cells that meet only at a corner are not neighbors.
      final boolean touchX = Math.abs(other.Ą() - cell.ć()) < EPSILON
          || Math.abs(other.ć() - cell.Ą()) < EPSILON;
      final boolean touchY = Math.abs(other.Ć() - cell.Ĉ()) < EPSILON
          || Math.abs(other.Ĉ() - cell.Ć()) < EPSILON;
      final boolean overlapX = Math.min(other.ć(), cell.ć()) - Math.max(other.Ą(), cell.Ą()) > EPSILON;
      final boolean overlapY = Math.min(other.Ĉ(), cell.Ĉ()) - Math.max(other.Ć(), cell.Ć()) > EPSILON;
      if (touchX && overlapY || touchY && overlapX) {
        result.add(other);
      }
    }
    return result;
  }

  public List ą(e cell) {
    final List result = new ArrayList();
    final double cx = (cell.Ą() + cell.ć()) * 0.5;
    final double cy = (cell.Ć() + cell.Ĉ()) * 0.5;
    for (int o = 0; o < obstacles.size(); o++) {
      final bA obstacle = (bA) obstacles.get(o);
      final y.I.M b = obstacle.getBounds();
      // Tests against the obstacle's own bounds, without any margin it may have been inserted
      // with.
      if (cx >= b.getX() && cx <= b.getX() + b.ƿ() && cy >= b.getY() && cy <= b.getY() + b.ǀ()) {
        result.add(obstacle);
      }
    }
    return result;
  }

  public y.I.M ā() {
    return bounds;
  }

  public void Ă() {
    cells.clear();
    obstacles.clear();
  }
}
