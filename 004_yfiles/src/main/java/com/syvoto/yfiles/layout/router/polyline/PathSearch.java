/*
 * Routes edges through the cells of a graph partition with a best-first search that runs from the
 * cells of an edge's source node to the cells of its target node. findPaths takes the context's
 * edges in order. For each edge it sets up a request, calls findPath, and stores any path found
 * both in finalizedPaths and in the context's result, calling extension hooks around every step.
 * findPath expands cell entrances from a priority queue ordered by cost plus a distance estimate.
 * Each move costs a scaled center distance, a bend penalty when the direction changes, and the
 * summed extension costs. init must run before any search, because the configuration and
 * lengthScale come from it; clear drops both.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Finds the paths of edges through the cells of the {@link GraphPartition}: a best-first search
 * from the cells of the source node to the cells of the target node. The costs of a path are its
 * length, its bends and what the registered {@link PathSearchExtension}s add; the extensions may
 * also add start entrances and reject target entrances.
 */
public class PathSearch {
  /**
   * Tolerance for comparing cell coordinates, so borders that differ only by rounding still count
   * as shared or touching.
   */
  private static final double EPSILON = 1e-6;

  /**
   * The configuration given to {@link #init(PathSearchConfiguration)}.
   */
  PathSearchConfiguration configuration;

  /**
   * Every hook is called on all extensions in the order they were added; their costs are summed,
   * and any one of them can reject a target entrance.
   */
  private final List<PathSearchExtension> extensions = new ArrayList<>();
  private final List<EntranceUpdateListener> entranceListeners = new ArrayList<>();
  /**
   * Applied in order, each one narrowing the intervals that the previous calculators left.
   */
  private final List<IEnterIntervalCalculator> enterIntervalCalculators = new ArrayList<>();
  /**
   * Holds at most one path per edge: a new path replaces the old one, and init and clear empty the
   * map.
   */
  private final Map<Edge, Path> finalizedPaths = new HashMap<>();
  private final PathFinder pathFinder = new PathFinder(this);

  /**
   * The width plus the height of the nodes' bounds: the lengths of the paths are measured in it,
   * as in the penalty of a routing.
   */
  private double lengthScale = 1;

  public PathSearch() {
  }

  public void addPathSearchExtension(PathSearchExtension extension) {
    extensions.add(extension);
  }

  /**
   * Adds a calculator that may narrow the intervals through which paths enter cells.
   */
  public void addAdditionalEnterIntervalCalculator(IEnterIntervalCalculator calculator) {
    enterIntervalCalculators.add(calculator);
  }

  public void removeAdditionalEnterIntervalCalculator(IEnterIntervalCalculator calculator) {
    enterIntervalCalculators.remove(calculator);
  }

  public void addEntranceUpdateListener(EntranceUpdateListener listener) {
    entranceListeners.add(listener);
  }

  public void removeEntranceUpdateListener(EntranceUpdateListener listener) {
    entranceListeners.remove(listener);
  }

  /**
   * Prepares the search and its extensions for the configuration.
   */
  public void init(PathSearchConfiguration configuration) {
    this.configuration = configuration;
    finalizedPaths.clear();
    Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(configuration.getGraph(), configuration.getGraph().getNodeCursor());
    // Example: bounds 300 wide and 200 high give 500, so a path 500 long with edge length penalty
    // 1 costs 1. The floor of 1 keeps a graph with empty or zero-size bounds from dividing by zero
    // in findPath.
    lengthScale = Math.max(1, bounds.getWidth() + bounds.getHeight());
    for (PathSearchExtension extension : extensions) {
      extension.initialize(configuration);
    }
  }

  /**
   * Releases the paths and lets the extensions release their data.
   */
  public void clear() {
    for (PathSearchExtension extension : extensions) {
      extension.cleanUp();
    }
    finalizedPaths.clear();
    // findPath and setUpRequest read the edge router from the configuration, so init must run
    // again before the next search.
    configuration = null;
  }

  /**
   * Returns the finder that searches single paths with this search.
   */
  public PathFinder getPathFinder() {
    return pathFinder;
  }

