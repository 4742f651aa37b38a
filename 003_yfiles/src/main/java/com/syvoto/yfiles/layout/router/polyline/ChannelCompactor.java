package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Algorithm that optimizes the horizontal and vertical positions of segments
 * while considering partial order constraints between them.
 */
class ChannelCompactor {

    private static final double EPSILON = 1.0e-6;
    private static final double DEFAULT_SPACING = 2.5d;

    private final PathSearchConfiguration configuration;
    private final NeighborFinder neighbors;
    private final SwapNeighborFinder swapNeighbors;
    private final AbortHandler abortHandler;

    private final Channel channel;
    private final boolean vertical;
    private boolean lastClamped;
    private final Grid grid;
    private SegmentNode[] nodes;
    private double[] spacings;

    private boolean roundingEnabled = true;

    ChannelCompactor(Channel channel, PathSearchConfiguration configuration) {
        this.channel = channel;
        this.configuration = configuration;
        vertical = channel.isVertical();
        grid = configuration.getEdgeRouter().getGrid();
        neighbors = new NeighborFinder(this);
        swapNeighbors = new SwapNeighborFinder(this);
        abortHandler = AbortHandler.getFromGraph(configuration.getGraph());
    }

    /**
     * Decides whether to round the positions of segments to align them on the same grid.
     * Defaults to true.
     */
    public boolean getRoundingEnabled() {
        return roundingEnabled;
    }

    public void setRoundingEnabled(boolean roundingEnabled) {
        this.roundingEnabled = roundingEnabled;
    }

    public PlacementResult optimize() {
        SimpleList order = channel.b();
        PlacementResult result = chooseBest(false);

        boolean nextBest = true;
        // A remaining time of exactly 0 ends the search; only the value 0 is tested here.
        while (result.hasSwappable() && nextBest &&
                !abortHandler.check() && configuration.getRemainingTime() != 0) {
            nextBest = false;
            SimpleList moves = result.moves;
            // do the swap, compare the results
            int mi = 0;
            SwapMove move = mi < moves.getCount() ? (SwapMove) moves.getItem(mi++) : null;
            while (move != null && !move.isSwappable()) {
                move = mi < moves.getCount() ? (SwapMove) moves.getItem(mi++) : null;
            }

            int step = 0;
            while (move != null) {
                // Abort and time limits are checked only on every second attempt, since each
                // attempt reruns the full chooseBest.
                if (++step % 2 == 0 && (abortHandler.check() || configuration.getRemainingTime() == 0)) {
                    break;
                }
                int firstSegIndex = 0, secondSegIndex = 0;
                // A negative toB means no region move exists, so the single-segment move A is
                // tried. If toB is present but not above fromB, both indices stay 0 and the remove
                // and insert below leave the order unchanged.
                if (move.toB < 0) {
                    firstSegIndex = move.fromA;
                    secondSegIndex = move.toA;
                } else if (move.fromB < move.toB) {
                    firstSegIndex = move.fromB;
                    secondSegIndex = move.toB;
                }
                // The segment is moved, not exchanged: removing at firstSegIndex and inserting at
                // secondSegIndex shifts everything in between by one, and the revert below undoes
                // exactly this by the inverse remove and insert.
                order.insert(secondSegIndex, (SegmentInfo) order.removeAt(firstSegIndex));
                PlacementResult nextResult = chooseBest(false);
                if (nextResult.isBetterThan(result)) {
                    result = nextResult;
                    nextBest = true;
                    // The first improving move is taken greedily; the outer loop then recomputes
                    // the moves from the new result. It stops when no move improves or none is
                    // swappable.
                    break;
                }
                // revert
                order.insert(firstSegIndex, (SegmentInfo) order.removeAt(secondSegIndex));
                // find the next
                move = mi < moves.getCount() ? (SwapMove) moves.getItem(mi++) : null;
                while (move != null && !move.isSwappable()) {
                    move = mi < moves.getCount() ? (SwapMove) moves.getItem(mi++) : null;
                }
            }
        }
        return result;
    }

    // Tries placement strategies of increasing strictness (spacing to neighbors, spacings of the segments, grid)
    // and returns the resulting state; if cost is set, a strategy that leaves pinned segments falls back to the previous one
    private PlacementResult chooseBest(boolean cost) {
        buildGraph();
        initSpacings();
        PlacementResult result = buildState(null, false, false);
        // A relaxed placement that already offers moves is returned at once, so optimize can try
        // reorderings before any stricter strategy is attempted.
        if (result.moves.getCount() != 0) {
            return result;
        }
        PlacementResult tempResult = buildState(null, false, true);
        if (tempResult.hasPinned) {
            // With cost set, as in relocate, the caller needs a result without pinned segments
            // when one exists, so the earlier, looser result is kept.
            return cost ? result : tempResult;
        }
        result = tempResult;
        tempResult = buildState(null, true, true);
        // The grid strategy is tried only on top of an unpinned clamped result, because grid
        // snapping can only push positions further right.
        if (grid != null && !tempResult.hasPinned) {
            PlacementResult gridResult = buildState(grid, true, true);
            if (cost && gridResult.hasPinned) {
                return tempResult;
            }
            return gridResult;
        }
        if (cost && tempResult.hasPinned) {
            return result;
        }
        return tempResult;
    }

