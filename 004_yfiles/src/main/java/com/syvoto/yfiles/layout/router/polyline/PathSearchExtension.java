package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.GraphObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the path search with additional costs and restrictions. The path search calls the hooks
 * of all its extensions at the steps of a search: once when it is initialized with a
 * configuration, for the edges that are routed together, for each edge and for each path request
 * of an edge, and while it expands the cell entrances of a path.
 * <p>
 * The hooks of this class do nothing: they add no costs, allow every target entrance and append
 * no start entrances. Subclasses that override a hook that stores the configuration or the
 * context call the hook of this class.
 */
public abstract class PathSearchExtension {
  // control state shared by all extensions, read by the search loops
  private static boolean flagB;
  /**
   * These fields are static, so one value holds for every extension instance.
   */
  private static boolean flagC;
  private static boolean stopState;
  private static GraphObject[] marks;

  /**
   * Set while the searches are to stop.
   */
  static boolean stopFlag;

  /**
   * Guard that the loops of the extensions test to leave early; it is not set, so the loops run
   * over all their elements.
   */
  static boolean z;

  /**
   * Null before initialize and after cleanUp; the hooks below overwrite the context on every call.
   */
  private PathSearchConfiguration configuration;
  private PathSearchContext context;

  // name of a cost component -> {sum, count, max} of the costs recorded for it; heuristic
  // estimates are kept apart from the costs paid
  private final Map<String, double[]> cellCosts = new HashMap<>();
  private final Map<String, double[]> intervalCosts = new HashMap<>();
  private final Map<String, double[]> heuristicCosts = new HashMap<>();

  public static boolean b() {
    return flagB;
  }

  public static boolean c() {
    return flagC;
  }

  /**
   * breakLoops and continueLoops are always opposites of each other.
   */
  public static boolean breakLoops() {
    return stopState;
  }

  public static boolean continueLoops() {
    return !stopState;
  }

  /**
   * getMarks, getGuardObjects and getGraphObjects all return the same array reference.
   */
  public static GraphObject[] getMarks() {
    return marks;
  }

  public static GraphObject[] getGuardObjects() {
    return marks;
  }

  public static GraphObject[] getGraphObjects() {
    return marks;
  }

  /**
   * Returns the configuration given to {@link #initialize(PathSearchConfiguration)}.
   */
  protected PathSearchConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Returns the context of the current search, as given to the last hook that received one.
   */
  protected PathSearchContext getContext() {
    return context;
  }

  /**
   * Called once before the first search with the configuration of the path search.
   */
  protected void initialize(PathSearchConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Called after the last search; releases the data of the extension.
   */
  protected void cleanUp() {
    // Clears the recorded costs, so figures from one run do not carry over into the next.
    this.context = null;
    this.configuration = null;
    cellCosts.clear();
    intervalCosts.clear();
    heuristicCosts.clear();
  }

  /**
   * Records the costs that the cost component <code>name</code> assigned in the step that sets the
   * costs of a whole cell (the chain of
   * {@link #calculateCosts(CellEntrance, PartitionCell, OrthogonalInterval[], EdgeCellInfo[], double[], double[])}).
   * With <code>heuristic</code> set the costs are an estimate of the costs still to come.
   */
  void c(String name, double costs, boolean heuristic) {
    // Heuristic estimates from this method and from the interval method share one map.
    record(heuristic ? heuristicCosts : cellCosts, name, costs);
  }

  /**
   * Records the costs that the cost component <code>name</code> assigned to a single interval in
   * {@link #calculateCosts(CellEntrance, PartitionCell, OrthogonalInterval, EdgeCellInfo, double)}.
   * With <code>heuristic</code> set the costs are an estimate of the costs still to come.
   */
  void b(String name, double costs, boolean heuristic) {
    record(heuristic ? heuristicCosts : intervalCosts, name, costs);
  }

  private static void record(Map<String, double[]> profile, String name, double costs) {
    double[] entry = profile.get(name);
    if (entry == null) {
      // Sum and count start at zero and are raised below; max starts at the first costs. That
      // keeps max right for negative costs. For example, recording -4 then -1 gives {-5, 2, -1},
      // and recording 2, 5, 3 gives {10, 3, 5}.
      entry = new double[]{0, 0, costs};
      profile.put(name, entry);
    }
    entry[0] += costs;
    entry[1]++;
    entry[2] = Math.max(entry[2], costs);
  }

  /**
   * Called before the edges of the context are routed.
   */
  protected void initializeEdges(PathSearchContext context) {
    this.context = context;
  }

  /**
   * Called after the edges of the context were routed.
   */
  protected void finalizeEdges(PathSearchContext context) {
    this.context = context;
  }

  /**
   * Called before the current edge of the context is routed.
   */
  protected void initializeCurrentEdge(PathSearchContext context) {
    this.context = context;
  }

  /**
   * Called after the current edge of the context was routed.
   */
  protected void finalizeCurrentEdge(PathSearchContext context) {
    this.context = context;
  }

  /**
   * Called when the routing of the current edge is given up.
   */
  protected void cancelCurrentEdge(PathSearchContext context) {
    this.context = context;
  }

  /**
   * Called before a path is searched for the current request of the context.
   */
  protected void initializeCurrentPathRequest(PathSearchContext context) {
    this.context = context;
  }

  /**
   * Called when the search for the current request is given up.
   */
  protected void cancelCurrentPathRequest(PathSearchContext context) {
    this.context = context;
  }

  /**
   * Called with the result after all edges were routed.
   */
  protected void finalizePathSearchResult(PathSearchResult result) {
    // an extension without own data has nothing to add to the result
  }

  /**
   * Called with each path found, before it is stored.
   */
  protected void finalizePath(Path path) {
    // an extension without own data leaves the path as it is
  }

  /**
   * Adds the entrances from which the search for the current request starts.
   */
  protected void appendStartEntrances(List<Object> startEntrances) {
    // the search starts from the entrances of the source cells only
  }

  /**
   * Returns the costs to add for starting a path at the entrance.
   */
  protected double calculateStartEntranceCost(CellEntrance entrance) {
    return 0;
  }

  /**
   * Returns an estimate of the costs still to come from the entrance to the target; it must not
   * exceed the real costs.
   */
  protected double calculateHeuristicCosts(CellEntrance entrance) {
    // Zero never exceeds nonnegative real costs, so the default estimate keeps the search exact.
    return 0;
  }

  /**
   * Tells whether a path may end at the entrance.
   */
  protected boolean isValidTargetEntrance(CellEntrance entrance) {
    // By default every entrance is accepted as a target.
    return true;
  }

  /**
   * Returns the costs to add for entering the cell through the interval from the entrance;
   * <code>maxAllowedCosts</code> is the largest cost that still lets the path be found.
   */
  protected double calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval,
                               EdgeCellInfo info, double maxAllowedCosts) {
    return 0;
  }

