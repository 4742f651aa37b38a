/*
 * Assigns each segment of a Channel a coordinate across the channel, in two stages.
 * findBestPlacement places segments slot by slot from lowest to highest under rule sets of rising
 * strictness (none, strong bounds, per-segment spacing, grid snapping). It also tries reordering
 * the channel's segment list, keeping a reorder only when the new PlacementSolution scores better.
 * adjustLocations then gives every segment a window of lower and upper limits and fixes segments
 * one at a time, least slack first, spreading them by their rank in a constraint graph and
 * narrowing the other windows after each fix. choosePlacement rebuilds the shared constraint graph
 * and spacing array, so it must run before any placement or neighbour query; alignSegments is a
 * separate static pass that pushes segments toward their preferred side.
 */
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
import java.util.List;

class SegmentPlacer {
  /**
   * When true, computeRankedPosition adds half a rank at each end of the free run that reaches the
   * channel border, so the span is divided into one more half step at each open end.
   */
  private boolean useHalfSteps = true;

  private final Channel channel;
  private final boolean vertical;
  /**
   * Grid of the edge router; may be null, in which case choosePlacement skips the grid pass and
   * placeSegment never sets SNAPPED_FLAG.
   */
  private final Grid grid;


  /**
   * Tolerance for comparing positions against limits and range ends.
   */
  private static final double EPSILON = 1e-6d;
  /**
   * Gap kept to the highest lower neighbour when strong bounds apply, and the distance under which
   * buildConstraintGraph links two segments.
   */
  private static final double DEFAULT_SPACING = 2.5d;

  /**
   * Constraint graph with one node per segment; rebuilt by every choosePlacement call.
   */
  private Graph graph;
  /**
   * Maps each constraint-graph node back to its segment index.
   */
  private INodeMap indexMap;
  /**
   * nodes[i] is the constraint-graph node of segment i.
   */
  private Node[] nodes;

  private PathSearchConfiguration configuration;
  /**
   * Per-segment spacing filled by computeSpacing, indexed by segment index.
   */
  private double[] segmentSpacing;
  /**
   * Identity view: slot i holds segment i.
   */
  private final ConstraintView view;

  private final AbortHandler abortHandler;

  /**
   * Captures the channel orientation and router grid once; the constraint graph stays unset until
   * choosePlacement builds it.
   */
  SegmentPlacer(final Channel channel, final PathSearchConfiguration configuration) {
    this.channel = channel;
    this.configuration = configuration;
    this.vertical = channel.isVertical();
    this.grid = configuration.getEdgeRouter().getGrid();

    this.view = new ConstraintView(this);
    this.abortHandler = AbortHandler.getFromGraph(configuration.getGraph());
  }

  /**
   * Returns whether half ranks are added at open borders when segments are distributed between their bounds.
   */
  public boolean getUseHalfSteps() {
    return useHalfSteps;
  }

  /**
   * Sets whether half ranks are added at open borders when segments are distributed between their bounds.
   */
  public void setUseHalfSteps(final boolean useHalfSteps) {
    this.useHalfSteps = useHalfSteps;
  }

  /**
   * Hill-climbs over segment orders. Each round scans the current solution's swap suggestions in
   * list order, applies one move to the channel's segment list and re-plans; the first move whose
   * plan isBetterThan the current one is kept and starts a new round, and a move that does not
   * help is undone before the next is tried. It stops when no move improves, none is left, the
   * abort handler fires or no time remains. The list from getSegmentList is edited in place, so
   * the channel keeps the winning order.
   */
  public PlacementSolution findBestPlacement() {
    final List order = channel.getSegmentList();

    PlacementSolution current = choosePlacement(false);
    boolean improvementFound = true;

    while (current.hasMoves() && improvementFound && !abortHandler.check() && configuration.getRemainingTime() != 0) {
      improvementFound = false;

      ArrayList swaps = current.swaps;
      // hasMoves in the loop condition ensures the list is not empty here.
      SwapPair swap = (SwapPair) swaps.get(0);
      int j = 1;
      // Skip swaps without a move
      while (swap != null && !swap.hasMove()) {
        swap = (j < swaps.size())?(SwapPair) swaps.get(j++):null;
      }

      for (int step = 1; swap != null; step++) {
        // Abort and time are polled only on every second candidate; each candidate costs a full
        // choosePlacement.
        if (step % 2 == 0) {
          if (abortHandler.check() || configuration.getRemainingTime() == 0) {
            break;
          }
        }

        int source = 0;
        int target = 0;
        // A negative to means findSwap found no second rotation, so the segment at slot start is
        // moved to slot end; otherwise the segment at from is moved to slot to.
        if (swap.to < 0) {
          source = swap.start;
          target = swap.end;
        } else if (swap.from < swap.to) {
          source = swap.from;
          target = swap.to;
        }

        // Remove then insert shifts the segments between the two slots by one, a rotation rather
        // than an exchange: moving slot 4 to slot 1 turns A B C D E into A E B C D.
        order.add(target, (SegmentInfo) order.remove(source));

        PlacementSolution candidate = choosePlacement(false);
        if (candidate.isBetterThan(current)) {
          current = candidate;
          improvementFound = true;
          break;
        }

        // Revert the move
        order.add(source, (SegmentInfo) order.remove(target));

        swap = (j < swaps.size())?(SwapPair) swaps.get(j++):null;
        while (swap != null && !swap.hasMove()) {
          swap = (j < swaps.size())?(SwapPair) swaps.get(j++):null;
        }
      }
    }

    return current;
  }