    /* Places all channel segments in order, according to constraints (partial order and fixed positions),
     * and reports the resulting state.
     * Depending on the parameters:
     * - compactor is the grid to snap positions to, or null
     * - clamped indicates whether the spacings of the segments themselves are used
     * - neighbors indicates whether to prevent edges and segments from coming too close to each other
     */
    private PlacementResult buildState(final Grid compactor, final boolean clamped, final boolean neighbors) {
        SegmentState[] states = new SegmentState[channel.segmentCount()];
        int misplaced = 0;
        boolean hasPinned = false;
        final SimpleList moves = new SimpleList();

        for (int i = 0; i < channel.segmentCount(); ++i) {

            // The result of the abort check is ignored here; the call presumably lets the handler
            // interrupt by throwing, since placement continues otherwise.
            abortHandler.check();

            int miss = placeSegment(i, states, true, false, compactor,
                    clamped, neighbors, this.neighbors);
            misplaced += miss;
            boolean pinned = states[i].isPinned();
            if (pinned) {
                hasPinned = true;
            }
            if (canPlace(states[i], compactor, clamped, neighbors)) {
                moves.add(computeRange(i, states, compactor, clamped, neighbors, miss));
            }
        }
        // rank the strategy: stricter strategies yield a higher penalty value
        return new PlacementResult(states, !neighbors ? 0 : !clamped ? 1 : compactor != null ? 3 : 2, misplaced, hasPinned, moves);
    }

    // Checks whether a swap move should be computed for a segment with the given state
    private boolean canPlace(SegmentState state, Grid compactor, boolean relaxLower, boolean relaxUpper) {
        // A segment qualifies for a move if it is pinned, or if it fell short of the best state
        // this strategy allows: not on the grid, not snapped (or snapped while the grid was left
        // out or the segment is fixed), and missing the right or left flag where required.
        return state.isPinned() || !(state.isGrid() || state.isSnapped() && (compactor == null || state.isFixed2()) ||
                state.isRight() && !relaxLower || state.isLeft() && !relaxUpper);
    }

    // Computes the swap move for the segment at the given index: the first position in the order to which
    // the segment can be moved for a higher ranked placement, and the same for the region below it
    private SwapMove computeRange(int index, SegmentState[] states, Grid compactor,
                                  boolean clamped, boolean neighbors, int cost) {
        Interval range = channel.getSegment(index).getLocationRange();
        int lower = index;
        for (int i = 0; i < index; ++i) {
            // lower becomes the first earlier segment already placed at or beyond this segment's
            // maximum location, which is the farthest point the segment could usefully be moved
            // forward to.
            if (states[i].position >= range.getMax()) {
                lower = i;
                break;
            }
        }

        int upper2 = 0;
        int limits = lower;
        for (; limits >= 1; --limits) {
            swapNeighbors.swapPositions(index, limits);
            int swapCost1 = placeSegment(limits, states, false, false, compactor,
                    clamped, neighbors, swapNeighbors);
            // The scan stops at the first target position where the moved segment would rank
            // better than it does now; that position becomes upper2.
            if (swapCost1 > cost) {
                upper2 = limits;
                // lastClamped refers to the placeSegment call just above. If the segment was not
                // clamped to its own minimum, the region is extended down to the nearest segment
                // that is clamped in the current states.
                if (!lastClamped) {
                    // extend the region down to the nearest clamped segment
                    for (int j = limits - 1; j >= 0; --j) {
                        upper2 = j;
                        if (states[j].clamped) {
                            break;
                        }
                    }
                }
                break;
            }
        }

        int swap1 = upper2;
        for (; swap1 <= limits; ++swap1) {
            abortHandler.check();
            swapNeighbors.swapPositions(index, swap1);
            int msleft = sumCosts(states, swap1, index, compactor, clamped, neighbors, swapNeighbors);
            int msright = sumCosts(states, swap1, index, compactor, clamped, neighbors, this.neighbors);
            // swap1 is the first target in upper2..limits where the swapped order sums to a higher
            // rank than the current order; if none exists, it becomes -1 below.
            if (msleft > msright) {
                break;
            }
        }
        if (swap1 > limits) {
            swap1 = -1;
        }

        int base = sumCosts(states, upper2, index, compactor, clamped, neighbors, this.neighbors);
        int lower2 = upper2 + 1;
        for (; lower2 <= index; ++lower2) {
            // In this loop upper2 moves rather than index, which checks whether shifting the
            // region start later improves the rank sum relative to base.
            swapNeighbors.swapPositions(upper2, lower2);
            int msleft = sumCosts(states, upper2, index, compactor, clamped, neighbors, swapNeighbors);
            if (msleft > base) {
                break;
            }
        }
        if (lower2 > index) {
            lower2 = -1;
        }

        return new SwapMove(index, swap1, upper2, lower2);
    }

    // Sums the ranks of the tentative placements of the segments with indices between from and to
    private int sumCosts(SegmentState[] states, int from, int to, Grid compactor,
                         boolean clamped, boolean neighbors, NeighborFinder finder) {
        // Entries before from keep their stored positions as tentative values, so the re-placement
        // starting at from builds on the committed prefix.
        for (int i = 0; i < from; ++i) {
            states[i].tentative = states[i].position;
        }
        int sum = 0;
        for (int i = from; i <= to; ++i) {
            sum += placeSegment(i, states, true, true, compactor, clamped, neighbors, finder);
        }
        return sum;
    }