  /**
   * Returns the path found for the edge, or <code>null</code>.
   */
  public Path getFinalizedPath(Edge edge) {
    return finalizedPaths.get(edge);
  }

  /**
   * Sets the path of the edge, in this search and in the result of the context; <code>null</code>
   * releases the path the edge had, e.g. before the edge is routed again.
   */
  void b(PathSearchContext context, Edge edge, Path path) {
    // Null removes the entry rather than storing null, so getFinalizedPath returns null in both
    // cases.
    if (path == null) {
      finalizedPaths.remove(edge);
    } else {
      finalizedPaths.put(edge, path);
    }
    // The context may have no result yet, since findPaths creates it lazily; then only this
    // search's map changes.
    if (context.getPathSearchResult() != null) {
      context.getPathSearchResult().setPath(edge, path);
    }
  }

  /**
   * Searches a path for each edge of the context, in the order of the context, and stores the
   * paths in the result of the context.
   */
  public void findPaths(PathSearchContext context) {
    if (context.getPathSearchResult() == null) {
      // A result already in the context is kept, so paths set in it by earlier calls stay there.
      context.setPathSearchResult(new PathSearchResult(configuration));
    }
    for (PathSearchExtension extension : extensions) {
      extension.initializeEdges(context);
    }
    for (IEdgeCursor ec = context.getEdges(); ec.ok(); ec.next()) {
      // Checked before each edge: the remaining edges get no path, but finalizeEdges and
      // finalizePathSearchResult still run.
      if (context.isDone()) {
        break;
      }
      Edge edge = ec.edge();
      context.setCurrentEdge(edge);
      // The request and its cells are set up before initializeCurrentEdge, so the extensions see
      // the source and target cells of this edge.
      setUpRequest(context, edge);
      for (PathSearchExtension extension : extensions) {
        extension.initializeCurrentEdge(context);
      }
      Path path = findPath(context, edge, true);
      // A failed edge is skipped, and any path stored for it earlier is left unchanged in both
      // maps here.
      if (path == null) {
        for (PathSearchExtension extension : extensions) {
          extension.cancelCurrentEdge(context);
        }
        continue;
      }
      // Extensions see the path before it is stored, and finalizeCurrentEdge runs only after it is
      // stored.
      for (PathSearchExtension extension : extensions) {
        extension.finalizePath(path);
      }
      finalizedPaths.put(edge, path);
      context.getPathSearchResult().setPath(edge, path);
      for (PathSearchExtension extension : extensions) {
        extension.finalizeCurrentEdge(context);
      }
    }
    for (PathSearchExtension extension : extensions) {
      extension.finalizeEdges(context);
    }
    for (PathSearchExtension extension : extensions) {
      extension.finalizePathSearchResult(context.getPathSearchResult());
    }
  }

