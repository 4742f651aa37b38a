package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Partitions a rectangular area by the borders of obstacles. It starts with one cell for the
 * whole area; each obstacle splits the cells it overlaps along its borders, so that every cell
 * lies completely inside or completely outside each obstacle. Obstacles can be inserted after
 * the initial partition, too; the listeners are told about new, subdivided and finished cells.
 */
public class DynamicObstacleDecomposition implements IObstaclePartition {
  private static final double EPSILON = 1e-6;

  private final List<PartitionCell> cells = new ArrayList<>();
  private final List<Obstacle> obstacles = new ArrayList<>();
  private final List<IGraphPartitionExtension> listeners = new ArrayList<>();
  private double cellSpacing;
  private Grid grid;
  // the neighbors found for the cells since the cells last changed
  private final Map<PartitionCell, List<Object>> neighborCache = new HashMap<>();

  public DynamicObstacleDecomposition() {
  }

  /**
   * Sets the spacing of the edge segments in a cell and the grid they lie on (or
   * <code>null</code>), which the interval trackers of the cells made from now on use.
   */
  public void setCellSpacing(double spacing, Grid grid) {
    this.cellSpacing = spacing;
    this.grid = grid;
  }

  public void addDynamicDecompositionListener(IGraphPartitionExtension listener) {
    // A listener added twice still gets each event only once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeDynamicDecompositionListener(IGraphPartitionExtension listener) {
    listeners.remove(listener);
  }

  @Override
  public void init(List<Object> obstacleList, YRectangle bounds) {
    clear();
    PartitionCell root = new PartitionCell(bounds, this);
    // Each cell's tracker takes the spacing and grid current at this moment, so setCellSpacing has
    // to be called before init.
    root.setOwner(new CellIntervalTracker(root, cellSpacing, grid));
    cells.add(root);
    for (IGraphPartitionExtension listener : listeners) {
      listener.onCellCreated(root);
    }
    if (obstacleList != null) {
      for (Object o : obstacleList) {
        // Initial obstacles are inserted without a margin; each list element has to be an
        // Obstacle, or the cast fails.
        insertObstacle((Obstacle) o, 0.0);
      }
    }
    // Only init sends onCellFinalized, and only after all initial obstacles; cells made by later
    // insertions never get it.
    for (PartitionCell cell : cells) {
      for (IGraphPartitionExtension listener : listeners) {
        listener.onCellFinalized(cell);
      }
    }
  }

  /**
   * Inserts the obstacle, enlarged by <code>margin</code> on each side, and splits the cells
   * along its borders.
   */
  public void insertObstacle(Obstacle obstacle, double margin) {
    // The unenlarged obstacle is stored; the margin only moves the cuts, and getObstacles tests
    // against the stored bounds.
    obstacles.add(obstacle);
    YRectangle b = obstacle.getBounds();
    double minX = b.getX() - margin;
    double minY = b.getY() - margin;
    double maxX = b.getX() + b.getWidth() + margin;
    double maxY = b.getY() + b.getHeight() + margin;
    // The loop runs over a copy because cells is changed inside it; pieces made for this obstacle
    // are not visited again.
    for (PartitionCell cell : new ArrayList<>(cells)) {
      // A cell that only touches the enlarged box, within EPSILON, is left alone.
      if (cell.getMaxX() <= minX + EPSILON || cell.getMinX() >= maxX - EPSILON
          || cell.getMaxY() <= minY + EPSILON || cell.getMinY() >= maxY - EPSILON) {
        continue;
      }
      double[] xs = cuts(cell.getMinX(), cell.getMaxX(), minX, maxX);
      double[] ys = cuts(cell.getMinY(), cell.getMaxY(), minY, maxY);
      // Two borders on each axis means the cell lies wholly inside the box and needs no split.
      if (xs.length == 2 && ys.length == 2) {
        continue;
      }
      List<Object> pieces = new ArrayList<>();
      // Every split changes neighborhoods, so the cached neighbors are dropped.
      neighborCache.clear();
      int pos = cells.indexOf(cell);
      cells.remove(pos);
      for (int i = 0; i + 1 < xs.length; i++) {
        for (int j = 0; j + 1 < ys.length; j++) {
          PartitionCell piece = new PartitionCell(xs[i], ys[j], xs[i + 1] - xs[i], ys[j + 1] - ys[j], this);
          piece.setOwner(new CellIntervalTracker(piece, cellSpacing, grid));
          // The pieces take the removed cell's place in the list, so all other cells keep their
          // order. A cut at both x borders and one y border gives 3 × 2 = 6 pieces.
          cells.add(pos++, piece);
          pieces.add(piece);
        }
      }
      for (IGraphPartitionExtension listener : listeners) {
        // Each listener hears of the split before it hears of the pieces.
        listener.onCellSubdivided(cell, pieces);
        for (Object piece : pieces) {
          listener.onCellCreated((PartitionCell) piece);
        }
      }
    }
  }