    // Places the segment at the given index, either in the given states array, or using tentative positions,
    // depending on the parameters, and returns the rank of the placement.
    // The finder maps the index to the segment and its neighbors, which allows evaluating swapped orders
    private int placeSegment(int index, SegmentState[] states, boolean store, boolean tentative,
                             Grid compactor, boolean clamped, boolean neighbors, NeighborFinder finder) {
        int prev = finder.getPrevIndex(index);

        // Spacing, range and rigidity come from the segment that the finder maps to this position,
        // which lets a swapped order be evaluated without changing the channel.
        SegmentInfo segment = channel.getSegment(prev);
        boolean fixed = isRigid(segment);
        byte flags = (byte) (fixed ? 1 : 0);
        // The spacing rule follows strategy strictness: the segment's own spacing when clamped,
        // otherwise DEFAULT_SPACING (2.5) when neighbors are considered, otherwise none.
        double spacing = clamped ? spacings[prev] : neighbors ? DEFAULT_SPACING : 0.0;

        double low = segment.getLocationRange().getMin(), locmax = segment.getLocationRange().getMax();
        double prevpos = -Double.MAX_VALUE;
        // The first segment has no predecessor, so prevpos stays at -Double.MAX_VALUE and never
        // restricts it.
        if (index > 0) {
            prevpos = tentative ? states[index - 1].tentative : states[index - 1].position;
        }

        double lower = low;

        if (prevpos > locmax) {
            // segment can't fit inside its range, but tries to be just to the right
            lower = prevpos;
            // A rigid segment that overshoots its max by less than EPSILON (1e-6) counts as
            // fitting and is placed at locmax; anything else beyond the range is pinned at
            // prevpos.
            if (!fixed || prevpos >= locmax + EPSILON) {
                return storeState(index, states, store, tentative, (byte) (flags | SegmentState.FLAG_PINNED), lower, false);
            }
            flags |= SegmentState.FLAG_LEFT;
            lower = locmax;
            return storeState(index, states, store, tentative, flags, lower, false);
        }

        flags |= SegmentState.FLAG_LEFT; // the segment fits after its predecessor in the order

        if (neighbors) {
            lower = Math.max(prevpos, low); // take the max between prevpos and our lower bound

            double neighborUpper = -Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;

            // collect the positions of the neighboring predecessors
            // and the positions they require including spacing
            IndexList preds = finder.getPredecessors(index);
            if (preds != null) {
                for (int i = 0; i < preds.size; ++i) {
                    int j = preds.items[i];
                    int pj = finder.getNextIndex(j);

                    // A neighbor that has no state yet counts as position 0.
                    double posj = 0;
                    if (states[pj] != null) {
                        posj = tentative ? states[pj].tentative : states[pj].position;
                    }

                    if (posj > max) {
                        max = posj;
                    }

                    double edgeSpacing = clamped ? spacings[j] : DEFAULT_SPACING;
                    double totalSpacing = Math.max(edgeSpacing, spacing);
                    double positionj = posj + totalSpacing;

                    if (positionj > neighborUpper) {
                        neighborUpper = positionj;
                    }
                }
            }

            // Only DEFAULT_SPACING applies to the nearest neighbor here. For example, prevpos 3
            // and neighbor max 10 give 12.5; the full per-edge spacing is added after clamping
            // through neighborUpper.
            double neighborLowerExt = Math.max(prevpos, max + DEFAULT_SPACING);

            if (neighborLowerExt > locmax) {
                return storeState(index, states, store, tentative, flags, lower, false);
            }

            flags |= SegmentState.FLAG_RIGHT;
            if (!clamped) {
                return storeState(index, states, store, tentative, flags,
                        Math.max(low, neighborLowerExt), low > neighborLowerExt);
            }

            lower = Math.max(neighborLowerExt, lower);
            prevpos = Math.max(prevpos, neighborUpper);
            if (prevpos > locmax) {
                return storeState(index, states, store, tentative, flags, lower, false);
            }

            // clamp records that the segment rests at its own range minimum instead of being
            // pushed by predecessors; computeRange relies on this through lastClamped.
            boolean clamp = low > prevpos;
            flags |= SegmentState.FLAG_SNAPPED;
            if (compactor != null && !fixed) {
                double pos = Math.max(prevpos, lower);
                Interval maxInt = new Interval(pos, Double.MAX_VALUE);
                // The grid position is searched at or after pos. If it exceeds the range, the
                // segment keeps pos without the grid flag, which ranks it lower.
                double posin = compactor.b(pos, maxInt, vertical);
                if (posin > locmax) {
                    return storeState(index, states, store, tentative, flags, pos, clamp);
                }
                flags |= SegmentState.FLAG_GRID;
                return storeState(index, states, store, tentative, flags, posin, clamp);
            }
            lower = clamp ? low : prevpos;
            return storeState(index, states, store, tentative, flags, lower, clamp);
        } else {
            boolean clamp = low > prevpos;
            lower = clamp ? low : prevpos;
            return storeState(index, states, store, tentative, flags, lower, clamp);
        }
    }

    // Either stores the state in the provided array, updates the tentative position in the given array,
    // or does nothing else than recording the clamped state
    private int storeState(int index, SegmentState[] states, boolean store, boolean tentative, byte flags,
                           double position, boolean clamped) {
        int rank = SegmentState.rank(flags);
        if (store) {
            // A tentative placement only overwrites the scratch field of an existing state, so
            // states[index] must already exist; a stored placement replaces the state object.
            if (tentative) {
                states[index].tentative = position;
                lastClamped = clamped;
                return rank;
            }
            states[index] = new SegmentState(position, flags, clamped, rank);
        }
        lastClamped = clamped;
        return rank;
    }