  /**
   * Rebuilds the constraint graph and spacing for the current segment order, then tries rule sets
   * of rising strictness and returns the first that decides the case. The valid flag handed over
   * by placeSegments is whether any placement ended out of range. With useStrongPortConstraints,
   * the less strict of two solutions is returned at the points where the stricter one's flag
   * decides.
   */
  private PlacementSolution choosePlacement(final boolean useStrongPortConstraints) {
    buildConstraintGraph();

    computeSpacing();

    PlacementSolution simple = placeSegments(null, false, false);
    // Without strong bounds every in-range placement carries MIN_BOUND_FLAG, so isAcceptable
    // records swaps only for out-of-range segments; any swap here means some segment's predecessor
    // already lies beyond its range maximum.
    if (simple.swaps.size() != 0) {
      return simple;
    }

    PlacementSolution withBounds = placeSegments(null, false, true);
    // getValid returns the out-of-range flag, so this branch runs when some segment could not stay
    // inside its range under bounds.
    if (withBounds.getValid()) {
      return useStrongPortConstraints?simple:withBounds;
    }

    PlacementSolution withSnapping = placeSegments(null, true, true);
    // The grid pass is attempted only when a grid exists and the spacing pass kept every segment
    // in range.
    if (((grid != null) && !withSnapping.getValid())) {
      PlacementSolution withGrid = placeSegments(grid, true, true);
      return (useStrongPortConstraints && withGrid.getValid())?withSnapping:withGrid;
    }

    return (useStrongPortConstraints && withSnapping.getValid())?withBounds:withSnapping;
  }

  /**
   * Places each slot from the position of the slot before it, as one sweep from lowest to highest,
   * summing the priorities. Each placement that isAcceptable flags also gets a swap suggestion,
   * computed from the partly filled buffer.
   */
  private PlacementSolution placeSegments(final Grid grid, final boolean makeSpaces, final boolean applyStrongBounds) {
    SegmentPlacement[] placements = new SegmentPlacement[channel.segmentCount()];
    int total = 0;
    boolean containsOutOfRange = false;
    ArrayList swaps = new ArrayList();
    double[] buffer = new double[channel.segmentCount()];
    // Marks slots pinned to their range minimum; findSwap uses them as stop points.
    boolean[] collides = new boolean[channel.segmentCount()];

    for (int i = 0; i < channel.segmentCount(); i++) {
      abortHandler.check();
      SegmentPlacement placement = placeSegment(i, buffer, grid, makeSpaces, applyStrongBounds, this.view);
      buffer[i] = placement.getPosition();
      collides[i] = placement.getPinned();
      placements[i] = placement;

      total += placement.getPriority();
      containsOutOfRange |= placement.isOutOfRange();

      if (isAcceptable(placement, grid, makeSpaces, applyStrongBounds)) {
        swaps.add(findSwap(i, buffer, collides, grid, makeSpaces, applyStrongBounds, placement.getPriority()));
      }
    }

    // The primary score reflects the rule set that was used: 0 for none, 1 for bounds only, 2 for
    // spacing without grid, and 3 for spacing with grid. isBetterThan compares this score before
    // the priority total.
    int score = 0;
    if (applyStrongBounds) {
      if (makeSpaces) {
        if (grid != null) {
          score = 3;
        } else {
          score = 2;
        }
      } else {
        score = 1;
      }
    }

    return new PlacementSolution(placements, score, total, containsOutOfRange, swaps);
  }

  /**
   * Decides whether a placement earns a swap suggestion: always when out of range; otherwise only
   * when it is not snapped, is not grid aligned unless a grid could still snap a non-fixed
   * segment, is not max-bounded unless spacing is active, and is not min-bounded unless strong
   * bounds apply. E.g. a grid-aligned, unsnapped, non-fixed placement passes in a pass with grid,
   * spacing and strong bounds.
   */
  private boolean isAcceptable(final SegmentPlacer.SegmentPlacement placement, final Grid grid, final boolean makeSpaces, final boolean applyStrongBounds) {
    return (placement.isOutOfRange()) || ((!placement.isSnapped() &&
      (!placement.isGridAligned() || ((grid != null) && !placement.isFixed())) &&
      (!placement.isMaxBound() || makeSpaces)) && (!placement.isMinBound() || applyStrongBounds));
  }

  /**
   * Builds move suggestions for the segment in slot index; currentTotal receives that placement's
   * own priority. lower is the first earlier slot already at or beyond this segment's range
   * maximum, or index if there is none. From there the search goes down to the highest slot j
   * where this segment would earn a higher priority. minimum is the first slot from upper to j
   * where moving the segment there raises the total priority, and maximum the first slot after
   * upper where moving the segment at upper raises it; either is -1 when none does.
   */
  private SegmentPlacer.SwapPair findSwap(final int index, final double[] buffer, final boolean[] collides, final Grid grid, final boolean makeSpaces, final boolean applyStrongBounds, final int currentTotal) {
    Interval available = channel.getSegment(index).getLocationRange();
    int lower = index;

    // First segment that is already placed at or beyond the maximum of the range
    for (int i = 0; i < index; i++) {
      if (buffer[i] >= available.getMax()) {
        lower = i;
        break;
      }
    }

    // Find the highest position at which the swapped segment gets a better priority
    int upper = 0;
    int j = lower;
    // Stops at slot 1, so slot 0 is never tried; if no slot qualifies the loop ends with j at 0
    // and upper stays 0.
    for (; j >= 1; j--) {
      SegmentPlacement placement = placeSegment(j, buffer, grid, makeSpaces, applyStrongBounds, new SegmentPlacer.SwappedConstraintView(this, index, j));
      if (placement.getPriority() > currentTotal) {
        upper = j;
        // When the better placement was not pinned, upper extends down to the nearest earlier
        // pinned slot, or to slot 0.
        if (!placement.getPinned()) {
          for (int k = j - 1; k >= 0; k--) {
            upper = k;
            if (collides[k]) {
              break;
            }
          }
        }
        break;
      }
    }

    int minimum = upper;
    // Each probe re-places slots minimum through index twice, once with segment index rotated into
    // slot minimum and once in the current order; a higher total means the rotation helps.
    for (; minimum <= j; minimum++) {
      abortHandler.check();
      int total = totalCost(buffer, minimum, index, grid, makeSpaces, applyStrongBounds, new SegmentPlacer.SwappedConstraintView(this, index, minimum));
      int defaultTotal = totalCost(buffer, minimum, index, grid, makeSpaces, applyStrongBounds, this.view);
      if (total > defaultTotal) {
        break;
      }
    }
    // -1 marks that no slot helped; SwapPair.hasMove treats -1 as no target.
    if (minimum > j) {
      minimum = -1;
    }

    int defaultTotal = totalCost(buffer, upper, index, grid, makeSpaces, applyStrongBounds, this.view);

    // Rotates the segment at upper to each later slot up to index, compared against the unrotated
    // total over upper to index.
    int maximum = upper + 1;
    for (; maximum <= index; maximum++) {
      int total = totalCost(buffer, upper, index, grid, makeSpaces, applyStrongBounds, new SwappedConstraintView(this, upper, maximum));
      if (total > defaultTotal) {
        break;
      }
    }
    if (maximum > index) {
      maximum = -1;
    }

    int swapIndex1 = minimum;
    int swapIndex2 = maximum;

    return new SegmentPlacer.SwapPair(index, swapIndex1, upper, swapIndex2);
  }