  /**
   * Inserts the obstacle and adds it to the given list of obstacles.
   */
  public void insertObstacle(Obstacle obstacle, List<Object> obstacleList) {
    insertObstacle(obstacle, 0.0);
    // The obstacle is inserted even if the list already holds it; the list gets it at most once.
    if (obstacleList != null && !obstacleList.contains(obstacle)) {
      obstacleList.add(obstacle);
    }
  }

  /**
   * Inserts the obstacle; <code>obstacleContext</code> is the list of obstacles of the graph
   * partition (see {@link GraphPartition#getObstacleContext()}), which the obstacle is added to.
   */
  @SuppressWarnings("unchecked")
  public void addObstacle(Obstacle obstacle, Object obstacleContext) {
    // A context that is not a List still gets the obstacle inserted, but recorded in no list.
    insertObstacle(obstacle, obstacleContext instanceof List ? (List<Object>) obstacleContext : null);
  }

  /**
   * Returns the borders of the pieces of [from, to] cut at <code>a</code> and <code>b</code>
   * where they lie strictly inside.
   */
  private static double[] cuts(double from, double to, double a, double b) {
    List<Double> values = new ArrayList<>();
    values.add(from);
    // Cuts are made only strictly inside the span: from 0 to 10 cut at 3 and 12 gives [0, 3, 10].
    if (a > from + EPSILON && a < to - EPSILON) {
      values.add(a);
    }
    // Requiring b above a keeps a box of zero width from adding the same border twice.
    if (b > from + EPSILON && b < to - EPSILON && b > a + EPSILON) {
      values.add(b);
    }
    values.add(to);
    double[] result = new double[values.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = values.get(i);
    }
    return result;
  }

  /**
   * Returns the number of cells.
   */
  public int size() {
    return cells.size();
  }

  @Override
  public List<Object> getCells(YRectangle rectangle) {
    List<Object> result = new ArrayList<>();
    double minX = rectangle.getX();
    double minY = rectangle.getY();
    double maxX = minX + rectangle.getWidth();
    double maxY = minY + rectangle.getHeight();
    for (PartitionCell cell : cells) {
      // The comparisons are inclusive, so cells that only touch the rectangle count.
      if (cell.getMinX() <= maxX && cell.getMaxX() >= minX && cell.getMinY() <= maxY && cell.getMaxY() >= minY) {
        result.add(cell);
      }
    }
    return result;
  }

  @Override
  public List<Object> getNeighbors(PartitionCell cell) {
    List<Object> known = neighborCache.get(cell);
    if (known != null) {
      // A copy is returned so that callers cannot change the cached list.
      return new ArrayList<>(known);
    }
    List<Object> result = new ArrayList<>();
    for (PartitionCell other : cells) {
      if (other == cell) {
        continue;
      }
      boolean touchX = Math.abs(other.getMinX() - cell.getMaxX()) < EPSILON
          || Math.abs(other.getMaxX() - cell.getMinX()) < EPSILON;
      boolean touchY = Math.abs(other.getMinY() - cell.getMaxY()) < EPSILON
          || Math.abs(other.getMaxY() - cell.getMinY()) < EPSILON;
      boolean overlapX = Math.min(other.getMaxX(), cell.getMaxX()) - Math.max(other.getMinX(), cell.getMinX()) > EPSILON;
      boolean overlapY = Math.min(other.getMaxY(), cell.getMaxY()) - Math.max(other.getMinY(), cell.getMinY()) > EPSILON;
      // Neighbors share a border of positive length; cells that meet only at a corner are not
      // neighbors.
      if (touchX && overlapY || touchY && overlapX) {
        result.add(other);
      }
    }
    neighborCache.put(cell, result);
    return new ArrayList<>(result);
  }

  @Override
  public List<Object> getObstacles(PartitionCell cell) {
    List<Object> result = new ArrayList<>();
    // Only the cell's center is tested, against the unenlarged bounds and inclusive at the
    // borders.
    double cx = (cell.getMinX() + cell.getMaxX()) * 0.5;
    double cy = (cell.getMinY() + cell.getMaxY()) * 0.5;
    for (Obstacle obstacle : obstacles) {
      YRectangle b = obstacle.getBounds();
      if (cx >= b.getX() && cx <= b.getX() + b.getWidth() && cy >= b.getY() && cy <= b.getY() + b.getHeight()) {
        result.add(obstacle);
      }
    }
    return result;
  }

  @Override
  public void clear() {
    // Listeners, spacing and grid survive clear.
    neighborCache.clear();
    cells.clear();
    obstacles.clear();
  }
}