    // Builds a graph with a node per segment and an edge between segments whose
    // maximum extensions are closer than the default spacing
    private void buildGraph() {
        SegmentGraph g = new SegmentGraph();
        nodes = new SegmentNode[channel.segmentCount()];
        for (int i = 0; i < channel.segmentCount(); ++i) {
            SegmentNode node = g.newNode();
            nodes[i] = node;
            node.index = i;
        }
        Interval[] exts = new Interval[channel.segmentCount()];

        for (int i = 0; i < channel.segmentCount(); ++i) {
            SegmentInfo segment = channel.getSegment(i);
            Interval ext = segment.getMaxExtension();
            exts[i] = ext;

            SegmentNode node = nodes[i];
            // Pairs are compared only with lower indices, so every edge runs from a lower to a
            // higher index. computeTarget relies on this when it processes in order of index.
            for (int j = 0; j < i; ++j) { // O(n^2)
                double dist = ext.distanceTo(exts[j]);
                // Segments whose maximum extensions come within 2.5 of each other are treated as
                // neighbors that need spacing. A pair of fixed segments is skipped because neither
                // can move.
                if (dist < DEFAULT_SPACING) {
                    // edges always point from the lower to the higher index
                    // no edge is needed between two fixed segments
                    if (!segment.isFixed() || !channel.getSegment(j).isFixed()) {
                        g.createEdge(nodes[j], node);
                    }
                }
            }
        }
    }

    /**
     * Sets the channel locations of all segments.
     * <p>
     * Starting from the state computed by chooseBest, the segment with the least slack is placed first.
     * Its new position is then propagated to the segments before and after it, which narrows their ranges
     * and updates their positions in the heap. This is repeated until all segments are placed.
     * </p>
     */
    public void relocate() {
        PlacementResult result = chooseBest(true);

        abortHandler.check();
        double[] posl = getLeftPositions(result);
        double[] posr = getRightPositions(result);
        double[] spl = new double[channel.segmentCount()];

        for (int i = 0; i < channel.segmentCount(); ++i) {
            double slack = posr[i] - posl[i];
            if (slack < 0) {
                // A negative slack smaller than EPSILON is treated as zero; a larger contradiction
                // releases the segment to its whole location range.
                if (-slack < EPSILON) {
                    // the bounds only differ by rounding errors
                    posr[i] = posl[i];
                    slack = 0;
                } else {
                    // the bounds contradict each other, so release the segment to its location range
                    Interval rg = channel.getSegment(i).getLocationRange();
                    posl[i] = rg.getMin();
                    posr[i] = rg.getMax();
                    slack = posr[i] - posl[i];
                }
            }

            spl[i] = Math.max(0.0, slack);
        }

        abortHandler.check();

        // position shares its array with posl, so updates to one are visible through the other.
        double[] position = posl;
        BinaryHeap.Cell[] cells = new BinaryHeap.Cell[channel.segmentCount()];
        BinaryHeap heap = createHeap(spl, cells);

        while (!heap.f()) {
            // take the segment with the least slack
            BinaryHeap.Cell cell = heap.d();
            // The minimum cell is removed before placement, and its handle is cleared so the
            // propagation loops below do not update a segment that is no longer in the heap.
            heap.b(cell);
            int index = ((Number) cell.getKey()).intValue();
            cells[index] = null;

            // compute a target location between the neighbors
            double pos = computeTarget(index, position, posr, spl);

            SegmentInfo seg = channel.getSegment(index);
            pos = clampToInterval(index, pos, position, posr, result);

            Interval rg = seg.getLocationRange();
            // The clamped position may still leave the location range by more than EPSILON; in
            // that case the center is used so the segment stays inside its range.
            if (rg.getMin() > pos + EPSILON || rg.getMax() + EPSILON < pos) {
                // fall back to the center of the location range
                pos = rg.getCenter();
            }
            channel.setCurrentLocation(seg, pos);

            position[index] = pos;
            posr[index] = pos;
            posl[index] = pos;
            spl[index] = 0; // this segment is placed now

            // propagate the new position to the segments before this one
            double[] len = new double[channel.segmentCount()];
            for (int i = 0; i < channel.segmentCount(); ++i) {
                len[i] = posr[i];
            }

            if (index > 0) {
                propagateLeft(len, index - 1, result);

                // narrow the ranges of the preceding segments and update their heap positions
                for (int i = 0; i < index; ++i) {
                    if (len[i] < posr[i]) {
                        posr[i] = len[i];
                        spl[i] = posr[i] - position[i];
                        if (cells[i] != null) {
                            // The slack arrays are shared with the LocationComparator, so the key
                            // changes in place and the heap only needs to reposition the cell.
                            heap.b(cells[i], i);
                        }
                    }
                }
            }

            // same for the segments after this one
            len = new double[channel.segmentCount()];
            for (int i = 0; i < channel.segmentCount(); ++i) {
                len[i] = posl[i];
            }
            if (index < channel.segmentCount() - 1) {
                propagateRight(len, index + 1, result);

                for (int i = index + 1; i < channel.segmentCount(); ++i) {
                    if (len[i] > posl[i]) {
                        posl[i] = len[i];
                        spl[i] = posr[i] - posl[i];
                        if (cells[i] != null) {
                            heap.b(cells[i], i);
                        }
                    }
                }
            }
        }
    }

    // Initializes the spacing between the channel segments
    private void initSpacings() {
        spacings = new double[channel.segmentCount()];
        for (int i = 0; i < channel.segmentCount(); ++i) {
            spacings[i] = channel.getSegment(i).e();
        }
    }

    // Checks whether the given channel segment is fixed or at a strong port constraint (may not be moved)
    private static boolean isRigid(SegmentInfo segment) {
        return segment.isFixed() || segment.isAtStrongPortConstraint();
    }

    // Extracts the placed positions from the given placement result as left bounds, and returns them as an array
    private double[] getLeftPositions(PlacementResult result) {
        double[] post = new double[channel.segmentCount()];
        for (int i = 0; i < channel.segmentCount(); ++i) {
            post[i] = result.states[i].position;
        }
        return post;
    }