  /**
   * Re-places slots from through to on a scratch copy whose slots below from keep the positions in
   * buffer, so buffer itself is not written, and sums their priorities under the given view. Slots
   * above to stay 0 but are never read, since placeSegment only reads earlier slots.
   */
  private int totalCost(final double[] buffer, final int from, final int to, final Grid grid, final boolean makeSpaces, final boolean applyStrongBounds, final ConstraintView constraints) {
    int penalty = 0;
    double[] overlay = new double[buffer.length];

    // Initialize overlay with previous result
    for (int i = 0; i < from; i++) {
      overlay[i] = buffer[i];
    }

    for (int j = from; j <= to; j++) {
      SegmentPlacement placement = placeSegment(j, overlay, grid, makeSpaces, applyStrongBounds, constraints);
      overlay[j] = placement.getPosition();
      penalty += placement.getPriority();
    }

    return penalty;
  }

  /**
   * Computes where the segment that the view maps to slot i would go, given earlier slot positions
   * in buffer, and sets the flags that fix its priority. Without strong bounds it only lifts the
   * segment to its range minimum. With them it also keeps DEFAULT_SPACING above the highest lower
   * neighbour; with makeSpaces it further keeps the larger spacing of each pair to every lower
   * neighbour and may snap to the grid.
   */
  private SegmentPlacer.SegmentPlacement placeSegment(final int i, final double[] buffer, final Grid grid, final boolean makeSpaces, final boolean applyStrongBounds, final SegmentPlacer.ConstraintView constraints) {
    int index = constraints.mapForward(i);

    SegmentInfo segmentInfo = channel.getSegment(index);

    boolean fixed = isRigid(segmentInfo);
    int fixedFlag = fixed ? SegmentPlacement.FIXED_FLAG : 0;
    // Own spacing depends on the pass: per-segment spacing, DEFAULT_SPACING under strong bounds
    // alone, or none.
    double spacing = makeSpaces?segmentSpacing[index]:(applyStrongBounds?DEFAULT_SPACING:0.0d);
    double min = segmentInfo.getLocationRange().getMin();
    double max = segmentInfo.getLocationRange().getMax();

    double current = i > 0?buffer[i-1]:-Double.MAX_VALUE;
    if (current > max) {
      // E.g. range maximum 10, previous slot at 10.0000005: a rigid segment is placed at 10 with
      // priority 0; a non-rigid one is out of range at 10.0000005 with priority -1000.
      if (fixed && (current < max + EPSILON)) {
        // Rigid segments only slightly beyond their range stay at the maximum
        return new SegmentPlacer.SegmentPlacement(max, (byte) (fixedFlag | SegmentPlacement.MIN_BOUND_FLAG), false);
      }
      // Out of range
      return new SegmentPlacement(current, (byte) (fixedFlag | SegmentPlacement.OUT_OF_RANGE_FLAG), false);
    }

    byte flags = (byte) (fixedFlag | SegmentPlacement.MIN_BOUND_FLAG);
    // E.g. range [10, 20]: after a slot at 12 the segment goes to 12; after a slot at 5 it goes to
    // 10, pinned.
    if (!applyStrongBounds) {
      if (min > current) {
        // Move to min
        return new SegmentPlacement(min, flags, true);
      } else {
        // Move to current position
        return new SegmentPlacement(current, flags, false);
      }
    }

    double maxSpacedCurrent = Math.max(current, min);
    double minimalCurrent = -Double.MAX_VALUE;

    double minimalNext = -Double.MAX_VALUE;

    // Neighbours come back as segment indices; their positions are read from the slot the view
    // maps them to.
    List<Object> neighbors = constraints.lowerNeighbors(i);
    if (!neighbors.isEmpty()) {
      for (Object neighbor : neighbors) {
        double position = buffer[constraints.mapBackward(((Number) neighbor).intValue())];
        if (position > minimalCurrent) {
          minimalCurrent = position;
        }
        double space = position + Math.max(makeSpaces?segmentSpacing[((Number) neighbor).intValue()]:(applyStrongBounds?DEFAULT_SPACING:0.0d), spacing);
        if (space > minimalNext) {
          minimalNext = space;
        }
      }
    }

    // Keep the default spacing to the highest lower neighbor
    double required = Math.max(current, minimalCurrent + DEFAULT_SPACING);

    // With no lower neighbours minimalCurrent stays -Double.MAX_VALUE and required equals current.
    // If required exceeds the range, the segment takes max(current, min) without MAX_BOUND_FLAG,
    // priority 0.
    if (required > max) {
      return new SegmentPlacement(maxSpacedCurrent, flags, false);
    } else {
      // Fitting under the range maximum earns MAX_BOUND_FLAG, priority at least 10.
      flags |= SegmentPlacement.MAX_BOUND_FLAG;

      if (!makeSpaces) {
        // If min > until-next, we should be able to put ourselves to min
        if (min > required) {
          // Move to min
          return new SegmentPlacement(min, flags, true);
        } else {
          return new SegmentPlacement(required, flags, false);
        }
      } else {
        // E.g. previous slot 12, range [10, 30], one lower neighbour at 14 with spacing 3 against
        // own 2: required is 16.5, minimalNext 17, so current becomes 17; without a grid the
        // segment goes to 17, grid aligned, priority 15.
        double best = Math.max(required, maxSpacedCurrent);
        current = Math.max(current, minimalNext);

        boolean movePinned = min > current;
        if (current <= max) {
          flags |= SegmentPlacement.GRID_ALIGNED_FLAG;

          if (grid != null && !fixed) {
            // Find best grid-aware position
            double lowest = Math.max(current, best);

            // Closest grid line within [lowest, +infinity).
            double optimalPosition = grid.getClosestGridLine(lowest, new Interval(lowest, Double.MAX_VALUE), vertical);
            if (optimalPosition > max) {
              // Grid line lies beyond the range, keep the unsnapped position
              return new SegmentPlacement(lowest, flags, movePinned);
            }
            return new SegmentPlacement(optimalPosition, (byte) (flags | SegmentPlacement.SNAPPED_FLAG), movePinned);
          } else {
            if (movePinned) {
              // Move to min instead
              return new SegmentPlacement(min, flags, true);
            }
            return new SegmentPlacement(current, flags, movePinned);
          }
        } else {
          // Neighbour spacing pushes past the range maximum, so the segment falls back to best,
          // which keeps only DEFAULT_SPACING; priority 10.
          return new SegmentPlacement(best, flags, false);
        }
      }
    }
  }

