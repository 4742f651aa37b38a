package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Places the segments of a channel.
 */
class SegmentPlacer
{
  /** The channel that we position the segments for. */
  private final Channel channel;
  /** Cached information on the channel orientation. */
  private final boolean vertical;
  /** The orthogonal grid, if available. */
  private final Grid grid;
  /** The PathSearchConfiguration instance we use. */
  private PathSearchConfiguration configuration;
  /** Epsilon used in computations. */
  private static final double EPSILON = 1e-6d;
  /** Default distance between adjacent channel segments. */
  private static final double DEFAULT_SPACING = 2.5d;
  /** For each segment, the minimum distance provided by its segment info. */
  private double[] minDistances;
  /** Whether half a rank of space is left towards the open ends when placing a segment. */
  private boolean changed = true;
  private final AbortHandler abortHandler;
  private Graph graph;
  private INodeMap indexMap;
  private Node[] nodes;
  /** The lookup of the neighbors of each segment in the constraint graph. */
  private final NeighborLookup neighbors;

  public boolean getChanged() {
    return changed;
  }
  
  public void setChanged(boolean changed) {
      this.changed = changed;
  }
  
  /**
   * The range for which possible locations for a segment are considered.
   */
  static class ShiftRange {
    /** The index of the segment that this range was computed for. */
    int start;
    /** The position to which the segment may be shifted to the left, or -1. */
    int left;
    /** The position of the segment that may be shifted to the right. */
    int pivot;
    /** The position to which the segment at the pivot may be shifted, or -1. */
    int right;
    
    ShiftRange(int start, int left, int pivot, int right) {
      this.start = start;
      this.left = left;
      this.pivot = pivot;
      this.right = right;
    }
    
    boolean hasCandidate() {
      return left != -1 || right != -1;
    }
  }

  

  /**
   * The state of a segment location in a given configuration.
   */
  static class LocationState {
    /** Use this constant to mask out the {@link #isFixed2() fixed flag}. */
    static final byte FIXED = 1;
    /** Use this constant to mask out whether this state is {@link #isBounded() bounded}. */
    static final byte BOUNDED = 1 << 1;
    /** Use this constant to mask out whether this state is {@link #isNeighborLimited() neighbor limited}. */
    static final byte NEIGHBOR_LIMITED = 1 << 2;
    /** Use this constant to mask out whether this state is {@link #isChained() chained}. */
    static final byte CHAINED = 1 << 3;
    /** Use this constant to mask out whether this state is {@link #isGridSnapped() grid snapped}. */
    static final byte GRID_SNAPPED = 1 << 4;
    /** Use this constant to mask out whether the location is {@link #isOutOfRange() out of range}. */
    static final byte OUT_OF_RANGE = 1 << 5;

    /** The location of the segment. */
    private final double location;
    /** The flags for this segment. */
    private final byte flags;
    /** The priority of this location - higher values are better. */
    private final int priority;
    /** Whether the minimum of the location range lay above the bound computed from the other segments. */
    private final boolean flagged;
    
    LocationState(double location, byte flags, boolean flagged) {
      this.location = location;
      this.flags = flags;
      // Out of range weighs -1000, so one such state outweighs many good ones in the summed
      // weight. Fixed and bounded add no priority.
      this.priority =  isOutOfRange() ? -1000 :
                        isGridSnapped() ? 16 : 
                        isChained() ? 15 : 
                        isNeighborLimited() ? 10 : 
                        0;
      this.flagged = flagged;
    }

    /**
     * Returns whether the previous segment already lies beyond the location range of this segment.
     */
    public boolean isOutOfRange() {
      return (flags & OUT_OF_RANGE) != 0;
    }
    
    /**
     * Returns whether the segment is fixed or at a strong port constraint.
     */
    public boolean isFixed2() {
      return (flags & FIXED) != 0;
    }

    /**
     * Returns whether the bounded flag is set.
     */
    public boolean isBounded() {
      return (flags & BOUNDED) != 0;
    }

    
    
    /**
     * Returns true if the spacing to the neighbor segments was considered.
     */
    public boolean isNeighborLimited() {
      return (flags & NEIGHBOR_LIMITED) != 0;
    }

    /**
     * Returns true if the minimum distances to the neighbor segments were considered.
     */
    public boolean isChained() {
      return (flags & CHAINED) != 0;
    }

    /**
     * Returns true if the location was snapped to the grid.
     */
    public boolean isGridSnapped() {
      return (flags & GRID_SNAPPED) != 0;
    }

    /**
     * Returns the priority of this location - higher values are better.
     */
    public int getPriority() {
      return priority;
    }

    /**
     * Returns whether the minimum of the location range lay above the computed bound.
     */
    public boolean isFlagged() {
      return flagged;
    }

    /**
     * Returns the location of this state.
     */
    public double getLocation() {
      return location;
    }
  }
  
  /**
   * A complete placement solution for a list of segments and their locations.
   * This solution contains all computed information about the placement, and is usually extended by a list
   * of {@link ShiftRange locations that can be tried out}.
   */
  static class PlacementSolution {
    /** The computed location states of the segments. */
    final LocationState[] states;
    /** The sum of the priorities of all states. */
    int weight;
    /** The set of optional modifications to the placement. */
    final ArrayList candidates;
    /** Whether any state of this solution is out of range. */
    boolean feasible;
    /** The rank of the configuration that this solution was computed with. */
    int rank;

    /**
     * The second argument is stored as rank and the third as weight.
     */
    PlacementSolution(LocationState[] states, int rank, int weight, boolean feasible, ArrayList candidates) {
      this.states = states;
      this.weight = weight;
      this.feasible = feasible;
      this.candidates = candidates;
      this.rank = rank;
    }

    /**
     * Returns whether this solution is better considering rank, weight and the number of optimization
     * candidates.
     */
    public boolean isBetterThan(PlacementSolution other) {
      if (rank > other.rank) {
        return true;
      }
      if (rank < other.rank) {
        return false;
      }

      if (weight > other.weight) {
        return true;
      }
      if (weight < other.weight) {
        return false;
      }

      // now check candidates - fewer means a better solution
      return candidates.size() < other.candidates.size();
    }