    // Computes the tentative right positions from the given placement result, and returns these positions in an array
    private double[] getRightPositions(PlacementResult result) {
        double[] posr = new double[channel.segmentCount()];
        // The array starts as zeros. Since propagation runs from the last index down, the last
        // segment takes only its range max, and each other segment reads posr[i+1] after it has
        // been set.
        propagateLeft(posr, posr.length - 1, result);
        return posr;
    }

    // Propagates right position information to the left segments
    private void propagateLeft(double[] posr, int startIndex, PlacementResult result) {
        double bound = Double.MAX_VALUE;
        for (int i = startIndex; i >= 0; --i) {
            SegmentState fl = result.states[i];
            if (fl.isFixed2()) {
                posr[i] = channel.getSegment(i).getLocationRange().getMax();
            } else {
                bound = Double.MAX_VALUE;
                if (i < channel.segmentCount() - 1) {
                    bound = rightBound(i, posr[i + 1], posr, result);
                }
                bound = Math.min(bound, channel.getSegment(i).getLocationRange().getMax());
                if (fl.isGrid()) {
                    // The upper bound is rounded down to a grid position no greater than the bound
                    // itself.
                    bound = grid.b(bound, new Interval(-Double.MAX_VALUE, bound), vertical);
                }
                posr[i] = bound;
            }
        }
    }

    // Propagates left position information to the right segments
    private void propagateRight(double[] posl, int startIndex, PlacementResult result) {
        double bound;
        for (int i = startIndex; i < channel.segmentCount(); ++i) {
            SegmentState fl = result.states[i];
            if (fl.isFixed2()) {
                posl[i] = channel.getSegment(i).getLocationRange().getMin();
            } else {
                bound = -Double.MAX_VALUE;
                if (i > 0) {
                    bound = leftBound(i, posl[i - 1], posl, result);
                }
                bound = Math.max(bound, channel.getSegment(i).getLocationRange().getMin());
                if (fl.isGrid()) {
                    // The lower bound is rounded up to a grid position no smaller than the bound
                    // itself.
                    bound = grid.b(bound, new Interval(bound, Double.MAX_VALUE), vertical);
                }

                posl[i] = bound;
            }
        }
    }

    // Gets a new lower position bound for the given segment given a lower limit,
    // and the current tentative positions for the other segments
    private double leftBound(int seg, double bound, double[] position, PlacementResult result) {
        // Only snapped segments are held to the spacing of their predecessors; others take the
        // given bound unchanged.
        if (!result.states[seg].isSnapped()) {
            return bound;
        }

        double sep = spacings[seg];
        IndexList l = neighbors.getPredecessors(seg);
        if (l == null) {
            return bound;
        }
        for (int i = 0; i < l.size; ++i) {
            int j = l.items[i];
            bound = Math.max(bound, position[j] + Math.max(sep, spacings[j]));
        }
        return bound;
    }

    // Gets a new upper position bound for the given segment given a upper limit,
    // and the current tentative positions for the other segments
    private double rightBound(int seg, double bound, double[] position, PlacementResult result) {
        double sep = spacings[seg];
        IndexList l = neighbors.getSuccessors(seg);
        if (l == null) {
            return bound;
        }
        for (int i = 0; i < l.size; ++i) {
            int j = l.items[i];
            // Only snapped successors limit this segment, matching the condition leftBound applies
            // from their side.
            if (result.states[j].isSnapped()) {
                bound = Math.min(bound, position[j] - Math.max(sep, spacings[j]));
            }
        }
        return bound;
    }

    // Creates a heap from the given slack array, and places the new cell handles in the given array
    private BinaryHeap createHeap(double[] spl, BinaryHeap.Cell[] cells) {
        BinaryHeap heap = new BinaryHeap(channel.segmentCount(), new LocationComparator(spl));
        for (int i = 0; i < channel.segmentCount(); ++i) {
            cells[i] = heap.b(i, channel.getSegment(i));
        }
        return heap;
    }

    // Computes the optimal location for the segment at the given index, according to slack, depth, and space positions
    private double computeTarget(int index, double[] posl, double[] posr, double[] spl) {
        // extend the free region to the left over all segments that still have slack
        double left = posl[index];
        int lowest = index;
        int li = index - 1;
        while (li >= 0) {
            left = posl[li];
            lowest = li;
            if (spl[li] > EPSILON) {
                --li;
            } else {
                break;
            }
        }
        // no other segment guards our left
        boolean fl = li == -1;

        // same to the right
        double right = posr[index];
        int highest = index;
        int ri = index + 1;
        while (ri < channel.segmentCount()) {
            right = posr[ri];
            highest = ri;
            if (spl[ri] > EPSILON) {
                ++ri;
            } else {
                break;
            }
        }
        // no other segment guards our right
        boolean fr = ri == channel.segmentCount();

        // Despite its name, ignore holds each segment's depth in the dependency graph within the
        // region.
        int[] ignore = new int[channel.segmentCount()];

        // compute the depth of each segment within the region in the dependency graph
        for (int i = lowest; i <= highest; ++i) { // edges always point to higher indices
            Edge e = nodes[i].firstInEdge();
            while (e != null) {
                int j = ((SegmentNode)e.source()).index;
                if (j >= lowest) {
                    // Sources at lower indices are processed first because edges always point
                    // upward, so ignore[j] is final before it is read here.
                    ignore[i] = Math.max(ignore[i], ignore[j] + 1);
                }
                e = e.nextInEdge();
            }
            if (i > 0) { // the depth never decreases along the order
                ignore[i] = Math.max(ignore[i], ignore[i - 1]);
            }
        }

        // place the segment proportionally to its depth within the free region
        double top, bottom;
        top = ignore[highest];
        bottom = ignore[index];

        // leave half a step of room at open ends
        if (roundingEnabled) {
            // At open ends the rounding adds half a step. For example, with depths top 2 and
            // bottom 1 and both ends open, the fraction becomes 1.5/3 = 0.5 instead of 1/2.
            top += fr ? 0.5 : 0.0;
            top += fl ? 0.5 : 0.0;
            bottom += fl ? 0.5 : 0.0;
        }

        double target;
        // With no depth the segment is centered, which also avoids dividing by zero.
        if (top == 0) {
            target = left + (right - left) / 2;
        } else {
            target = left + (right - left) / top * (bottom);
        }

        return target;
    }