  /**
   * Links every pair of segments whose maximal extensions lie closer than DEFAULT_SPACING, unless
   * both are fixed. Each edge runs from the lower to the higher index, so following edges always
   * raises the index; computeRankedPosition relies on this. The "index" data provider exposes
   * indexMap on the graph.
   */
  private void buildConstraintGraph() {
    graph = new Graph();
    indexMap = graph.createNodeMap();
    graph.addDataProvider("index", indexMap);
    nodes = new Node[channel.segmentCount()];

    for (int i = 0; i < channel.segmentCount(); i++) {
      Node node = graph.createNode();
      nodes[i] = node;
      indexMap.setInt(node, i);
    }

    final Interval[] extensions = new Interval[channel.segmentCount()];

    for (int j = 0; j < channel.segmentCount(); j++) {
      SegmentInfo info = channel.getSegment(j);
      extensions[j] = info.getMaxExtension();

      Node node = nodes[j];
      for (int k = 0; k < j; k++) {
        Interval ext = extensions[k];

        // Close segments constrain each other unless both are fixed
        if (extensions[j].distanceTo(ext) < DEFAULT_SPACING) {
          if (!info.isFixed() || !channel.getSegment(k).isFixed())
          graph.createEdge(nodes[k], node);
        }
      }

    }
  }

  /**
   * Turns the strong-port-constraint placement into final channel locations. Each segment gets a
   * window from its placed position up to a limit propagated down from range maxima and spacing,
   * and its slack is the window width. Segments are fixed one by one, least slack first; each fix
   * tightens the limits of earlier segments and raises the positions of later ones, and queued
   * entries whose slack changed are passed to the heap again.
   */
  public void adjustLocations() {
    PlacementSolution placement = choosePlacement(true);
    abortHandler.check();

      double[] positions = extractPositions(placement);
      double[] limits = computeUpperBounds(placement);

      double[] penalty = new double[channel.segmentCount()];
      for (int i = 0; i < channel.segmentCount(); i++) {
        double gap = limits[i] - positions[i];
        // A gap below -EPSILON falls back to the segment's whole location range; a smaller
        // overshoot is closed by setting the limit to the position.
        if (gap < 0) {
          if (-gap < EPSILON) {
            limits[i] = positions[i];
            gap = 0.0d;
          } else {
            Interval range = channel.getSegment(i).getLocationRange();
            positions[i] = range.getMin();
            limits[i] = range.getMax();
            gap = limits[i] - positions[i];
          }
        }

        penalty[i] = Math.max(0.0d, gap);
      }

      abortHandler.check();
      BinaryHeap.Cell[] cells = new BinaryHeap.Cell[channel.segmentCount()];
      BinaryHeap heap = buildHeap(penalty, cells);

      while (!heap.isEmpty()) {
        BinaryHeap.Cell next = heap.getMin();
        heap.remove(next);

        int nextIndex = ((Number) next.getKey()).intValue();
        // A cleared cell marks the segment as fixed, so later tightening no longer touches the
        // heap for it.
        cells[nextIndex] = null;

        double minimal = computeRankedPosition(nextIndex, positions, limits, penalty);

        SegmentInfo info = channel.getSegment(nextIndex);
        double optimal = clampPosition(nextIndex, minimal, positions, limits, placement);

        Interval range = info.getLocationRange();
        // The EPSILON margin lets values just past either range end through unchanged.
        if (((range.getMin() > (optimal + EPSILON)) || ((range.getMax() + EPSILON) < optimal))) {
          // Choose center if not in available range
          optimal = range.getCenter();
        }

        channel.setCurrentLocation(info, optimal);
        limits[nextIndex] = optimal;
        positions[nextIndex] = optimal;
        // Zero slack makes this segment an end point of the free runs that computeRankedPosition
        // collects around later anchors.
        penalty[nextIndex] = 0;

        // Tighten the upper bounds of the preceding segments

        double[] next1 = new double[channel.segmentCount()];
        // Working on a copy means only bounds that actually get tighter are written back; slot
        // nextIndex in the copy holds the fixed location and seeds the downward pass.
        for (int j = 0; j < next1.length; j++) {
          next1[j] = limits[j];
        }
        if (nextIndex > 0) {
          propagateUpper(next1, nextIndex - 1, placement);

          for (int j = 0; j < nextIndex; j++) {
            if (next1[j] < limits[j]) {
              limits[j] = next1[j];

              // LocationComparator reads penalty directly, which is why the changed cell is passed
              // to heap.update.
              penalty[j] = limits[j] - positions[j];
              if (cells[j] != null) {
                heap.update(cells[j], j);
              }
            }
          }
        }

        // Raise the lower bounds of the following segments
        double[] next2 = new double[channel.segmentCount()];
        for (int j = 0; j < next2.length; j++) {
          next2[j] = positions[j];
        }
        if (nextIndex < channel.segmentCount() - 1) {
          // next2[nextIndex] holds the fixed location and seeds the upward pass.
          propagateLower(next2, nextIndex + 1, placement);

          for (int j = nextIndex + 1; j < channel.segmentCount(); j++) {
            if (next2[j] > positions[j]) {
              positions[j] = next2[j];

              penalty[j] = limits[j] - positions[j];
              if (cells[j] != null) {
                heap.update(cells[j], j);
              }
            }
          }
        }
      }
  }