  /**
   * Searches a path for the edge. Without <code>optimal</code> the first valid target cell reached
   * ends the search instead of the cheapest one.
   */
  Path findPath(PathSearchContext context, Edge edge, boolean optimal) {
    GraphPartition partition = configuration.getEdgeRouter().getPartition();
    EdgeLayoutDescriptor descriptor = context.getCurrentEdgeLayoutDescriptor();
    PathRequest request = context.getCurrentRequest();
    // A request is kept when its nodes are the same objects as the edge's end nodes, even if it
    // was set up for another edge between the same nodes.
    if (request == null || request.getSourceNode() != edge.source() || request.getTargetNode() != edge.target()) {
      // not set up by findPaths, whose extensions may have added cells since
      setUpRequest(context, edge);
    }
    for (PathSearchExtension extension : extensions) {
      extension.initializeCurrentPathRequest(context);
    }
    // cellsOf gives no cells for a node without an obstacle, so such an edge ends here with null
    // after the extensions cancel the request.
    if (context.sourceCellCount() == 0 || context.targetCellCount() == 0) {
      for (PathSearchExtension extension : extensions) {
        extension.cancelCurrentPathRequest(context);
      }
      return null;
    }

    PenaltySettings penalties = descriptor != null ? descriptor.getPenaltySettings() : null;
    // Example: a length penalty of 2 and lengthScale 500 give 0.004 per unit of center distance.
    // Without a descriptor or penalty settings, both penalties are 1.
    double lengthPenalty = (penalties != null ? penalties.getEdgeLengthPenalty() : 1) / lengthScale;
    double bendPenalty = penalties != null ? penalties.getBendPenalty() : 1;
    // The estimate measures the distance to this single rectangle rather than to each target cell.
    YRectangle targetBounds = context.getCombinedTargetCell().getBounds();

    // Each entry pairs an entrance with its priority, which is its cost plus the estimate; entries
    // with equal priority come out in no fixed order.
    PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
    // Keyed by cell, not by entrance: an entrance into a cell through another interval or
    // direction is dropped if the cell was already expanded at equal or lower cost.
    Map<PartitionCell, Double> best = new HashMap<>();
    List<Object> starts = new ArrayList<>();
    for (int i = 0; i < context.sourceCellCount(); i++) {
      // Start entrances have no enter interval or direction, so the first move out of a source
      // cell never pays the bend penalty.
      starts.add(new CellEntrance(context.getSourceCell(i)));
    }
    for (PathSearchExtension extension : extensions) {
      extension.appendStartEntrances(starts);
    }
    for (Object o : starts) {
      CellEntrance start = (CellEntrance) o;
      // the start entrances the extensions append pay their start costs too, e.g. for leaving the
      // source node at a side that no port candidate allows
      for (PathSearchExtension extension : extensions) {
        start.setCosts(start.getCosts() + extension.calculateStartEntranceCost(start));
      }
      queue.add(new Object[]{start, start.getCosts() + heuristic(start, targetBounds, lengthPenalty)});
      notifyEntrance(start, context, ChangeKind.ADDED);
    }

    while (!queue.isEmpty()) {
      if (context.isDone()) {
        return null;
      }
      CellEntrance entrance = (CellEntrance) queue.poll()[0];
      PartitionCell cell = entrance.getCell();
      // Targets are checked when an entrance is polled, before the best-cost check; with optimal
      // set, the valid target of lowest priority wins, and a rejected target entrance is expanded
      // like any other cell.
      if (context.isTargetCell(cell) && isValidTarget(entrance)) {
        return new Path(edge, collect(entrance), entrance.getCosts());
      }
      Double known = best.get(cell);
      // Equal cost is skipped too, so the same cell is not expanded twice at one cost.
      if (known != null && known <= entrance.getCosts()) {
        continue;
      }
      best.put(cell, entrance.getCosts());
      for (Object o : partition.getNeighbors(cell)) {
        PartitionCell neighbor = (PartitionCell) o;
        // Cells that touch only at a corner give no interval and are never entered from each
        // other.
        OrthogonalInterval interval = getCommonInterval(cell, neighbor);
        if (interval == null) {
          continue;
        }
        OrthogonalInterval[] intervals = enterIntervals(entrance, neighbor, interval, context).toArray(new OrthogonalInterval[0]);
        Direction direction = directionBetween(cell, neighbor);
        EdgeCellInfo[] infos = new EdgeCellInfo[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
          // The last argument is 2 only when the move keeps the entrance's direction and the new
          // interval does not overlap the entrance's enter interval within EPSILON; otherwise it
          // is 0.
          infos[i] = new EdgeCellInfo(edge, cell, entrance.getEnterInterval(), intervals[i], entrance.getEnterDirection(), direction,
              entrance.getEnterDirection() == direction && entrance.getEnterInterval() != null
              && !entrance.getEnterInterval().intersects(intervals[i], EPSILON) ? 2 : 0);
        }
        // One call per extension covers all intervals into this neighbor, with one cost slot per
        // interval.
        double[] extensionCosts = extensionCosts(entrance, neighbor, intervals, infos);
        for (int i = 0; i < intervals.length; i++) {
          OrthogonalInterval enterInterval = intervals[i];
          CellEntrance next = new CellEntrance(neighbor);
          next.setPreviousEntrance(entrance);
          next.setEnterInterval(enterInterval);
          next.setEnterDirection(direction);
          if (entrance.getEnterInterval() != null) {
            // a path that starts in the cell of the entrance does not pass through it
            next.setPreviousEdgeCellInfo(infos[i]);
          }
          next.d(entrance.d() || (entrance.getEnterDirection() != null && entrance.getEnterDirection() != direction));
          // Example: cell centers at (50, 50) and (150, 70) are 100 + 20 = 120 apart, which adds
          // 0.48 at a length penalty of 0.004.
          double cost = entrance.getCosts() + lengthPenalty * centerDistance(cell, neighbor) + extensionCosts[i];
          if (entrance.getEnterDirection() != null && entrance.getEnterDirection() != direction) {
            cost += bendPenalty;
          }
          Double seen = best.get(neighbor);
          // Target cells are never pruned here, so every entrance into a target can still be
          // tested against the extensions.
          if (seen != null && seen <= cost && !context.isTargetCell(neighbor)) {
            continue;
          }
          next.setCosts(cost);
          // Without optimal, the search returns as soon as a valid target entrance is generated,
          // before it is queued, so the path may not be the cheapest.
          if (!optimal && context.isTargetCell(neighbor) && isValidTarget(next)) {
            return new Path(edge, collect(next), cost);
          }
          queue.add(new Object[]{next, cost + heuristic(next, targetBounds, lengthPenalty)});
          // Listeners hear of each queued entrance, and in this search always with ADDED.
          notifyEntrance(next, context, ChangeKind.ADDED);
        }
      }
    }
    // The queue ran empty without a valid target entrance.
    for (PathSearchExtension extension : extensions) {
      extension.cancelCurrentPathRequest(context);
    }
    return null;
  }