    // Clamps the given position p to the produced interval given by the range of possible position,
    // the limits imposed by the neighbors, and the grid if given
    private double clampToInterval(int index, double p, double[] posl, double[] posr,
                                   PlacementResult result) {
        SegmentState flags = result.states[index];
        Interval range = new Interval(posl[index], posr[index]);
        if (flags.isGrid()) {
            return grid.b(p, range, vertical);
        }
        p = range.getClosest(p);

        double min = leftBound(index, p, posl, result);
        double max = rightBound(index, p, posr, result);
        // Neighbor spacing is applied only when it leaves a non-empty interval; otherwise the
        // plain range clamp stands.
        if (max >= min) {
            range = new Interval(min, max);
            p = range.getClosest(p);
        }

        if (grid != null && !flags.isFixed2()) {
            // Snapping to the grid happens only when the grid reports a count of lines (the
            // argument is 2) for the range; a negative result keeps p unsnapped.
            int gridLines = grid.b(range, vertical, 2);
            if (gridLines >= 0) {
                return grid.b(p, range, vertical, gridLines);
            }
        }
        return p;
    }

    /**
     * Moves the segments of the given channel towards their preferred alignment,
     * as far as the neighboring segments allow.
     */
    public static final void compact(Channel channel, PathSearchConfiguration configuration) {
        boolean vertical = channel.isVertical();
        Grid grid = configuration.getEdgeRouter().getGrid();
        int maxi = channel.segmentCount();

        // first pass, backwards: move segments that prefer the maximum as far up as the following segments allow
        for(int i = channel.segmentCount() - 1; i >= 0; --i) {
            SegmentInfo segment = channel.getSegment(i);
            byte alignment = (byte) segment.getPreferredAlignment().value();
            byte maxalignment = (byte) Alignment.MAX.value();

            if (alignment == maxalignment) {
                double max = segment.getLocationRange().getMax();
                double spacing = getSpacing(segment,configuration);
                for (int j = i + 1; j < maxi; ++j) { // search the following segments
                    SegmentInfo onto = channel.getSegment(j);
                    double spacing2 = Math.max(spacing, getSpacing(onto,configuration));
                    // Only following segments whose maximum extension comes closer to this one
                    // than the spacing limit the upward move, as in the minimum pass below.
                    if (segment.getMaxExtension().distanceTo(onto.getMaxExtension()) >= spacing2) {
                        continue;
                    }
                    max = Math.min(max, channel.getCurrentLocation(onto) - spacing2); // keep the spacing to the touching segment
                }

                double p = channel.getCurrentLocation(segment);
                if (grid != null && !isRigid(segment)) {
                    Interval pi = new Interval(p, max);
                    // If the interval from the current location up to max holds no grid position,
                    // the segment stays put; otherwise it moves to a grid position inside that
                    // interval.
                    if (grid.b(pi, vertical)) {
                        max = grid.b(max, new Interval(p, max), vertical);
                    } else {
                        // no grid position available, so the segment stays where it is
                        max = p;
                    }
                }
                // we move the segment into the corner
                if (max > p) {
                    channel.setCurrentLocation(segment, max);
                }
            }
        }
        // second pass, forwards: move segments that prefer the minimum as far down as the preceding segments allow
        for (int i = 0; i < channel.segmentCount(); ++i) {
            SegmentInfo segment = channel.getSegment(i);

            byte alignment = (byte) segment.getPreferredAlignment().value();
            byte minalignment = (byte) Alignment.MIN.value();
            if (alignment != minalignment) {
                continue;
            }
            double min = segment.getLocationRange().getMin();
            double spacing = getSpacing(segment,configuration);
            for (int j = i - 1; j >= 0; --j) { // search the preceding segments
                SegmentInfo onto = channel.getSegment(j);
                double ospacing = Math.max(spacing, getSpacing(onto,configuration));
                if (segment.getMaxExtension().distanceTo(onto.getMaxExtension()) < ospacing) {
                    // keep the spacing to the nearby segment
                    min = Math.max(min, channel.getCurrentLocation(onto) + ospacing);
                }
            }
            double p = channel.getCurrentLocation(segment);
            if (grid != null && !isRigid(segment)) {
                Interval pi = new Interval(p, min);
                if (grid.b(pi, vertical)) {
                    min = grid.b(min, new Interval(p, min), vertical);
                } else {
                    // no grid position available, so the segment stays where it is
                    min = p;
                }
            }
            // we move the segment into the corner
            if (min < p) {
                channel.setCurrentLocation(segment, min);
            }
        }
    }

    // Returns the preferred minimal spacing of the given channel segment to other edges
    private static double getSpacing(SegmentInfo segment, PathSearchConfiguration configuration) {
        EdgeRouter er = configuration.getEdgeRouter();
        return segment.getEdge() != null ? er.getEdgeLayoutDescriptor(segment.getEdge()).getMinimumEdgeToEdgeDistance() : getGroupSpacing(segment.getSegmentGroup(), configuration);
    }