  /**
   * Refilled on every choosePlacement call, together with the constraint graph.
   */
  private void computeSpacing() {
    segmentSpacing = new double[channel.segmentCount()];
    for (int i = 0; i < channel.segmentCount(); i++) {
      segmentSpacing[i] = channel.getSegment(i).getSpacing();
    }
  }

  /**
   * placeSegment and alignSegments skip grid snapping for such segments, and placeSegment lets
   * them sit within EPSILON past their range maximum.
   */
  private static boolean isRigid(final SegmentInfo segmentInfo) {
    return segmentInfo.isFixed() || segmentInfo.isAtStrongPortConstraint();
  }

  private double[] extractPositions(final SegmentPlacer.PlacementSolution placement) {
    double[] positions = new double[channel.segmentCount()];
    for (int i = 0; i < channel.segmentCount(); i++) {
      positions[i] = placement.placements[i].getPosition();
    }
    return positions;
  }

  /**
   * Full downward pass from the last segment, whose bound is its range maximum, snapped if its
   * placement is.
   */
  private double[] computeUpperBounds(final SegmentPlacer.PlacementSolution placement) {
    double[] upper = new double[channel.segmentCount()];
    propagateUpper(upper, upper.length - 1, placement);
    return upper;
  }

  /**
   * Walks from startIndex down to 0. Each bound starts at the next segment's bound, is lowered by
   * every grid-aligned higher neighbour's bound minus the larger spacing of the pair, capped at
   * the range maximum and snapped down for snapped placements; fixed placements just take their
   * range maximum. Entries above startIndex must already hold bounds. E.g. next bound 50, higher
   * neighbour bounded at 40 with spacing 5 against own 3, range maximum 45: the bound becomes 35.
   */
  private void propagateUpper(final double[] upper, final int startIndex, final SegmentPlacer.PlacementSolution placement) {
    for (int i = startIndex; i >= 0; i--) {
      SegmentPlacement constraintPlacement = placement.placements[i];
      if (constraintPlacement.isFixed()) {
        upper[i] = channel.getSegment(i).getLocationRange().getMax();
        continue;
      }

      double maximalLower = Double.MAX_VALUE;

      // The last segment has no successor and starts unbounded.
      if (i < channel.segmentCount() - 1) {
        double next = upper[i + 1];
        maximalLower = lowerUpperBound(i, next, upper, placement);
      }
      maximalLower = Math.min(maximalLower, channel.getSegment(i).getLocationRange().getMax());

      if (constraintPlacement.isSnapped()) {
        // Snap to the grid
        maximalLower = grid.getClosestGridLine(maximalLower, new Interval(-Double.MAX_VALUE, maximalLower), vertical);
      }

      upper[i] = maximalLower;
    }
  }

  /**
   * Mirror of propagateUpper walking upward from startIndex: each bound starts at the previous
   * segment's bound, is raised through raiseLowerBound, lifted to the range minimum and snapped up
   * for snapped placements; fixed placements take their range minimum.
   */
  private void propagateLower(final double[] lower, final int startIndex, final SegmentPlacer.PlacementSolution placement) {
    for (int i = startIndex; i < channel.segmentCount(); i++) {
      SegmentPlacement constraintPlacement = placement.placements[i];
      if (constraintPlacement.isFixed()) {
        lower[i] = channel.getSegment(i).getLocationRange().getMin();
        continue;
      }

      double minimalUpper = -Double.MAX_VALUE;

      if (i > 0) {
        double previousMin = lower[i - 1];
        minimalUpper = raiseLowerBound(i, previousMin, lower, placement);
      }

      minimalUpper = Math.max(minimalUpper, channel.getSegment(i).getLocationRange().getMin());

      if (constraintPlacement.isSnapped()) {
        // Snap to the grid
        minimalUpper = grid.getClosestGridLine(minimalUpper, new Interval(minimalUpper, Double.MAX_VALUE), vertical);
      }

      lower[i] = minimalUpper;
    }
  }

  /**
   * Raises previousLower so this segment stays the larger spacing above every lower neighbour. It
   * applies only when this segment's own placement is grid aligned, whereas lowerUpperBound tests
   * each neighbour's placement.
   */
  private double raiseLowerBound(final int index, final double previousLower, final double[] minima, final SegmentPlacer.PlacementSolution placement) {
    double minimalLower = previousLower;

    if (!placement.placements[index].isGridAligned()) {
      return minimalLower;
    }

    double currentSpacing = segmentSpacing[index];
    List<Object> neighbors = view.lowerNeighbors(index);
    for (Object neighbor : neighbors) {
      minimalLower = Math.max(minimalLower, minima[((Number) neighbor).intValue()] + Math.max(currentSpacing, segmentSpacing[((Number) neighbor).intValue()]));
    }

    return minimalLower;
  }

  /**
   * Lowers oldLimit so this segment stays the larger spacing below every higher neighbour whose
   * placement is grid aligned.
   */
  private double lowerUpperBound(final int index, final double oldLimit, final double[] maxima, final SegmentPlacer.PlacementSolution placement) {
    double maximalUpper = oldLimit;

    double currentSpacing = segmentSpacing[index];
    List<Object> neighbors = view.higherNeighbors(index);
    for (final Object neighbor : neighbors) {
      if (placement.placements[((Number) neighbor).intValue()].isGridAligned()) {
        maximalUpper = Math.min(maximalUpper, maxima[((Number) neighbor).intValue()] - Math.max(currentSpacing, segmentSpacing[((Number) neighbor).intValue()]));
      }
    }

    return maximalUpper;
  }