    /** Determines whether this solution has remaining candidates for improvements. */
    public boolean hasCandidates() {
      for (int i = 0; i < candidates.size(); ++i) {
        final ShiftRange shiftCandidates = (ShiftRange) candidates.get(i);
        if (shiftCandidates.hasCandidate()) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * Returns whether any state of this solution is out of range.
     */
    public boolean isFeasible() {
      return feasible;
    }
  }

  SegmentPlacer(Channel channel, PathSearchConfiguration configuration) {
    this.channel = channel;
    this.configuration = configuration;
    vertical = channel.isVertical();
    grid = configuration.getEdgeRouter().getGrid();
    neighbors = new NeighborLookup(this);
    abortHandler = AbortHandler.getFromGraph(configuration.getGraph());
  }
  
  /**
   * Computes a placement solution and tries to improve it by moving segments
   * within the channel's segment order.
   * @return The best layout solution of the placer.
   */
  public PlacementSolution solve() {
    final List segments = channel.getSegmentList();
    PlacementSolution best = chooseSolution(false);
    boolean improved = true;
    AbortHandler abortHandler = AbortHandler.getFromGraph(configuration.getGraph());
    while (best.hasCandidates() && improved && !abortHandler.check()) {
      improved = false;

      final ArrayList ranges = best.candidates;
      int i = 0;
      // Assumes the list is non-empty. This holds because hasCandidates returned true in the loop
      // condition.
      ShiftRange range = (ShiftRange) ranges.get(0);
      while (range != null && !range.hasCandidate()) {
        range = i + 1 < ranges.size() ? (ShiftRange) ranges.get(++i) : null;
      }
      for (; range != null;) {
        int oldpos, newpos;
        if (range.right < 0) {
          oldpos = range.start;
          newpos = range.left;
        } else
          if (range.pivot < range.right) {
            oldpos = range.pivot;
            newpos = range.right;
          } else {
            // no shift for this range - the move below keeps the order
            oldpos = newpos = 0;
          }
        
        // try to perform the shift
        segments.add(newpos, (SegmentInfo) segments.remove(oldpos));
        final PlacementSolution newSolution = chooseSolution(false);
        // we found a new solution - go and recompute all shift ranges
        if (newSolution.isBetterThan(best)) {
          best = newSolution;
          improved = true;
          // The candidate list belongs to the old best solution, so scanning starts again from the
          // new solution's ranges.
          break;
        }
        
        // this did not give an improvement, so revert
        segments.add(oldpos, (SegmentInfo) segments.remove(newpos));

        // try to find the next one
        range = i + 1 < ranges.size() ? (ShiftRange) ranges.get(++i) : null;
        while (range != null && !range.hasCandidate()) {
          // this range is done
          range = i + 1 < ranges.size() ? (ShiftRange) ranges.get(++i) : null;
        }
      }
    }

    return best;
  }

  /**
   * Computes solutions for increasingly strict configurations and returns the chosen one.
   * @param preferGrid Flag whether the solution of the simpler configuration is preferred
   * @return The chosen placement solution.
   */
  private PlacementSolution chooseSolution(boolean preferGrid) {
    computeMinDistancesOrBuild();

    // A) simple configuration without any spacing
    PlacementSolution grid = computeSolution(null, false, false);
    // Any acceptable state, including an out-of-range one, adds a shift range, so this simplest
    // configuration wins as soon as it has candidates.
    if (grid.candidates.size() != 0) {
      return grid;
    }

    // B) consider the default spacing to the neighbors
    PlacementSolution feasibleLooseSolution = computeSolution(null, false, true);
    if (feasibleLooseSolution.isFeasible()) {
      if (preferGrid) {
        return grid;
      }
      return feasibleLooseSolution;
    }

    // C) consider the minimum distances as well
    final PlacementSolution solutionWithoutGrid = computeSolution(null, true, true);
    if (this.grid == null || solutionWithoutGrid.isFeasible()) {
      if (preferGrid && solutionWithoutGrid.isFeasible()) {
        return feasibleLooseSolution;
      }
      return solutionWithoutGrid;
    }


    // D) additionally snap the segments to the grid
    final PlacementSolution gridSolution = computeSolution(this.grid, true, true);
    if (preferGrid && gridSolution.isFeasible()) {
      return solutionWithoutGrid;
    }

    return gridSolution;
  }

  /**
   * Caches the necessary information for computing the solutions.
   */
  private void computeMinDistancesOrBuild() {
    buildConstraintGraph();
    computeMinDistances();
  }

  /**
   * Computes the locations of all segments using the provided coordinate grid
   * and the given configuration flags.
   */
  private PlacementSolution computeSolution(Grid grid, boolean limitRange, boolean chainingAce) {
    LocationState[] states = new LocationState[channel.segmentCount()];
    int priorities = 0;
    boolean flagged = false;

    // the set of possible modifications
    ArrayList solutionRanges = new ArrayList();

    final double[] previousLocations = new double[channel.segmentCount()];
    boolean[] previousStates = new boolean[channel.segmentCount()];

    for (int index = 0, end = channel.segmentCount(); index < end; ++index) {
      abortHandler.check();
      
      final LocationState locationState = computeState(
          index,
          previousLocations,
          grid,
          limitRange,
          chainingAce,
          neighbors
          );

      previousLocations[index] = locationState.getLocation();
      previousStates[index] = locationState.isFlagged();

      states[index] = locationState;

      // check whether we can modify this solution
      priorities += locationState.getPriority();
      flagged = flagged || locationState.isOutOfRange();
      if (isAcceptable(locationState, grid, limitRange, chainingAce)) {
        solutionRanges.add(findShiftRange(index, previousLocations, previousStates, grid, limitRange, chainingAce, locationState.getPriority()));
      }
    }

    // This value goes into the rank parameter, and priorities goes into weight. The order of the
    // constructor arguments is intentional, and isBetterThan compares this level first.
    int weight = !chainingAce ? 0 : !limitRange ? 1 : grid != null ? 3 : 2;
    // The value passed as feasible is true when some state is out of range, so isFeasible reports
    // out-of-range solutions despite its name.
    return new PlacementSolution(states, weight, priorities, flagged, solutionRanges);
  }

  /**
   * Returns true if the location is out of range, or if it is limited only in ways that the
   * given configuration allows.
   */
  private boolean isAcceptable(LocationState locationState, Grid grid, boolean limitedRange, boolean chainingAce) {
    if (locationState.isOutOfRange()) {
      return true;
    }
    // Rejects states already at the best level the configuration allows. Only states that a
    // reorder might raise produce a shift range.
    if (locationState.isGridSnapped() ||
        locationState.isChained() && (grid == null || locationState.isFixed2()) ||
        (locationState.isNeighborLimited() && !limitedRange) ||
        (locationState.isBounded() && !chainingAce)) {
      return false;
    } else {
      return true;
    }
  }


  /**
   * Finds the range within which other locations of the segment should be tried out to improve the solution.
   */
  private ShiftRange findShiftRange(int segmentIndex, double[] previousLocations, boolean[] previousStates,
                                    Grid grid, boolean limitRange, boolean chainingAce, int maxPriority) {
    Interval segmentRange = channel.getSegment(segmentIndex).getLocationRange();

    // scan for the first segment that lies at or above the upper end of our range
    int leftScanIndex = segmentIndex;
    // Finds the first earlier segment placed at or beyond this segment's maximum. Shifting this
    // segment before it is the first left move that might help.
    for (int i = 0; i < segmentIndex; ++i) {
      double loc = previousLocations[i];
      if (loc >= segmentRange.getMax()) {
        leftScanIndex = i;
        break;
      }
    }

    int lower = 0;
    int i;
    // Index 0 is never tried, because the loop stops at 1.
    for (i = leftScanIndex; i >= 1; --i) {
      // try out this location
      LocationState shiftedState = computeState(i, previousLocations, grid, limitRange, chainingAce,
          new SwappedNeighborLookup(this, segmentIndex, i));
      int myPriority = shiftedState.getPriority();
      if (myPriority > maxPriority) {
        lower = i;

        // When the higher-priority state was not forced up to its minimum, the scan goes back to
        // the most recent flagged segment, so the left-shift window starts there.
        if (!shiftedState.isFlagged()) {
          // find the start of the flagged interval to our lower end
          for (int j = i - 1; j >= 0; --j) {
            lower = j;
            if (previousStates[j]) {
              // found the previous state
              break;
            }
          }
        }

        break;
      }
    }

    // now there is a set of positions from lower up to i where a left shift is worth trying
    int topScanIndex;
    for (topScanIndex = lower; topScanIndex <= i; ++topScanIndex) {
      abortHandler.check();
      
      // try out this location
      final int scoreAtLeft =
          accumulateCost(previousLocations, topScanIndex, segmentIndex, grid, limitRange, chainingAce, new SwappedNeighborLookup(this, segmentIndex, topScanIndex));
      final int scoreAtCurrent =
          accumulateCost(previousLocations, topScanIndex, segmentIndex, grid, limitRange, chainingAce, this.neighbors);
      if (scoreAtLeft > scoreAtCurrent) {
        break;
      }
    }
    // -1 means no left position did better, which hasCandidate treats as having no left candidate.
    if (topScanIndex > i) {
      topScanIndex = -1;
    }

    // now look for a right shift of the segment at the lower position
    int currentScoreAtTop = accumulateCost(previousLocations, lower, segmentIndex, grid, limitRange, chainingAce, this.neighbors);
    int upper;
    for (upper = lower + 1; upper <= segmentIndex; ++upper) {
      // try out this location
      final int scoreAtRight =
          accumulateCost(previousLocations, lower, segmentIndex, grid, limitRange, chainingAce, new SwappedNeighborLookup(this, lower, upper));
      if (scoreAtRight > currentScoreAtTop) {
        break;
      }
    }
    // -1 means no right position did better.
    if (upper > segmentIndex) {
      upper = -1;
    }

    final ShiftRange shiftAlternative = new ShiftRange(segmentIndex, topScanIndex, lower, upper);
    return shiftAlternative;
  }

  /**
   * Sums the priorities of the states of the segments from start to end.
   */
  private int accumulateCost(double[] previousLocations, int start, int end, Grid grid,
                             boolean limitRange, boolean chainingAce, NeighborLookup neighborLookup) {
    // Only the prefix before start is copied. Later entries are filled as the loop places each
    // segment, so values from the old order are never read there.
    double[] locations = new double[previousLocations.length];
    for (int j = 0; j < start; ++j) {
      locations[j] = previousLocations[j];
    }

    int score = 0;
    // accumulate the scores
    for (int targetIndex = start; targetIndex <= end; ++targetIndex) {
      LocationState tmpState = computeState(targetIndex, locations, grid, limitRange, chainingAce, neighborLookup);
      locations[targetIndex] = tmpState.getLocation();
      score += tmpState.getPriority();
    }

    return score;
  }

  /**
   * Computes the location state of the segment at the given index.
   * This takes the predetermined locations of the previous segments into account.
   */
  private LocationState computeState(int segmentIndex, final double[] otherLocations, Grid grid,
                                     boolean considerNonGridSegments, boolean considerNeighbors, NeighborLookup neighborsLookup) {
    // A segment's bounds and spacing come from the segment that, under the lookup, sits at this
    // index. A swapped lookup can therefore test a different order without changing the channel.
    final int previousNeighborIndex = neighborsLookup.previousOf(segmentIndex);
    final SegmentInfo segmentInfo = channel.getSegment(previousNeighborIndex);
    final boolean rigid = isRigid(segmentInfo);
    final byte fixedWeight = rigid ? LocationState.FIXED : 0;
    final double freeSpace = considerNonGridSegments ? minDistances[previousNeighborIndex] :
        considerNeighbors ? DEFAULT_SPACING : 0d;

    final double min = segmentInfo.getLocationRange().getMin();
    final double max = segmentInfo.getLocationRange().getMax();

    // check for the boundaries of this segment
    double leftBound = -Double.MAX_VALUE;
    // Segments are placed in index order, so only the location just before this one bounds it from
    // below. Index 0 has no lower bound.
    if (segmentIndex > 0) {
      leftBound = otherLocations[segmentIndex - 1];
    }

    // if the previous location is too far to the right, we cannot place our segment
    // at all
    if (leftBound > max) {
      // A rigid segment that overshoots its maximum by less than EPSILON is snapped to the
      // maximum, so it is not reported as out of range.
      if (rigid && leftBound < max + EPSILON) {
        return new LocationState(max, (byte) (fixedWeight | LocationState.BOUNDED), false);
      }
      return new LocationState(leftBound, (byte) (fixedWeight | LocationState.OUT_OF_RANGE), false);
    }

    final byte baseState = (byte) (fixedWeight | LocationState.BOUNDED);

    if (!considerNeighbors) {
      if (min > leftBound) {
        return new LocationState(min, baseState, true);
      } else {
        return new LocationState(leftBound, baseState, false);
      }
    }

    final double boundedLocation = Math.max(leftBound, min);

    double startPos = -Double.MAX_VALUE;
    double endPos = -Double.MAX_VALUE;

    // get the relevant higher neighbors (adjacent visibility segments)
    final List neighborInfos = neighborsLookup.higherNeighbors(segmentIndex);

    if (!neighborInfos.isEmpty()) {
      for (Iterator it = neighborInfos.iterator(); it.hasNext();) {
        int neighborId = ((Number) it.next()).intValue();
        // The neighbor's location is read at its position under the lookup, so a swapped order
        // reads the value already computed for that slot.
        final double neighborPos = otherLocations[neighborsLookup.nextOf(neighborId)];
        if (neighborPos > startPos) {
          startPos = neighborPos;
        }
        final double neighborFreeSpace = considerNonGridSegments ? minDistances[neighborId] :
            (considerNeighbors ? DEFAULT_SPACING : 0d);
        // The gap to a neighbor is the larger of the two segments' spacings.
        double currentEndPos = neighborPos + Math.max(neighborFreeSpace, freeSpace);
        if (currentEndPos > endPos) {
          endPos = currentEndPos;
        }
      }
    }

    // keep the default spacing to the neighbors
    final double neighborBound = Math.max(leftBound, startPos + DEFAULT_SPACING);
    // If the spacing to the neighbors cannot fit within the range, the segment falls back to the
    // plain bounded location, and the lower-priority state records that the limit was dropped.
    if (neighborBound > max) {
      return new LocationState(boundedLocation, baseState, false);
    }

    final byte limitedState = (byte) (baseState | LocationState.NEIGHBOR_LIMITED);

    if (!considerNonGridSegments) {
      if (min > neighborBound) {
        return new LocationState(min, limitedState, true);
      } else {
        return new LocationState(neighborBound, limitedState, false);
      }
    }

    // keep the minimum distances to the neighbors
    final double limitedLocation = Math.max(neighborBound, boundedLocation);
    final double chainBound = Math.max(leftBound, endPos);
    // True when the range minimum lies above every constraint from the neighbors. Such a segment
    // sits at its own minimum and is reported as flagged.
    final boolean nodeBoxFlag = min > chainBound;
    if (chainBound > max) {
      return new LocationState(limitedLocation, limitedState, false);
    }

    final byte chainedState = (byte) (limitedState | LocationState.CHAINED);

    // for loose segments, try to snap to the grid
    if (grid != null && !rigid) {
      final double snapStart = Math.max(chainBound, limitedLocation);
      // Searches for a grid line at or above snapStart. A line beyond max means snapping fails,
      // and the location stays unsnapped.
      final double newLocation = grid.b(snapStart, new Interval(snapStart, Double.MAX_VALUE), vertical);
      if (newLocation > max) {
        // no luck - we do the best we can
        return new LocationState(snapStart, chainedState, nodeBoxFlag);
      } else {
        // grid snapping succeeded
        return new LocationState(newLocation, (byte) (chainedState | LocationState.GRID_SNAPPED), nodeBoxFlag);
      }
    }

    if (nodeBoxFlag) {
      return new LocationState(min, chainedState, true);
    } else {
      return new LocationState(chainBound, chainedState, false);
    }
  }

  /**
   * Builds the constraint graph: an edge from u to v means that the maximum extensions of the
   * segments are closer than the default spacing and u comes before v.
   */
  private void buildConstraintGraph() {
    graph = new Graph();
    indexMap = graph.createNodeMap();
    graph.addDataProvider("index", indexMap);
    nodes = new Node[channel.segmentCount()];

    // Step (1): Create nodes for all segments.
    for (int i = 0; i < channel.segmentCount(); ++i) {
      nodes[i] = graph.createNode();
      indexMap.setInt(nodes[i], i);
    }

    final Interval[] nodeIntervals = new Interval[channel.segmentCount()];
    // add the edges according to the minimum distance
    for (int i = 0; i < channel.segmentCount(); ++i) {
      final SegmentInfo segment = channel.getSegment(i);
      nodeIntervals[i] = segment.getMaxExtension();

      final Node currentNode = nodes[i];
      for (int j = 0; j < i; ++j) {
        final double distance = nodeIntervals[i].distanceTo(nodeIntervals[j]);
        // Only pairs whose maximum extensions come closer than DEFAULT_SPACING constrain each
        // other. The edge always runs from the lower index to the higher one, so the graph is
        // acyclic.
        if (distance < DEFAULT_SPACING) {
          // Two fixed segments cannot move apart, so no edge is added between them.
          if (segment.isFixed() && channel.getSegment(j).isFixed()) {
            // both segments are fixed
            continue;
          }
          final Node aNode = nodes[j];
          graph.createEdge(aNode, currentNode);
        }
      }
    }
  }

  /**
   * Applies the chosen solution to the channel's segments.
   */
  public void assignLocations() {
    // Passing true makes chooseSolution return the solution one step looser when the stricter one
    // would also be feasible.
    final PlacementSolution solution = chooseSolution(true);

    abortHandler.check();

    double[] minLoc = getLocations(solution);
    double[] maxLoc = getUpperBounds(solution);

    double[] diff = new double[channel.segmentCount()];
    for (int i = 0; i < channel.segmentCount(); ++i) {
      double d = maxLoc[i] - minLoc[i];
      // A negative range within EPSILON is treated as rounding and collapsed to the lower bound. A
      // larger gap means the propagated bounds contradict each other, and the segment's full range
      // is used again.
      if (d < 0) {
        if (-d < EPSILON) {
          maxLoc[i] = minLoc[i];
          d = 0d;
        } else {
          // something went wrong - reset to the full location range
          final Interval segmentRange = channel.getSegment(i).getLocationRange();
          minLoc[i] = segmentRange.getMin();
          maxLoc[i] = segmentRange.getMax();
          d = maxLoc[i] - minLoc[i];
        }
      }
      diff[i] = Math.max(0d, d);
    }

    // heap of the segment indices ordered by their free range
    abortHandler.check();
    BinaryHeap.Cell[] cellBuffer = new BinaryHeap.Cell[channel.segmentCount()];
    BinaryHeap queue = buildHeap(diff, cellBuffer);

    // handle the segments one by one
    while (!queue.f()) {
      BinaryHeap.Cell cell = queue.d();
      queue.b(cell);
      int i = ((Number) cell.getKey()).intValue();
      // A null cell marks a segment that is already placed, so later bound updates do not touch it
      // in the heap.
      cellBuffer[i] = null;

      double targetLocation = findSearchStart(i, minLoc, maxLoc, diff);
      SegmentInfo segment = channel.getSegment(i);

      // grid snap if necessary
      targetLocation = clampToInterval(i, targetLocation, minLoc, maxLoc, solution);

      // assign the location to i
      final Interval locationRange = segment.getLocationRange();
      // A target that misses the segment's own range by more than EPSILON is replaced with the
      // range center, so a location is always assigned.
      if (locationRange.getMin() > targetLocation + EPSILON ||
          locationRange.getMax() + EPSILON < targetLocation) {
        targetLocation = locationRange.getCenter();
      }
      channel.setCurrentLocation(segment, targetLocation);


      maxLoc[i] = targetLocation;
      minLoc[i] = targetLocation;
      diff[i] = 0;

      // propagate new location below
      double[] newMaxLoc = new double[channel.segmentCount()];
      for (int j = 0; j < newMaxLoc.length; j++) {
        newMaxLoc[j] = maxLoc[j];
      }
      if (i > 0) {

        propagateUpper(newMaxLoc, i - 1, solution);

        // update modified bounds in the heap
        for (int j = 0; j < i; ++j) {
          if (newMaxLoc[j] < maxLoc[j]) {
            maxLoc[j] = newMaxLoc[j];
            diff[j] = maxLoc[j] - minLoc[j];
            if (cellBuffer[j] != null) {
              // The diff array is the heap's comparison key, so a changed entry must be
              // re-inserted to restore heap order.
              queue.b(cellBuffer[j], Integer.valueOf(j));
            }
          }
        }
      }

      double[] newMinLoc = new double[channel.segmentCount()];
      for (int j = 0; j < newMinLoc.length; j++) {
        newMinLoc[j] = minLoc[j];
      }
      if (i < channel.segmentCount() - 1) {
        // propagate the new location above
        propagateLower(newMinLoc, i + 1, solution);

        for (int j = i + 1; j < channel.segmentCount(); ++j) {
          if (newMinLoc[j] > minLoc[j]) {
            // update to the new location in the queue
            minLoc[j] = newMinLoc[j];
            diff[j] = maxLoc[j] - minLoc[j];

            if (cellBuffer[j] != null) {
              queue.b(cellBuffer[j], Integer.valueOf(j));
            }
          }
        }
      }
    }
  }

  

  /**
   * Computes the minimum distances of all segments.
   */
  private void computeMinDistances() {
    minDistances = new double[channel.segmentCount()];
    for (int i = 0; i < channel.segmentCount(); ++i) {
      final SegmentInfo segmentInfo = channel.getSegment(i);
      minDistances[i] = segmentInfo.e();
    }
  }


  /**
   * Returns whether the segment is not allowed to move
   * to other locations in some manner.
   */
  private static boolean isRigid(SegmentInfo segmentInfo) {
    return segmentInfo.isFixed() || (segmentInfo.isAtStrongPortConstraint());
  }

  /**
   * Returns the locations of the states of the given solution.
   */
  private double[] getLocations(PlacementSolution solution) {
    final double[] locations = new double[channel.segmentCount()];
    for (int i = 0; i < channel.segmentCount(); ++i) {
      locations[i] = solution.states[i].getLocation();
    }
    return locations;
  }
  
  private double[] getUpperBounds(PlacementSolution solution) {
    double[] upper = new double[channel.segmentCount()];
    // The array starts at zeros, but the last segment has no successor, so its bound comes from
    // its range maximum alone. Every other entry is computed from the one above it before it is
    // read.
    propagateUpper(upper, upper.length - 1, solution);
    return upper;
  }
  
  /**
   * Computes the upper bounds of the segments from start down to the first one, assuming that they are
   * placed as described by the given solution.
   */
  private void propagateUpper(double[] locations, int start, PlacementSolution solution) {
    for (int i = start; i >= 0; --i) {
      final LocationState locationState = solution.states[i];
      // A fixed state may use its whole range maximum, with no constraint from the neighbors.
      if (locationState.isFixed2()) {
        locations[i] = channel.getSegment(i).getLocationRange().getMax();
        continue;
      }

      double upperBound = Double.MAX_VALUE;
      if (i < channel.segmentCount() - 1) {
        upperBound = lowerToNeighbors(i, locations[i + 1], locations, solution);
      }

      // depending on the grid, we compute the max location in which we can place this segment
      upperBound = Math.min(upperBound, channel.getSegment(i).getLocationRange().getMax());
      if (locationState.isGridSnapped()) {
        final Interval interval = new Interval(-Double.MAX_VALUE, upperBound);
        upperBound = grid.b(upperBound, interval, vertical);
      }
      locations[i] = upperBound;
    }
  }

  /**
   * Compares segment indices by their values in the given array.
   */
  private static final class LocationComparator implements Comparator {
    private final double[] values;

    public LocationComparator(double[] values) {
      this.values = values;
    }

    public final int compare(Object indexA, Object indexB) {
      // Keys are boxed segment indices, and the ordering follows the values array, which the
      // caller updates in place.
      final int i = ((Number) indexA).intValue();
      final int j = ((Number) indexB).intValue();
      final double val1 = values[i];
      final double val2 = values[j];
      if (val1 < val2) {
        return -1;
      } else if (val1 > val2) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  /**
   * Computes the lower bounds of the segments from start up to the last one, assuming that they are
   * placed as described by the given solution.
   */

  private void propagateLower(final double[] locations, int start, PlacementSolution solution) {
    for (int i = start; i < channel.segmentCount(); i++) {
      final LocationState locationState = solution.states[i];
      if (locationState.isFixed2()) {
        locations[i] = channel.getSegment(i).getLocationRange().getMin();
        continue;
      }

      double lowerBound = -Double.MAX_VALUE;
      if (i > 0) {
        lowerBound = raiseToNeighbors(i, locations[i - 1], locations, solution);
      }

      lowerBound = Math.max(lowerBound, channel.getSegment(i).getLocationRange().getMin());
      if (locationState.isGridSnapped()) {
        final Interval interval = new Interval(lowerBound, Double.MAX_VALUE);
        lowerBound = grid.b(lowerBound, interval, vertical);
      }
      locations[i] = lowerBound;
    }
  }

  /**
   * Raises the given bound so that a chained segment keeps its minimum distance to the neighbors
   * placed before it.
   *
   * @return the new lower bound
   */
  private double raiseToNeighbors(int i, double currentBound, final double[] locations, PlacementSolution solution) {
    // Only a chained state keeps its minimum distances. Any other state keeps the bound it was
    // given.
    if (!solution.states[i].isChained()) {
      return currentBound;
    }

    // propagate segment spacing to this target node
    final double currentFreeSpace = minDistances[i];
    for (final Iterator it = neighbors.higherNeighbors(i).iterator(); it.hasNext();) {
      final int predNode = ((Number) it.next()).intValue();
      currentBound = Math.max(currentBound, locations[predNode] + Math.max(currentFreeSpace, minDistances[predNode]));
    }

    return currentBound;
  }

  /**
   * Lowers the given bound so that the segment keeps its minimum distance to the chained neighbors
   * placed after it.
   *
   * @return the new upper bound
   */
  private double lowerToNeighbors(int i, double currentBound, final double[] locations, PlacementSolution solution) {
    // propagate segment spacing to this target node
    final double currentFreeSpace = minDistances[i];
    for (final Iterator it = neighbors.lowerNeighbors(i).iterator(); it.hasNext();) {
      final int predNode = ((Number) it.next()).intValue();
      // Only chained neighbors were placed with minimum distances, so only they limit this
      // segment.
      if (!solution.states[predNode].isChained()) {
        // does not restrict the location of this segment
        continue;
      }
      currentBound = Math.min(currentBound, locations[predNode] - Math.max(currentFreeSpace, minDistances[predNode]));
    }

    return currentBound;
  }

  /**
   * Builds the internal binary heap needed for the segment placement.
   */
  private BinaryHeap buildHeap(double[] diff, BinaryHeap.Cell[] cellBuffer) {
    BinaryHeap queue = new BinaryHeap(channel.segmentCount(), new LocationComparator(diff));
    for (int i = 0; i < channel.segmentCount(); ++i) {
      cellBuffer[i] = queue.b(Integer.valueOf(i), channel.getSegment(i));
    }
    return queue;
  }

  /**
   * Returns the location that should become the initial target location for the given segment index.
   */
  private double findSearchStart(int i, final double[] minLoc, final double[] maxLoc, final double[] diff) {
    int firstWeight = i;
    double firstBound = minLoc[i];
    int j;
    // Walks down until it reaches a segment whose free range is at most EPSILON. That segment's
    // lower bound starts the interpolation. If j ends at -1, every lower segment is still free and
    // the start counts as open.
    for (j = i - 1; j >= 0; --j) {
      firstWeight = j;
      firstBound = minLoc[j];
      // The negated comparison also stops on NaN, not only on a range of EPSILON or less.
      if (!(diff[j] > EPSILON)) {
        break;
      }
    }
    final boolean openStart = j == -1;

    int lastWeight = i;
    double lastBound = maxLoc[i];
    for (j = i + 1; j < channel.segmentCount(); ++j) {
      lastWeight = j;
      lastBound = maxLoc[j];
      if (!(diff[j] > EPSILON)) {
        break;
      }
    }
    final boolean openEnd = j == channel.segmentCount();

    // now we calculate the hierarchy ranks on the subgraph, to order the possible
    // locations of the segments between them
    int[] ranks = new int[channel.segmentCount()];
    // Ranks are longest-path depths in the constraint graph, limited to the run from firstWeight
    // to lastWeight. Its edges always point from a lower index to a higher one, so a single
    // ascending pass sees every source rank before it is used.
    for (j = firstWeight; j <= lastWeight; ++j) {
      for (IEdgeCursor ec = nodes[j].getInEdgeCursor(); ec.ok(); ec.next()) {
        final int sourceIndex = indexMap.getInt(((Edge) ec.current()).source());
        if (sourceIndex >= firstWeight) {
          ranks[j] = Math.max(ranks[j], ranks[sourceIndex] + 1);
        }
      }

      // Ranks never decrease with the index, so the interpolated targets keep the channel order of
      // the segments.
      if (j > 0) {
        // keep the order during the updating of the locations
        ranks[j] = Math.max(ranks[j], ranks[j - 1]);
      }
    }

    int lowRank = ranks[lastWeight];
    int myRank = ranks[i];
    double totalRanks = lowRank;
    double myNodeRank = myRank;

    // leave half a rank of space towards the open ends

    if (changed) {
      // Each open end adds half a rank, so a run that reaches the first or last segment of the
      // channel does not put its outermost segment right on the bound.
      totalRanks += openStart ? 0.5 : 0;
      totalRanks += openEnd ? 0.5 : 0;

      myNodeRank += openStart ? 0.5 : 0;
    }

    // With no open end and the segment at the same rank as the last bounded one, the denominator
    // would be zero, so the midpoint between the two bounds is used instead.
    if (totalRanks == 0) {
      // anchor in the middle
      return firstBound + (lastBound - firstBound) / 2;
    } else {
      // The target is linear in the rank. For example, with bounds 10 and 40, a last rank of 2
      // plus 0.5 for each open end gives 3 total ranks, and rank 1 plus the 0.5 start gives 1.5,
      // so the target is 10 + 30 / 3 * 1.5 = 25.
      return firstBound + (lastBound - firstBound) / totalRanks * myNodeRank;
    }
  }

  /**
   * Clamps the location to the allowed interval, and to grid locations if possible.
   *
   */
  private double clampToInterval(int segment, double targetLocation, double[] min, double[] max, PlacementSolution solution) {
    final LocationState state = solution.states[segment];
    double newLocation;
    Interval interval = new Interval(min[segment], max[segment]);

    // snap to the global grid if possible and desired
    if (state.isGridSnapped()) {
      newLocation = grid.b(targetLocation, interval, vertical);
    } else {
      newLocation = interval.getClosest(targetLocation);
      double attemptedLeft = raiseToNeighbors(segment, newLocation, min, solution);
      double attemptedRight = lowerToNeighbors(segment, newLocation, max, solution);
      // The spacing-adjusted interval is used only when it is non-empty. Otherwise the plain clamp
      // stays.
      if (attemptedRight >= attemptedLeft) {
        interval = new Interval(attemptedLeft, attemptedRight);
        newLocation = interval.getClosest(newLocation);
      }

      if (grid != null && !state.isFixed2()) {
        // A negative result means no usable grid line was found in the interval, and the location
        // stays unsnapped.
        int angle = grid.b(interval, vertical, 2);
        if (angle >= 0) {
          newLocation = grid.b(newLocation, interval, vertical, angle);
        }
      }
    }
    return newLocation;
  }

  /**
   * Moves the segments towards their preferred alignment as far as the neighboring segments allow.
   * @param channel the channel whose segments are aligned
   * @param configuration the search configuration
   */
  public static final void alignSegments(Channel channel, PathSearchConfiguration configuration) {
    final boolean vertical = channel.isVertical();
    final Grid grid = configuration.getEdgeRouter().getGrid();

    int i = 0, j = 0;

    // align segments that prefer the maximum location
    for (i = channel.segmentCount() - 1; i >= 0; --i) {
      SegmentInfo segment = channel.getSegment(i);
      byte alignment = (byte) segment.getPreferredAlignment().value();
      byte highestAlign = (byte) Alignment.MAX.value();

      if (alignment == highestAlign) {
        // we try to move the segment to the right (or top), limited by the segments
        // following it
        double location = segment.getLocationRange().getMax();
        double freeSpace = getMinSpacing(segment, configuration);

        for (j = i + 1; j < channel.segmentCount(); ++j) {
          final SegmentInfo anotherOne = channel.getSegment(j);
          final double spacing = Math.max(freeSpace, getMinSpacing(anotherOne, configuration));

          if (segment.getMaxExtension().distanceTo(anotherOne.getMaxExtension()) < spacing) {
            location = Math.min(location, channel.getCurrentLocation(anotherOne) - spacing);
          }
        }

        // restrict a bit to the grid
        double oldLocation = channel.getCurrentLocation(segment);
        double newLocation = location;
        if (grid != null && !isRigid(segment)) {
          Interval interval = new Interval(oldLocation, location);
          // If no grid line lies between the old and the new location, the segment stays where it
          // is rather than leaving the grid.
          if (grid.b(interval, vertical)) {
            newLocation = grid.b(location, interval, vertical);
          } else {
            newLocation = oldLocation;
          }
        }

        // Segments only move toward their preferred side, never back.
        if (newLocation > oldLocation) {
          channel.setCurrentLocation(segment, newLocation);
        }
      }
    }

    // align segments that prefer the minimum location
    for (i = 0; i < channel.segmentCount(); ++i) {
      SegmentInfo segment = channel.getSegment(i);
      byte alignment = (byte) segment.getPreferredAlignment().value();
      byte loweringAlignment = (byte) Alignment.MIN.value();

      if (alignment == loweringAlignment) {
        double location = segment.getLocationRange().getMin();
        double freeSpace = getMinSpacing(segment, configuration);

        for (j = i - 1; j >= 0; --j) {
          SegmentInfo anotherOne = channel.getSegment(j);
          final double spacing = Math.max(freeSpace, getMinSpacing(anotherOne, configuration));

          if (segment.getMaxExtension().distanceTo(anotherOne.getMaxExtension()) < spacing) {
            location = Math.max(location, channel.getCurrentLocation(anotherOne) + spacing);
          }
        }

        // restrict a bit to the grid
        double oldLocation = channel.getCurrentLocation(segment);
        double newLocation = location;
        if (grid != null && !isRigid(segment)) {
          Interval interval = new Interval(oldLocation, location);
          if (grid.b(interval, vertical)) {
            newLocation = grid.b(location, interval, vertical);
          } else {
            newLocation = oldLocation;
          }
        }

        if (newLocation < oldLocation) {
          channel.setCurrentLocation(segment, newLocation);
        }
      }
    }
  }

  /**
   * Computes the minimum spacing of the segment.
   * If the segment belongs to an edge, this is the minimum edge to edge distance of that edge;
   * otherwise it is the spacing of the segment's group.
   *
   */
  private static double getMinSpacing(SegmentInfo segment, PathSearchConfiguration configuration) {
    final EdgeRouter edgeRouter = configuration.getEdgeRouter();
    return (segment.getEdge() != null) ?
            edgeRouter.getEdgeLayoutDescriptor(segment.getEdge()).getMinimumEdgeToEdgeDistance() :
            getGroupSpacing(segment.getSegmentGroup(), configuration);
  }

  /**
   * Computes the largest minimum edge to edge distance of the edges in the given segment group
   * and its nested groups.
   */
  private static double getGroupSpacing(SegmentGroup group, PathSearchConfiguration configuration) {
    if (group == null) {
      return 0;
    }

    double spacing = 0d;
    final EdgeRouter edgeRouter = configuration.getEdgeRouter();

    final ArrayList pendingGroupCheck = new ArrayList();
    pendingGroupCheck.add(group);
    while (!pendingGroupCheck.isEmpty()) {
      final SegmentGroup currentGroup = (SegmentGroup) pendingGroupCheck.remove(pendingGroupCheck.size() - 1);
      // test all segments in that group
      for (Iterator it = currentGroup.getSegmentInfos().iterator(); it.hasNext();) {
        SegmentInfo segment = (SegmentInfo) it.next();
        if (segment.getEdge() != null) {
          spacing = Math.max(spacing, edgeRouter.getEdgeLayoutDescriptor(segment.getEdge()).getMinimumEdgeToEdgeDistance());
        } else if (segment.getSegmentGroup() != null) {
          // a nested group is added to the list to check
          if (segment.getSegmentGroup() != currentGroup) {
            pendingGroupCheck.add(segment.getSegmentGroup());
          }
        }
      }
    }

    return spacing;
  }

  /**
   * Specialized code to swap two segments within the lookup function.
   */
  static class SwappedNeighborLookup extends NeighborLookup
  {

    private final int[] prevIndices;
    private final int[] nextIndices;
    private final SegmentPlacer owner2;

    SwappedNeighborLookup(SegmentPlacer owner2, int fromIndex, int toIndex) {
      super(owner2);
      this.owner2 = owner2;
      // forward is true when the segment moves to a lower index. The segments in between then each
      // move one step the other way.
      boolean forward = fromIndex > toIndex;

      this.prevIndices = new int[this.owner2.channel.segmentCount()];
      this.nextIndices = new int[this.owner2.channel.segmentCount()];
      for (int i = 0; i < this.owner2.channel.segmentCount(); ++i) {
        if ((i < fromIndex && i < toIndex) || (i > fromIndex && i > toIndex)) {
          // we are completely outside the swapped elements - keep everything in.
          prevIndices[i] = i;
          nextIndices[i] = i;
        } else if (i == fromIndex || i == toIndex) {
          // set below
          continue;
        } else {
          // the elements between the two are shifted by one
          prevIndices[i] = forward ? i - 1 : i + 1;
          nextIndices[i] = forward ? i + 1 : i - 1;
        }
      }

      // and now set the values that are swapped
      prevIndices[fromIndex] = forward ? fromIndex - 1 : fromIndex + 1;
      // The moved segment reads its neighbors' locations from the target slot, and the segment at
      // the target is treated as taking the moved segment's place.
      nextIndices[fromIndex] = toIndex;

      prevIndices[toIndex] = fromIndex;
      nextIndices[toIndex] = forward ? toIndex + 1 : toIndex - 1;
    }

    @Override
    public int previousOf(int index) {
      return prevIndices[index];
    }

    @Override
    public int nextOf(int index) {
      return nextIndices[index];
    }
  }

  /**
   * Returns the indices of the segments that are adjacent in the current solution.
   * This class is needed in order to abstract from swapped segments 
   * during the search of the permutation range.
   */
  static class NeighborLookup {
    private final SegmentPlacer owner;

    public int previousOf(int index) {
      return index;
    }

    public int nextOf(int index) {
      return index;
    }

    public List<Object> higherNeighbors(int startIndex) {
      return collectNeighbors(startIndex, true);
    }

    public List<Object> lowerNeighbors(int startIndex) {
      return collectNeighbors(startIndex, false);
    }

    private List<Object> collectNeighbors(int startIndex, boolean computeHigher) {
      final int prevIndex = previousOf(startIndex);
      Node startNode = owner.nodes[prevIndex];
      List ret = null;

      for (IEdgeCursor ec = startNode.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge e = (Edge) ec.current();
        // we look at all neighbor nodes now...
        Node c = e.source() != startNode ? e.source() : e.target();
        int neighbor = owner.indexMap.getInt(c);

        int neighborPos = nextOf(neighbor);

        // For higher neighbors, only those already placed before startIndex under the lookup are
        // returned. For lower neighbors, only those placed after it.
        if ((computeHigher && neighborPos < startIndex) || (!computeHigher && neighborPos > startIndex)) {
          if (ret == null) {
            ret = new ArrayList(5);
          }
          ret.add(Integer.valueOf(neighbor));
        }
      }

      if (ret == null) {
        // Returns a shared empty list when there are no neighbors, and a read-only view otherwise,
        // so callers must not modify the result.
        return Collections.EMPTY_LIST;
      } else {
        return Collections.unmodifiableList(ret);
      }
    }

    NeighborLookup(SegmentPlacer owner) {
      this.owner = owner;
    }
  }

  

  

}