  /**
   * Sets in <code>costs</code> the costs of entering the cell through each of the intervals from
   * the entrance; <code>maxAllowedCosts</code> holds for each interval the largest cost that still
   * lets the path be found. By default this passes the call on to {@link #calculateEntranceCosts},
   * so a subclass overrides one of the methods of this chain.
   */
  void calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval[] intervals,
                      EdgeCellInfo[] infos, double[] costs, double[] maxAllowedCosts) {
    calculateEntranceCosts(entrance, cell, intervals, infos, costs, maxAllowedCosts);
  }

  /**
   * See {@link #calculateCosts(CellEntrance, PartitionCell, OrthogonalInterval[], EdgeCellInfo[], double[], double[])};
   * passes the call on to {@link #assignCrossingCosts}.
   */
  void calculateEntranceCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval[] intervals,
                              EdgeCellInfo[] infos, double[] costs, double[] bendCosts) {
    // The last array is the maxAllowedCosts passed along the chain, whatever its name in this
    // method.
    assignCrossingCosts(entrance, cell, intervals, infos, costs, bendCosts);
  }

  /**
   * See {@link #calculateCosts(CellEntrance, PartitionCell, OrthogonalInterval[], EdgeCellInfo[], double[], double[])};
   * passes the call on to {@link #applyCellCosts}.
   */
  void assignCrossingCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval[] intervals,
                           EdgeCellInfo[] infos, double[] costs, double[] bendCosts) {
    applyCellCosts(entrance, cell, intervals, infos, costs, bendCosts);
  }

  /**
   * See {@link #calculateCosts(CellEntrance, PartitionCell, OrthogonalInterval[], EdgeCellInfo[], double[], double[])};
   * passes the call on to {@link #b}.
   */
  void applyCellCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval[] intervals,
                      EdgeCellInfo[] infos, double[] costs, double[] bendCosts) {
    b(entrance, cell, intervals, infos, costs, bendCosts);
  }

  /**
   * The last method of the chain that starts at
   * {@link #calculateCosts(CellEntrance, PartitionCell, OrthogonalInterval[], EdgeCellInfo[], double[], double[])};
   * sets the costs of each interval to those of
   * {@link #calculateCosts(CellEntrance, PartitionCell, OrthogonalInterval, EdgeCellInfo, double)}.
   */
  void b(CellEntrance entrance, PartitionCell cell, OrthogonalInterval[] intervals,
         EdgeCellInfo[] infos, double[] costs, double[] maxAllowedCosts) {
    for (int i = 0; i < intervals.length; i++) {
      // infos, costs and maxAllowedCosts must be at least as long as intervals, or this throws.
      // Every slot up to intervals.length is overwritten.
      costs[i] = calculateCosts(entrance, cell, intervals[i], infos[i], maxAllowedCosts[i]);
    }
  }
}