  /**
   * Queues every segment index under LocationComparator over penalty, so the heap order follows
   * the slack array; the cells are kept for later updates.
   */
  private BinaryHeap buildHeap(final double[] penalty, final BinaryHeap.Cell[] cells) {
    BinaryHeap heap = new BinaryHeap(channel.segmentCount(), new SegmentPlacer.LocationComparator(penalty));

    for (int i = 0; i < channel.segmentCount(); i++) {
      cells[i] = heap.insert(Integer.valueOf(i), channel.getSegment(i));
    }

    return heap;
  }

  /**
   * Spreads the anchor evenly among the free segments around it. A window grows down and up from
   * anchorIndex until it meets a segment with no slack or the channel end; the lower end is that
   * segment's position and the upper end its limit. The anchor is placed at its rank's share of
   * the span. E.g. window 0 to 2 open below, anchor 1, chain 0, 1, 2, lower end 0, upper end 50:
   * half steps give ranks 2.5 and 1.5, so 30; without them 25.
   */
  private double computeRankedPosition(final int anchorIndex, final double[] lowerRange, final double[] upperRange, final double[] penalty) {
    int lowerCount = anchorIndex;
    double lowerRangeMax = lowerRange[anchorIndex];
    int lowerOffset;
    for (lowerOffset = anchorIndex - 1; lowerOffset >= 0; lowerOffset--) {
      lowerRangeMax = lowerRange[lowerOffset];
      lowerCount = lowerOffset;
      // A segment with slack at most EPSILON ends the run and becomes the fixed lower end.
      if (!(penalty[lowerOffset] > EPSILON)) {
        break;
      }
    }
    boolean lowerHitsEdge = lowerOffset == -1;

    int upperCount = anchorIndex;
    double upperRangeMin = upperRange[anchorIndex];
    int upperOffset;
    for (upperOffset = anchorIndex + 1; upperOffset < channel.segmentCount(); upperOffset++) {
      upperRangeMin = upperRange[upperOffset];
      upperCount = upperOffset;
      if (!(penalty[upperOffset] > EPSILON)) {
        break;
      }
    }
    boolean upperHitsEdge = upperOffset == channel.segmentCount();

    double rankLower = 0;
    double rankUpper = 0;

    int[] ranks = new int[channel.segmentCount()];
    IEdgeCursor edgeCursor;
    // Longest-path rank within the window: edges run from lower to higher index, so every source
    // is ranked before its target. Sources below the window are ignored, and ranks never fall
    // along the index order.
    for (int i = lowerCount; i <= upperCount; i++) {
      for (edgeCursor = nodes[i].getInEdgeCursor(null); edgeCursor.ok(); edgeCursor.next()) {
        Node source = ((Edge) edgeCursor.current()).source();
        int constraintIndex = indexMap.getInt(source);

        if (constraintIndex < lowerCount) {
          continue;
        }

        ranks[i] = Math.max(ranks[i], ranks[constraintIndex] + 1);
      }
      if (i > 0) {
        ranks[i] = Math.max(ranks[i], ranks[i - 1]);
      }
    }

    // rankLower holds the rank at the top of the window, the number of steps across it; rankUpper
    // holds the anchor's rank.
    rankLower = ranks[upperCount];
    rankUpper = ranks[anchorIndex];

    double position = 0;
    if (this.useHalfSteps) {
      rankLower += (lowerHitsEdge ? 0.5d : 0.0d) + (upperHitsEdge ? 0.5d : 0.0d);
      rankUpper += lowerHitsEdge ? 0.5d : 0.0d;
    }
    // With no steps the anchor goes to the middle of the span.
    if (rankLower == 0) {
      position = lowerRangeMax + ((upperRangeMin - lowerRangeMax) / 2.0d);
    } else {
      position = lowerRangeMax + ((upperRangeMin - lowerRangeMax) / rankLower) * rankUpper;
    }
    return position;
  }

  /**
   * Pulls the ranked target into the segment's window. Snapped placements take the closest grid
   * line in that window. Otherwise the target is clamped to the window, and an interval from
   * neighbour spacing is built by raiseLowerBound and lowerUpperBound, both starting at the
   * clamped value; it is used only when its maximum is not below its minimum. With a grid and a
   * non-fixed placement, a grid line from that interval may replace the result.
   */
  private double clampPosition(final int index, final double minimalPosition, final double[] minimumRange, final double[] maximumRange, final SegmentPlacer.PlacementSolution solution) {
    SegmentPlacement constraintPlacement = solution.placements[index];
    Interval segmentRange = new Interval(minimumRange[index], maximumRange[index]);

    if (constraintPlacement.isSnapped()) {
      return grid.getClosestGridLine(minimalPosition, segmentRange, vertical);
    }

    double center = segmentRange.getClosest(minimalPosition);
    
    double min = raiseLowerBound(index, center, minimumRange, solution);
    double max = lowerUpperBound(index, center, maximumRange, solution);
    Interval lowerRange = segmentRange;

    if (max >= min) {
      lowerRange = new Interval(min, max);
      center = lowerRange.getClosest(center);
    }

    // A negative index from findGridLineIndex leaves the clamped value in place.
    if ((grid != null) && !constraintPlacement.isFixed()) {
      int index1 = grid.findGridLineIndex(lowerRange, vertical, 2);
      if (index1 >= 0) {
        return grid.getGridLine(center, lowerRange, vertical, index1);
      }
    }

    return center;
  }