    // Gets the preferred minimal spacing between the group of edges and the rest
    private static double getGroupSpacing(SegmentGroup g, PathSearchConfiguration configuration) {
        if (g == null) {
            return 0.0;
        }

        double sep = 0d;
        EdgeRouter er = configuration.getEdgeRouter();
        ArrayList<SegmentGroup> groups = new ArrayList<SegmentGroup>();
        groups.add(g);
        while (!groups.isEmpty()) {
            // Nested groups are searched depth first, and the maximum edge distance of all member
            // edges is taken. A member whose group is the current group is not queued again, but
            // longer cycles are not guarded.
            SegmentGroup seggroup = groups.remove(groups.size() - 1);
            for (Iterator it = seggroup.getSegmentInfos().iterator(); it.hasNext(); ) {
                SegmentInfo seg = (SegmentInfo) it.next();
                if (seg.getEdge() != null) {
                    sep = Math.max(sep, er.getEdgeLayoutDescriptor(seg.getEdge()).getMinimumEdgeToEdgeDistance());
                } else if (seg.getSegmentGroup() != null && seg.getSegmentGroup() != seggroup) {
                    groups.add(seg.getSegmentGroup());
                }
            }
        }

        return sep;
    }

    // Two candidate moves in the order: the segment at fromA to toA, and the region at fromB to toB.
    // A target of -1 means that there is no such move
    static class SwapMove {

        int fromA, toA;
        int fromB, toB;

        SwapMove(int fromA, int toA, int fromB, int toB) {
            this.fromA = fromA;
            this.toA = toA;
            this.fromB = fromB;
            this.toB = toB;
        }

        // Indicates whether the indices within this move indicate a swap is possible
        boolean isSwappable() {
            return toA != -1 || toB != -1;
        }
    }

    // Implementation of a directed graph used to represent channel segments and their relations
    static final class SegmentGraph extends Graph {
        final SegmentNode newNode() {
            return new SegmentNode(this);
        }
    }

    // A node of a segment graph
    static final class SegmentNode extends Node {
        int index;

        SegmentNode(Graph graph) {
            super(graph);
        }
    }

    // Looks up the neighbors of a segment in the segment graph,
    // with the order of the channel mapped to the segments one to one
    static class NeighborFinder {

        private final IndexList buffer;
        private final ChannelCompactor owner;

        // Maps a position in the order to the index of the segment there (identity by default)
        public int getPrevIndex(int seg) {
            return seg;
        }

        // Maps the index of a segment to its position in the order (identity by default)
        public int getNextIndex(int seg) {
            return seg;
        }

        // Lists the predecessors of the given channel segment
        public IndexList getPredecessors(int seg) {
            return collectNeighbors(seg, true);
        }

        // Lists the successors of the given channel segment
        public IndexList getSuccessors(int seg) {
            return collectNeighbors(seg, false);
        }

        // Collects the indices of segments adjacent to the given index,
        // before it in the order when leftAlign is true, or after it otherwise
        private IndexList collectNeighbors(int index, boolean leftAlign) {
            IndexList l = null;
            int prevIndex = getPrevIndex(index);
            SegmentNode node = owner.nodes[prevIndex];
            int indexOther = 0, indexOld = 0;

            for(Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
                indexOther = ((SegmentNode)e.source()).index;
                indexOld = getNextIndex(indexOther);

                // Neighbors are split by their position in the possibly swapped order, not by edge
                // direction, so both in and out edges are scanned.
                if (leftAlign && indexOld < index || !leftAlign && indexOld > index) {
                    if (l == null) {
                        // null stands for no neighbors, and callers check for it before reading
                        // the buffer.
                        l = buffer;
                        l.clear();
                    }
                    l.add(indexOther);
                }
            }

            for(Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                indexOther = ((SegmentNode)e.target()).index;
                indexOld = getNextIndex(indexOther);

                if (leftAlign && indexOld < index || !leftAlign && indexOld > index) {
                    if (l == null) {
                        l = buffer;
                        l.clear();
                    }
                    l.add(indexOther);
                }
            }
            return l;
        }

        public NeighborFinder(ChannelCompactor owner) {
            this.owner = owner;
            // The shared buffer is returned by every collectNeighbors call, so a list stays valid
            // only until the next lookup.
            buffer = new IndexList(owner.channel.segmentCount() * 5);
        }
    }

    /**
     * Neighbor finder that evaluates the order in which one segment has been moved to another position.
     */
    static class SwapNeighborFinder extends NeighborFinder {

        private final int[] prev;
        private final int[] next;
        private final ChannelCompactor owner2;

        SwapNeighborFinder(ChannelCompactor channelCompactor) {
            super(channelCompactor);
            this.owner2 = channelCompactor;
            prev = new int[owner2.channel.segmentCount()];
            next = new int[owner2.channel.segmentCount()];
        }

        // Maps the indices as if the segment at position whichFirst were moved to position toWhichSecond,
        // shifting the segments in between by one
        public void swapPositions(int whichFirst, int toWhichSecond) {
            // dir is true when the segment moves to an earlier position. The segments in between
            // shift by one step, away from the target.
            boolean dir = whichFirst > toWhichSecond;
            for (int i = 0; i < owner2.channel.segmentCount(); ++i) {
                if ((i < whichFirst && i < toWhichSecond) || (i > whichFirst && i > toWhichSecond)) {
                    prev[i] = i;
                    next[i] = i;
                }
                else if (i != whichFirst && i != toWhichSecond) {
                    prev[i] = dir ? i - 1 : i + 1;
                    next[i] = dir ? i + 1 : i - 1;
                }
            }

            // prev maps a position to a segment and next maps a segment to a position. The moved
            // segment and the target slot are overwritten after the loop because the loop skips
            // them.
            prev[whichFirst] = dir ? whichFirst - 1 : whichFirst + 1;
            next[whichFirst] = toWhichSecond;

            prev[toWhichSecond] = whichFirst;
            next[toWhichSecond] = dir ? toWhichSecond + 1 : toWhichSecond - 1;
        }