  /**
   * Makes the request of the edge the current request of the context, with the cells of the source
   * node as source cells and those of the target node as target cells.
   */
  private void setUpRequest(PathSearchContext context, Edge edge) {
    GraphPartition partition = configuration.getEdgeRouter().getPartition();
    Obstacle source = partition.getObstacle(edge.source());
    Obstacle target = partition.getObstacle(edge.target());
    context.setCurrentRequest(new PathRequest(source, target, edge.source(), edge.target(),
        (PolylineRouterState) null, context.getCurrentEdgeLayoutDescriptor(), Collections.emptyList(), Collections.emptyList()));
    context.clearSourceCells();
    context.clearTargetCells();
    for (Object cell : cellsOf(partition, edge.source(), source)) {
      context.addSourceCell((PartitionCell) cell);
    }
    for (Object cell : cellsOf(partition, edge.target(), target)) {
      context.addTargetCell((PartitionCell) cell);
    }
  }

  /**
   * Returns for each interval the sum of the costs that the extensions assign to entering the cell
   * through it from the entrance.
   */
  private double[] extensionCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval[] intervals,
                                  EdgeCellInfo[] infos) {
    double[] total = new double[intervals.length];
    // Kept apart from the totals because each extension fills it from zero.
    double[] costs = new double[intervals.length];
    double[] maxAllowedCosts = new double[intervals.length];
    for (PathSearchExtension extension : extensions) {
      Arrays.fill(costs, 0);
      // Each extension starts from zero costs and an unlimited maximum; only the costs are added
      // to the totals.
      Arrays.fill(maxAllowedCosts, Double.MAX_VALUE);
      extension.calculateCosts(entrance, cell, intervals, infos, costs, maxAllowedCosts);
      for (int i = 0; i < intervals.length; i++) {
        total[i] += costs[i];
      }
    }
    return total;
  }

  /**
   * Returns the intervals through which a path may enter the cell from the entrance: the common
   * border, narrowed by the enter interval calculators.
   */
  private List<Object> enterIntervals(CellEntrance entrance, PartitionCell cell, OrthogonalInterval border,
                                      PathSearchContext context) {
    List<Object> intervals = new ArrayList<>();
    intervals.add(border);
    for (IEnterIntervalCalculator calculator : enterIntervalCalculators) {
      List<Object> narrowed = new ArrayList<>();
      for (Object iv : intervals) {
        // Each current interval may be replaced by any number of intervals that the calculator
        // appends.
        calculator.appendEnterIntervals(entrance, cell, (OrthogonalInterval) iv, narrowed, context);
      }
      // A calculator that appends nothing leaves the previous intervals in place, so the result
      // always holds at least the common border or some narrowed part of it.
      if (!narrowed.isEmpty()) {
        intervals = narrowed;
      }
    }
    return intervals;
  }

  private static List<Object> cellsOf(GraphPartition partition, Node node, Obstacle obstacle) {
    if (obstacle != null) {
      return partition.getCells(node);
    }
    return new ArrayList<>();
  }

  private boolean isValidTarget(CellEntrance entrance) {
    for (PathSearchExtension extension : extensions) {
      // All extensions must accept; with no extensions registered, every target entrance is valid.
      if (!extension.isValidTargetEntrance(entrance)) {
        return false;
      }
    }
    return true;
  }

  private double heuristic(CellEntrance entrance, YRectangle targetBounds, double lengthPenalty) {
    double estimate = 0;
    // a path that starts in the cell of the entrance has not entered it: the extensions estimate
    // the costs of entrances through an interval only
    if (entrance.getEnterInterval() != null) {
      for (PathSearchExtension extension : extensions) {
        estimate += extension.calculateHeuristicCosts(entrance);
      }
    }
    YRectangle b = entrance.getCell().getBounds();
    // Gap between the x-ranges, 0 when they overlap. Example: a cell spanning 0..100 and a target
    // spanning 250..300 give max(0, max(250 − 100, 0 − 300)) = 150.
    double dx = Math.max(0, Math.max(targetBounds.getX() - (b.getX() + b.getWidth()), b.getX() - (targetBounds.getX() + targetBounds.getWidth())));
    double dy = Math.max(0, Math.max(targetBounds.getY() - (b.getY() + b.getHeight()), b.getY() - (targetBounds.getY() + targetBounds.getHeight())));
    // The gap is weighted with the same length penalty as the moves, added to the extensions'
    // estimates.
    return estimate + lengthPenalty * (dx + dy);
  }

  private void notifyEntrance(CellEntrance entrance, PathSearchContext context, ChangeKind kind) {
    // Iterates over a copy, so a listener may add or remove listeners during the callback.
    for (EntranceUpdateListener listener : new ArrayList<>(entranceListeners)) {
      listener.entranceUpdated(entrance, context, kind);
    }
  }

  private static List<Object> collect(CellEntrance last) {
    List<Object> entrances = new ArrayList<>();
    // Follows the previous entrances back to a start entrance, which has none; the reversal makes
    // the list run from the start to the last entrance.
    for (CellEntrance e = last; e != null; e = e.getPreviousEntrance()) {
      entrances.add(e);
    }
    Collections.reverse(entrances);
    return entrances;
  }

  private static double centerDistance(PartitionCell a, PartitionCell b) {
    double ax = (a.getMinX() + a.getMaxX()) * 0.5;
    double ay = (a.getMinY() + a.getMaxY()) * 0.5;
    double bx = (b.getMinX() + b.getMaxX()) * 0.5;
    double by = (b.getMinY() + b.getMaxY()) * 0.5;
    // Manhattan distance of the centers; e.g. cells 0..100 × 0..50 and 100..200 × 0..50 are 100
    // apart.
    return Math.abs(ax - bx) + Math.abs(ay - by);
  }

  /**
   * Returns the piece of border the two cells share, or <code>null</code> if they do not touch
   * along a piece of positive length.
   */
  public static OrthogonalInterval getCommonInterval(PartitionCell a, PartitionCell b) {
    // Example: a = x 0..100, y 0..50 and b = x 100..200, y 20..80 give overlapY 30 and a.maxX =
    // b.minX, so the vertical interval is y 20..50 at x 100.
    double overlapY = Math.min(a.getMaxY(), b.getMaxY()) - Math.max(a.getMinY(), b.getMinY());
    double overlapX = Math.min(a.getMaxX(), b.getMaxX()) - Math.max(a.getMinX(), b.getMinX());
    // Vertical borders are tested first, then horizontal ones; the flag passed is true for a
    // vertical border and false for a horizontal one.
    if (overlapY > EPSILON) {
      if (Math.abs(a.getMaxX() - b.getMinX()) < EPSILON) {
        return new OrthogonalInterval(Math.max(a.getMinY(), b.getMinY()), Math.min(a.getMaxY(), b.getMaxY()), a.getMaxX(), true);
      }
      if (Math.abs(a.getMinX() - b.getMaxX()) < EPSILON) {
        return new OrthogonalInterval(Math.max(a.getMinY(), b.getMinY()), Math.min(a.getMaxY(), b.getMaxY()), a.getMinX(), true);
      }
    }
    if (overlapX > EPSILON) {
      if (Math.abs(a.getMaxY() - b.getMinY()) < EPSILON) {
        return new OrthogonalInterval(Math.max(a.getMinX(), b.getMinX()), Math.min(a.getMaxX(), b.getMaxX()), a.getMaxY(), false);
      }
      if (Math.abs(a.getMinY() - b.getMaxY()) < EPSILON) {
        return new OrthogonalInterval(Math.max(a.getMinX(), b.getMinX()), Math.min(a.getMaxX(), b.getMaxX()), a.getMinY(), false);
      }
    }
    return null;
  }

  /**
   * Same as {@link #getCommonInterval(PartitionCell, PartitionCell)}.
   */
  public static OrthogonalInterval b(PartitionCell a, PartitionCell b) {
    // Delegates unchanged, so both names give the same interval.
    return getCommonInterval(a, b);
  }

  /**
   * Returns the direction of a move from the first cell into the second; y grows downwards.
   */
  public static Direction directionBetween(PartitionCell from, PartitionCell to) {
    // Separation along x is tested first, so a cell apart from the other along both axes counts as
    // RIGHT or LEFT.
    if (to.getMinX() >= from.getMaxX() - EPSILON) {
      return Direction.RIGHT;
    }
    if (to.getMaxX() <= from.getMinX() + EPSILON) {
      return Direction.LEFT;
    }
    if (to.getMinY() >= from.getMaxY() - EPSILON) {
      return Direction.DOWN;
    }
    if (to.getMaxY() <= from.getMinY() + EPSILON) {
      return Direction.UP;
    }
    // Only reached for overlapping cells: the center sums are twice the offsets, which leaves the
    // comparison unchanged, and ties go to the horizontal direction.
    double dx = (to.getMinX() + to.getMaxX()) - (from.getMinX() + from.getMaxX());
    double dy = (to.getMinY() + to.getMaxY()) - (from.getMinY() + from.getMaxY());
    if (Math.abs(dx) >= Math.abs(dy)) {
      return dx >= 0 ? Direction.RIGHT : Direction.LEFT;
    }
    return dy >= 0 ? Direction.DOWN : Direction.UP;
  }

  /**
   * Same as {@link #directionBetween(PartitionCell, PartitionCell)}.
   */
  public static Direction getDirection(PartitionCell from, PartitionCell to) {
    // Delegates unchanged.
    return directionBetween(from, to);
  }

  /**
   * Returns the direction of a path that leaves the cell of the entrance into the given cell.
   */
  public static Direction getEnterDirection(CellEntrance entrance, PartitionCell cell) {
    // Measured from the entrance's own cell, whatever direction the entrance was entered with.
    return directionBetween(entrance.getCell(), cell);
  }

  /**
   * Same as {@link #getEnterDirection(CellEntrance, PartitionCell)}.
   */
  public static Direction b(CellEntrance entrance, PartitionCell cell) {
    // Delegates unchanged.
    return getEnterDirection(entrance, cell);
  }
}