  /**
   * Moves segments that prefer MAX toward their range maximum, top down, and then segments that
   * prefer MIN toward their minimum, bottom up. Segments only ever move in their preferred
   * direction. The MAX pass keeps spacing to any higher segment closer than the spacing. The MIN
   * pass keeps spacing to any lower segment closer than the spacing.
   */
  public static final void alignSegments(final Channel channel, final PathSearchConfiguration state) {
    boolean vertical = channel.isVertical();
    final Grid grid = state.getEdgeRouter().getGrid();

    int channelSize = channel.segmentCount();

    // Walking from the top means higher segments have already moved when a lower one reads their
    // current location.
    for (int i = channelSize - 1; i >= 0; i--) {
      final SegmentInfo source = channel.getSegment(i);

      if ((byte)source.getPreferredAlignment().value() == (byte)Alignment.MAX.value()) {
        double newLocation = source.getLocationRange().getMax();
        final double minSpacing1 = getSegmentSpacing(source, state);

        for (int j2 = i + 1; j2 < channelSize; j2++) {
          final SegmentInfo other = channel.getSegment(j2);
          double m = Math.max(minSpacing1, getSegmentSpacing(other, state));
          final double dd = source.getMaxExtension().distanceTo(other.getMaxExtension());

          // E.g. spacings 2 and 4 with extensions 3 apart: the pair counts as close, and the new
          // location stays at least 4 below the other's current location.
          if (dd < m) {
            newLocation = Math.min(newLocation, channel.getCurrentLocation(other)-m);
          }
        }

        double old = channel.getCurrentLocation(source);
        if (grid != null && !isRigid(source)) {
          Interval oldRange = new Interval(old, newLocation);
          Interval thresholdRange = new Interval(old, newLocation);

          // Snap to a grid line between the current and the new location, otherwise keep the current location
          if (grid.hasGridLine(oldRange, vertical)) {
            newLocation = grid.getClosestGridLine(newLocation, thresholdRange, vertical);
          } else {
            newLocation = old;
          }
        }
        // Only an upward move is applied; a computed location at or below the current one is
        // dropped.
        if (newLocation > old) {
          channel.setCurrentLocation(source, newLocation);
        }
      }
    }

    // Walking from the bottom lets lower segments settle before higher ones read them.
    for (int i = 0; i < channelSize; i++) {
      final SegmentInfo source = channel.getSegment(i);

      if ((byte)source.getPreferredAlignment().value() == (byte)Alignment.MIN.value()) {
        double minimum = source.getLocationRange().getMin();
        final double minSpacing1 = getSegmentSpacing(source, state);

        for (int j3 = i - 1; j3 >= 0; j3--) {
          final SegmentInfo other = channel.getSegment(j3);
          final double m = Math.max(minSpacing1, getSegmentSpacing(other, state));
          final double dd = source.getMaxExtension().distanceTo(other.getMaxExtension());

          if (dd < m) {
            minimum = Math.max(minimum, channel.getCurrentLocation(other)+m);
          }
        }

        double old = channel.getCurrentLocation(source);
        if (grid != null && !isRigid(source)) {
          Interval oldRange = new Interval(old, minimum);
          Interval thresholdRange = new Interval(old, minimum);

          // Snap to a grid line between the current and the new location, otherwise keep the current location
          if (grid.hasGridLine(oldRange, vertical)) {
            minimum = grid.getClosestGridLine(minimum, thresholdRange, vertical);
          } else {
            minimum = old;
          }
        }
        // Only a downward move is applied.
        if (minimum < old) {
          channel.setCurrentLocation(source, minimum);
        }
      }
    }
  }

  /**
   * A segment with an edge uses that edge's minimum edge-to-edge distance; one without an edge
   * takes the largest such distance in its segment group.
   */
  private static double getSegmentSpacing(final SegmentInfo segment, final PathSearchConfiguration state) {
    EdgeRouter router = state.getEdgeRouter();
    return (segment.getEdge() != null ? router.getEdgeLayoutDescriptor(segment.getEdge()).getMinimumEdgeToEdgeDistance() : SegmentPlacer.getGroupSpacing(segment.getSegmentGroup(), state));
  }

  /**
   * Depth-first over the group and any nested groups reached through member segments without an
   * edge, keeping the largest edge distance; a null group yields 0.
   */
  private static double getGroupSpacing(final SegmentGroup group, final PathSearchConfiguration state) {
    double spacing = 0.0d;

    if (group == null) {
      return spacing;
    }

    EdgeRouter router = state.getEdgeRouter();
    ArrayList elements = new ArrayList();
    elements.add(group);

    while (!elements.isEmpty()) {
      SegmentGroup currentGroup = (SegmentGroup) elements.remove(elements.size() - 1);

      for (final SegmentInfo info : currentGroup.getSegmentInfos()) {
        if (info.getEdge() != null) {
          spacing = Math.max(spacing, router.getEdgeLayoutDescriptor(info.getEdge()).getMinimumEdgeToEdgeDistance());
        } else if ((info.getSegmentGroup() != null) && (info.getSegmentGroup() != currentGroup)) {
          // Visit nested groups as well
          elements.add(info.getSegmentGroup());
        }
      }
    }

    return spacing;
  }

  /**
   * Move suggestion from findSwap: start is the segment's slot and end the slot to rotate it to;
   * from is the lower slot of a second rotation and to its target slot. -1 in end or to means no
   * target.
   */
  static class SwapPair {
    int start;
    int end;
    int from;
    int to;

    SwapPair(final int start, final int end, final int from, final int to) {
      this.start = start;
      this.end = end;
      this.from = from;
      this.to = to;
    }

    boolean hasMove() {
      return (end != -1) || (to != -1);
    }
  }

  /**
   * Presents the order as if the segment in slot start were moved to slot end, with the slots
   * between shifted by one. nextOrder maps slot to segment and prevOrder maps segment to slot.
   * E.g. start 5, end 2: slot 2 shows segment 5 and slots 3 to 5 show segments 2 to 4, while
   * prevOrder sends segment 5 to slot 2 and segment 2 to slot 3.
   */
  static class SwappedConstraintView extends SegmentPlacer.ConstraintView {
    private final SegmentPlacer owner2;

    private final int[] nextOrder;
    private final int[] prevOrder;

    SwappedConstraintView(final SegmentPlacer owner, final int start, final int end) {
      super(owner);
      this.owner2 = owner;

      // forward means moving to a lower slot, so the slots between show the segment one below
      // them.
      boolean forward = start > end;

      nextOrder = new int[this.owner2.channel.segmentCount()];
      prevOrder = new int[this.owner2.channel.segmentCount()];

      for (int i = 0; i < this.owner2.channel.segmentCount(); i++) {
        if ((i < start && i < end) || (i > start && i > end)) {
          nextOrder[i] = i;
          prevOrder[i] = i;
          continue;
        }

        if ((i == start) || (i == end)) {
          continue;
        }

        nextOrder[i] = forward?i - 1:i + 1;
        prevOrder[i] = forward?i + 1:i - 1;
      }

      nextOrder[start] = forward?start - 1:start + 1;
      prevOrder[start] = end;

      nextOrder[end] = start;
      prevOrder[end] = forward?end + 1:end - 1;
    }