        @Override
        public int getPrevIndex(int seg) {
            return prev[seg];
        }

        @Override
        public int getNextIndex(int seg) {
            return next[seg];
        }
    }

    /**
     * Represents a growable list of integers in an array
     */
    static final class IndexList {
        int size;
        int items[];

        IndexList(int s) {
            items = new int[s];
        }

        // Adds a new integer to the array
        final void add(int i) {
            // The capacity doubles when the list is full, so the initial size must be above zero
            // or the doubled array stays empty and the write fails.
            if (size == items.length) {
                int[] o = new int[size * 2];
                System.arraycopy(items, 0, o, 0, items.length);
                items = o;
            }
            items[size] = i;
            ++size;
        }

        final void clear() {
            size = 0;
        }
    }

    /**
     * Records state of a channel segment.
     */
    static final class SegmentState {
        static final byte FLAG_PINNED = 32;
        static final byte FLAG_FIXED = 1;
        static final byte FLAG_LEFT = 2;
        static final byte FLAG_RIGHT = 4;
        static final byte FLAG_SNAPPED = 8;
        static final byte FLAG_GRID = 16;

        final double position;
        final byte flags;
        final int priority;
        final boolean clamped;
        double tentative;

        SegmentState(double position, byte flags, boolean clamped, int priority) {
            this.position = position;
            this.flags = flags;
            this.priority = priority;
            this.clamped = clamped;
        }

        // Gets a priority ranking for the given segment state flag code (higher numbers are better)
        // This is used to detect the best possible state in an optimization algorithm
        public static final int rank(byte flags) {
            // Ranks are summed over segments, so a single pinned segment at -1000 outweighs up to
            // 62 segments at the top rank of 16; the remaining flags contribute nothing on their
            // own.
            return isPinned(flags) ? -1000 : isGrid(flags) ? 16 : isSnapped(flags) ? 15 : isRight(flags) ? 10 : 0;
        }

        // Checks whether the segment could not be placed within its range
        public final boolean isPinned() {
            return isPinned(flags);
        }

        public static final boolean isPinned(byte flags) {
            return (flags & FLAG_PINNED) != 0;
        }

        // Checks whether the segment is fixed or at a strong port constraint
        public final boolean isFixed2() {
            return (flags & FLAG_FIXED) != 0;
        }

        // Checks whether the segment fits after its predecessor in the order
        public final boolean isLeft() {
            return (flags & FLAG_LEFT) != 0;
        }

        // Checks whether the segment keeps the default spacing to its neighbors
        public final boolean isRight() {
            return isRight(flags);
        }

        public static final boolean isRight(byte flags) {
            return (flags & FLAG_RIGHT) != 0;
        }

        // Checks whether the segment keeps the spacings of the segments to its neighbors
        public final boolean isSnapped() {
            return isSnapped(flags);
        }

        public static final boolean isSnapped(byte flags) {
            return (flags & FLAG_SNAPPED) != 0;
        }

        // Checks whether a segment's position is on the grid
        public final boolean isGrid() {
            return isGrid(flags);
        }

        public static final boolean isGrid(byte flags) {
            return (flags & FLAG_GRID) != 0;
        }
    }

    /**
     * Holds the results of one segment placement run.
     */
    static final class PlacementResult {
        final SegmentState[] states;
        final int conflicts;
        final boolean hasPinned; // whether some segment could not be placed within its range
        final int penalty;
        final SimpleList moves;	// possible moves that could improve the placement

        PlacementResult(SegmentState[] states, int penalty, int conflicts, boolean hasPinned, SimpleList moves) {
            this.states = states;
            this.conflicts = conflicts;
            this.hasPinned = hasPinned;
            this.moves = moves;
            this.penalty = penalty;
        }

        // Compares this result to another placement result
        public final boolean isBetterThan(PlacementResult other) {
            if (penalty > other.penalty) {
                return true;
            } else if (penalty < other.penalty) {
                return false;
            }

            // A higher conflicts sum is preferred because it is the sum of per-segment ranks,
            // where higher means better, even though the field name suggests the opposite.
            if (conflicts > other.conflicts) {
                return true;
            } else if (conflicts < other.conflicts) {
                return false;
            }

            // With equal penalty and rank sum, the result offering fewer candidate moves wins.
            return moves.getCount() < other.moves.getCount();
        }

        public final boolean hasSwappable() {
            for (int i = 0; i < moves.getCount(); ++i) {
                if (((SwapMove)moves.getItem(i)).isSwappable()) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class LocationComparator implements Comparator<Object> {
        private final double[] values;

        public LocationComparator(double[] values) {
            this.values = values;
        }

        @Override
        public final int compare(Object key1, Object key2) {
            // use the mapped value as comparison criterion, not the key itself
            int i1 = ((Number)key1).intValue(), i2 = ((Number)key2).intValue();
            // Keys are segment indices. The comparison reads the live slack array, so callers must
            // reposition a cell after changing its slack.
            double v1 = values[i1], v2 = values[i2];
            if (v1 < v2) {
                return -1;
            }
            if (v1 > v2) {
                return 1;
            }
            return 0;
        }
    }
}