    @Override
    public int mapForward(final int i) {
      return nextOrder[i];
    }

    @Override
    public int mapBackward(final int i) {
      return prevOrder[i];
    }
  }
  /**
   * Identity mapping between slots and segment indices, and the base for neighbour queries on the
   * constraint graph.
   */
  static class ConstraintView {
    private final SegmentPlacer owner;

    public int mapForward(final int i) {
      return i;
    }

    public int mapBackward(final int i) {
      return i;
    }

    public List<Object> lowerNeighbors(final int i) {
      return findNeighbors(i, true);
    }

    public List<Object> higherNeighbors(final int i) {
      return findNeighbors(i, false);
    }

    /**
     * Collects constraint-graph neighbours of the segment at slot i whose mapped slot lies below i
     * (lower) or above it, over edges in both directions. It returns segment indices, not slots,
     * in an unmodifiable list, or an empty list when there are none.
     */
    private List<Object> findNeighbors(final int i, final boolean lower) {
      List<Object> result = null;

      int sourceIndex = mapForward(i);
      Node node = this.owner.nodes[sourceIndex];

      for(IEdgeCursor c = node.getEdgeCursor(); c.ok(); c.next()) {
        Edge edge = (Edge) c.current();

        Node other = ((edge.source() != node) ? edge.source() : edge.target());
        int otherIndex = this.owner.indexMap.getInt(other);
        int mappedOtherIndex = mapBackward(otherIndex);

        if (!(((lower && mappedOtherIndex < i)) || (!lower && mappedOtherIndex > i))) {
          continue;
        }

        if (result == null) {
          result = new ArrayList(5);
        }

        result.add(otherIndex);
      }

      if (result == null) {
        return Collections.emptyList();
      }

      return Collections.unmodifiableList(result);
    }

    ConstraintView(final SegmentPlacer owner) {
      this.owner = owner;
    }
  }
  /**
   * Result of one placement pass: primaryScore is the rule-set level from 0 to 3, secondaryScore
   * the summed priority, valid the out-of-range flag, and swaps the move suggestions.
   */
  static class PlacementSolution {
    final SegmentPlacement[] placements;
    int secondaryScore;
    boolean valid;
    final ArrayList swaps;
    int primaryScore;

    PlacementSolution(final SegmentPlacer.SegmentPlacement[] placements, final int primaryScore, final int secondaryScore, final boolean valid, final ArrayList swaps) {
      this.placements = placements;
      this.secondaryScore = secondaryScore;
      this.valid = valid;
      this.swaps = swaps;
      this.primaryScore = primaryScore;
    }

    /**
     * Compares rule level, then summed priority, then prefers fewer swap suggestions; a tie on all
     * three is not better, so findBestPlacement accepts only strict gains.
     */
    public boolean isBetterThan(final PlacementSolution otherSolution) {
      if (primaryScore > otherSolution.primaryScore) {
        return true;
      } else if (primaryScore < otherSolution.primaryScore) {
        return false;
      }

      if (secondaryScore > otherSolution.secondaryScore) {
        return true;
      } else if (secondaryScore < otherSolution.secondaryScore) {
        return false;
      }

      return swaps.size() < otherSolution.swaps.size();
    }

    public boolean hasMoves() {
      for (int i = 0; i < swaps.size(); i++) {
        if (((SegmentPlacer.SwapPair) swaps.get(i)).hasMove()) {
          return true;
        }
      }
      return false;
    }

    public boolean getValid() {
      return valid;
    }
  }
  /**
   * Position chosen for one slot, with bit flags; the priority comes from the highest-ranking flag
   * set.
   */
  static class SegmentPlacement {
    static final byte OUT_OF_RANGE_FLAG = 32;

    static final byte FIXED_FLAG = 1;

    static final byte MIN_BOUND_FLAG = 2;

    static final byte MAX_BOUND_FLAG = 4;
    static final byte GRID_ALIGNED_FLAG = 8;
    static final byte SNAPPED_FLAG = 16;
    private final double position;
    private final byte flags;
    private final boolean pinned;
    private final int priority;

    SegmentPlacement(final double position, final byte flags, final boolean pinned) {
      this.position = position;
      this.flags = flags;
      // Precedence: out of range -1000, snapped 16, grid aligned 15, max bound 10, else 0; e.g.
      // MIN_BOUND, MAX_BOUND and GRID_ALIGNED together give 15.
      this.priority = isOutOfRange()?-1000:isSnapped()?16:isGridAligned()?15:isMaxBound()?10:0;
      this.pinned = pinned;
    }

    public boolean isOutOfRange() {
      return (flags & OUT_OF_RANGE_FLAG) != 0;
    }

    public boolean isFixed() {
      return (flags & FIXED_FLAG) != 0;
    }

    public boolean isMinBound() {
      return (flags & MIN_BOUND_FLAG) != 0;
    }

    public boolean isMaxBound() {
      return (flags & MAX_BOUND_FLAG) != 0;
    }

    public boolean isGridAligned() {
      return (flags & GRID_ALIGNED_FLAG) != 0;
    }

    public boolean isSnapped() {
      return (flags & SNAPPED_FLAG) != 0;
    }

    public int getPriority() {
      return priority;
    }

    public boolean getPinned() {
      return pinned;
    }

    public double getPosition() {
      return position;
    }
  }
  /**
   * Orders integer keys by the values they index in the given array; the array is kept by
   * reference, so later writes to it change the order.
   */
  private static final class LocationComparator implements Comparator<Object> {
    private final double[] locations;

    public LocationComparator(final double[] locations) {
      this.locations = locations;
    }

    @Override
    public final int compare(final Object a, final Object b) {
      int indexA = ((Number) a).intValue();
      int indexB = ((Number) b).intValue();
      double z1 = locations[indexA];
      double z2 = locations[indexB];
      if (z1 < z2) {
        return -1;
      } else if (z1 > z2) {
        return 1;
      }
      return 0;
    }
  }
}
