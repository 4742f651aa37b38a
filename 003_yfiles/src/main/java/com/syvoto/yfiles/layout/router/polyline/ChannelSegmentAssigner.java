/*
 * Assigns a coordinate to each segment routed through a channel so that segments whose allowed
 * location ranges overlap are spread apart by a minimum gap. assignLocations first replaces the
 * members of each segment group with the group's common segment. It then sorts all segments with
 * the level-aware comparator and splits them into clusters of overlapping ranges. Each cluster is
 * positioned by pushing minimum gaps forward and backward through its segments, relaxing the gaps
 * when they cannot fit, and the result is snapped to grid lines when a grid is given. Finally the
 * group members are restored and given the common segment's location.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.SimpleList;
import com.syvoto.yfiles.algorithms.YList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

class ChannelSegmentAssigner {
    /**
     * Smallest separation, in coordinate units, that the feasibility test, the gap floor and
     * countReversals demand between neighbouring segments.
     */
    private static final double UNIT_STEP = 1.;

    private final SegmentComparator orderComparator;
    private final Grid grid;

    private int segmentCount;

    /**
     * Per-cluster position buffers, index k matching slot k of the order array named by the chosen
     * status; only the first segmentCount entries are meaningful.
     */
    private double[] forwardPositions;
    private double[] backwardPositions;

    /**
     * sortedSegments holds the current cluster in comparator order; forwardOrder and backwardOrder
     * are lazily sorted copies; activeOrder is the array the propagation methods read and is
     * normally sortedSegments.
     */
    private SegmentInfo[] sortedSegments;
    private SegmentInfo[] forwardOrder;
    private SegmentInfo[] backwardOrder;
    private SegmentInfo[] activeOrder;

    /**
     * Propagation results: EXACT means full gaps fit, INEXACT means reduced gaps fit, OVERFLOW
     * means a gap fell below UNIT_STEP while relaxing.
     */
    private static final int STATUS_FAILED = 0;
    private static final int STATUS_INEXACT = 1;
    private static final int STATUS_EXACT = 2;
    private static final int STATUS_OVERFLOW = 3;

    /**
     * Which segment order produced a position array; the same values are passed to the comparator
     * as sort modes.
     */
    private static final int ORDER_NONE = 0;
    private static final int ORDER_FORWARD = 1;
    private static final int ORDER_BACKWARD = 2;

    ChannelSegmentAssigner(PathSearchResult context, Grid grid) {
        this.orderComparator = new SegmentComparator(context);
        this.grid = grid;
        ensureCapacity(32);
    }

    /**
     * Reallocates only when the cluster is larger than the buffers, but on every call discards the
     * direction orders so prepareSortedOrder rebuilds them for the new cluster, and points
     * activeOrder back at sortedSegments.
     */
    private void ensureCapacity(int count) {
        if (forwardPositions == null || count > forwardPositions.length
                || count > backwardPositions.length) {
            forwardPositions = new double[count];
            backwardPositions = new double[count];
            sortedSegments = new SegmentInfo[count];
        }
        forwardOrder = null;
        backwardOrder = null;
        activeOrder = sortedSegments;
    }

    /**
     * Returns each distinct group once, in order of the first segment that belongs to it;
     * ungrouped segments are ignored.
     */
    private ArrayList collectSegmentGroups(Channel channel) {
        HashSet groupedSegments = new HashSet();
        ArrayList segmentGroups = new ArrayList();

        for ( int i = 0,n = channel.segmentCount();i < n; i++ ) {
            SegmentGroup group = channel.getSegment(i).getSegmentGroup();

            if ( group != null && groupedSegments.add(group) ) {
                segmentGroups.add(group);
            }
        }

        return segmentGroups;
    }

    /**
     * Replaces the members of each group by the group's common segment and registers the group on
     * the channel, so the whole group is ordered and positioned as one segment.
     */
    private void reorderGroupSegments(Channel channel, ArrayList segmentGroups) {
        SimpleList actualSegmentList = channel.getSegmentList();

        for ( int i = 0; i < segmentGroups.size(); i++ ) {
            SegmentGroup group = (SegmentGroup) segmentGroups.get(i);

            int averageIndex = 0;
            Iterator I = group.getSegmentInfos().iterator();

            while ( I.hasNext() ) {
                // A member missing from the list yields indexOf -1, which is counted as index 0.
                averageIndex += Math.max(0, actualSegmentList.indexOf(I.next()));
            }

            // Integer division truncates, e.g. members at 2, 5 and 6 give 13 / 3 = 4; this assumes
            // every group has at least one segment info.
            averageIndex /= group.getSegmentInfos().size();
            // The insert happens before the members are removed, so the average index refers to
            // the list as it still contains them.
            actualSegmentList.insert(averageIndex, group.getCommonSegmentInfo());

            I = group.getSegmentInfos().iterator();

            while ( I.hasNext() ) {
                actualSegmentList.remove(I.next());
            }

            channel.addSegmentGroup(group);
        }
    }

    /**
     * Undoes reorderGroupSegments: each common segment found in the list is replaced by its
     * group's members, inserted consecutively at its slot in group iteration order.
     */
    private void splitCommonSegments(Channel channel) {
        SimpleList actualSegmentList = channel.getSegmentList();

        for ( int i = 0, n = channel.segmentGroupCount(); i < n; i++ ) {
            SegmentGroup group = channel.getSegmentGroup(i);
            SegmentInfo common = group.getCommonSegmentInfo();
            final int commonIndex = actualSegmentList.indexOf(common);
            if ( commonIndex > -1 ) {
                actualSegmentList.removeAt(commonIndex);

                // put the group's segments back where the common segment was;
                // non-fixed ones take over the common segment's location
                int index = commonIndex;
                Iterator I = group.getSegmentInfos().iterator();
                while ( I.hasNext() ) {
                    final SegmentInfo segment = (SegmentInfo) I.next();
                    if ( !segment.isFixed() ) {
                        channel.setCurrentLocation(segment, channel.getCurrentLocation(common));
                    }
                    actualSegmentList.insert(index++, segment);
                }
            }
        }
    }

    /**
     * Entry point; the channel's segment list is permanently reordered by the sort, and groups
     * must be split again at the end because splitCommonSegments reads the common segment's
     * assigned location.
     */
    void assignLocations(Channel channel) {
        ArrayList segmentGroups = collectSegmentGroups(channel);
        reorderGroupSegments(channel, segmentGroups);

        // Levels must be assigned before sorting because the comparator uses them.
        orderComparator.assignLevels(channel);
        orderComparator.setReversed(false);
        channel.getSegmentList().sort(orderComparator);

        YList channelList = new YList();
        YList clusterList = new YList();
        Interval currentRange = null;
        for ( int i = 0, n = channel.segmentCount(); i < n; i++ ) {
            SegmentInfo current = channel.getSegment(i);
            Interval range = current.getLocationRange();

            // Clusters are built in one pass over the sorted list, so a segment joins the running
            // cluster only if it overlaps the union seen so far, within a 1E-6 tolerance.
            if ( currentRange == null ) {
                currentRange = range;
            } else if ( currentRange.intersects(range, 1E-6d) ) {
                // The cluster range takes the smaller of the two minimums, so it tracks the
                // union of all member ranges.
                currentRange =
                        new Interval(Math.min(range.getMin(), currentRange.getMin()),
                                Math.max(range.getMax(), currentRange.getMax()));
            } else {
                // No overlap: the finished cluster is stored and a new one starts at this segment.
                channelList.add(clusterList);
                clusterList = new YList();
                currentRange = range;
            }

            clusterList.add(current);
        }

        YList currentCluster;
        ICursor channels;

        // The last cluster is only stored after the loop.
        channelList.add(clusterList);
        // Clusters are sorted in reversed comparator order; prepareSortedOrder restores this
        // reversed flag after its own sorts.
        orderComparator.setReversed(true);

        // loop over all clusters. clusters are segments with overlapping location ranges.

        for ( channels = channelList.cursor(); channels.ok(); channels.next() ) {
            currentCluster = (YList) channels.current();
            Comparators.sort(currentCluster, orderComparator);
            assignClusteredInterval(channel, currentCluster);
        }

        splitCommonSegments(channel);
    }

    /**
     * Places the segments of one overlapping cluster; fixed segments keep their own location and
     * the rest get computed positions.
     */
    private void assignClusteredInterval(Channel channel, YList cluster) {
        if (cluster.size() == 1) {
            assignSingleInterval(channel, cluster);
            return;
        }

        // segmentCount must be set before any propagation, which reads only that many slots of the
        // oversized buffers.
        segmentCount = cluster.size();
        ensureCapacity(cluster.size());

        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        // copy the cluster into the working array
        int i = 0;
        for ( Object element : cluster ) {
            final SegmentInfo current = (SegmentInfo) element;

            min = Math.min(min, current.getLocationRange().getMin());
            max = Math.max(max, current.getLocationRange().getMax());

            sortedSegments[i++] = current;
        }

        final Interval aggregateInterval = new Interval(min, max);
        // test the two fallback orders
        final int forwardStatus[] = computeFeasiblePositions(forwardPositions, aggregateInterval, true);
        final int backwardStatus[] = computeFeasiblePositions(backwardPositions, aggregateInterval, false);

        final double[] result;
        final int[] resultStatus;

        // both directions could be applied exactly with the same order
        if ( ((forwardStatus[0] == STATUS_EXACT && backwardStatus[0] == STATUS_EXACT) && forwardStatus[1] == backwardStatus[1]) ) {
            result = null;
        } else if ( (backwardStatus[0] == STATUS_EXACT || (forwardStatus[0] != STATUS_EXACT && backwardStatus[0] == STATUS_INEXACT)) ) {
            result = backwardPositions;
        } else if ( (forwardStatus[0] == STATUS_EXACT || forwardStatus[0] == STATUS_INEXACT) ) {
            result = forwardPositions;
        } else {
            // compare number of order reversals
            result = countReversals(forwardPositions, true) > countReversals(backwardPositions,
                    false) ? backwardPositions : forwardPositions;
        }

        // With a null result the backward status is used, which carries the same order as the
        // forward one in that case.
        resultStatus = result == forwardPositions ? forwardStatus : backwardStatus;
        final SegmentInfo[] resultOrder;

        // use the segment order the chosen positions were computed for
        if ( resultStatus[1] == ORDER_FORWARD ) {
            resultOrder = forwardOrder;
        } else {
            // ORDER_NONE means the positions were computed on sortedSegments.
            resultOrder = resultStatus[1] == ORDER_BACKWARD ? backwardOrder : sortedSegments;
        }

        for ( int k = 0; k < segmentCount; k++ ) {
            final SegmentInfo current = resultOrder[k];
            double point = 0d;

            if ( current.isFixed() ) {
                point = current.getLocation();
                channel.setCurrentLocation(current, point);
                continue;
            }

            if ( result == null ) {
                // set current location to the center of both possible positions
                point = (forwardPositions[k] + backwardPositions[k]) * 0.5;
            } else {
                point = result[k];
            }

            if ( grid != null && !current.isFixed() ) {
                // Snapping only happens when the grid reports a line index of zero or more for
                // this segment's range.
                int lineIndex =
                        grid.getLineIndex(current.getLocationRange(), current.isVertical(), 2);

                if ( lineIndex >= 0 ) {
                    double coerced =
                            grid.coerceToLine(point, current.getLocationRange(),
                                    current.isVertical(), lineIndex);
                    point = coerced;
                }
            }
            channel.setCurrentLocation(current, point);
        }
    }

    /**
     * A single non-fixed segment has no neighbours to avoid, so it goes to the centre of its
     * range, snapped to a grid line when one applies.
     */
    private void assignSingleInterval(Channel channel, YList cluster) {
        final SegmentInfo current = (SegmentInfo) cluster.first();
        Interval relevant;
        double point = 0d;

        if ( current.isFixed() ) {
            point = current.getLocation();
            channel.setCurrentLocation(current, point);
            return;
        }

        relevant = current.getLocationRange();
        point = relevant.getCenter();

        if ( grid != null ) {
            int lineIndex = grid.getLineIndex(relevant, current.isVertical(), 2);

            if ( lineIndex >= 0 ) {
                point = grid.coerceToLine(point, relevant, current.isVertical(), lineIndex);
            }
        }

        channel.setCurrentLocation(current, point);
    }

    // checks the order constraints given the supplied orientation.
    // the result holds the propagation status and the segment order that was used
    private int[] computeFeasiblePositions(double[] targets, Interval aggregate, boolean forward) {
        // Tries three strategies in turn: relaxed propagation on the sorted order, relaxed
        // propagation on the direction order, then unrelaxed clamped propagation on the direction
        // order.
        int relaxationStatus = STATUS_FAILED;
        int order = ORDER_NONE;

        // is the aggregated interval large enough to separate all segments by one unit?
        if ( aggregate.getSize() >= ((double) segmentCount - 1) * UNIT_STEP ) {
            // try satisfying non-degeneracy with this orientation
            relaxationStatus = relaxToFeasible(targets, forward);

            // non-degeneracy could not be satisfied
            if ( relaxationStatus == STATUS_FAILED ) {
                // Sorted order failed, so retry with the direction-specific order; activeOrder is
                // reset afterwards so later callers read sortedSegments.
                prepareSortedOrder(forward);
                activeOrder = forward ? forwardOrder : backwardOrder;
                relaxationStatus = relaxToFeasible(targets, forward);
                activeOrder = sortedSegments;

                if ( relaxationStatus != STATUS_FAILED ) {
                    order = forward ? ORDER_FORWARD : ORDER_BACKWARD;
                }
            }
        }

        // Clamped propagation always yields positions, but they may violate gaps; the status stays
        // FAILED.
        if ( relaxationStatus == STATUS_FAILED ) {
            prepareSortedOrder(forward);
            activeOrder = forward ? forwardOrder : backwardOrder;

            if ( forward ) {
                // construct a forward assignment without relaxing constraints
                propagateForward(targets, UNIT_STEP, false);
                activeOrder = sortedSegments;
                // also count reversals to make sure the forward order is as tidy as possible
                int reversalsStart = countReversals(forwardPositions, true);
                order = ORDER_FORWARD;

                if ( reversalsStart > 0 ) {
                    // A second clamped run on sortedSegments; if it has fewer reversals its array
                    // replaces the field, and the order becomes NONE to match.
                    double[] reversedOptions = new double[segmentCount];
                    propagateForward(reversedOptions, UNIT_STEP, false);
                    int reversals = countReversals(reversedOptions, true);
                    if ( reversals < reversalsStart ) {
                        forwardPositions = reversedOptions;
                        order = ORDER_NONE;
                    }
                }
            } else {
                // construct a backward assignment without relaxing constraints
                propagateBackward(targets, UNIT_STEP, false);

                activeOrder = sortedSegments;

                // also count reversals to make sure the backward order is as tidy as possible
                int reversalsStart = countReversals(backwardPositions, false);
                order = ORDER_BACKWARD;

                if ( reversalsStart > 0 ) {
                    double[] reversedOptions = new double[segmentCount];
                    propagateBackward(reversedOptions, UNIT_STEP, false);
                    int reversals = countReversals(reversedOptions, false);
                    if ( reversals < reversalsStart ) {
                        backwardPositions = reversedOptions;
                        order = ORDER_NONE;
                    }
                }
            }
        }

        return new int[] { relaxationStatus, order };
    }

    // constraint propagation requires two arrays in different order
    private void prepareSortedOrder(boolean forward) {
        // Each direction order is built once per cluster; the comparator's mode and reversed flag
        // are restored so later sorts keep the reversed order.
        if ( forward && forwardOrder == null ) {
            forwardOrder = new SegmentInfo[segmentCount];
            System.arraycopy(sortedSegments, 0, forwardOrder, 0, segmentCount);
            orderComparator.setMode(ORDER_FORWARD);
            orderComparator.setReversed(false);
            Comparators.sort(forwardOrder, orderComparator);
            orderComparator.setReversed(true);
            orderComparator.setMode(ORDER_NONE);
            return;
        }
        if ( !forward && backwardOrder == null ) {
            backwardOrder = new SegmentInfo[segmentCount];
            System.arraycopy(sortedSegments, 0, backwardOrder, 0, segmentCount);
            orderComparator.setMode(ORDER_BACKWARD);
            orderComparator.setReversed(false);
            Comparators.sort(backwardOrder, orderComparator);
            orderComparator.setReversed(true);
            orderComparator.setMode(ORDER_NONE);
        }
    }

    /**
     * Retries propagation with gaps scaled by 1, 0.8, 0.64 and so on until segments fit or a gap
     * drops below one unit.
     */
    private int relaxToFeasible(double[] result, boolean forward) {
        double relaxationFactor = UNIT_STEP;
        int status = STATUS_EXACT;

        // incrementally relax constraints until they can be satisfied
        do {
            status =
                    forward ? propagateForward(result, relaxationFactor, true) : propagateBackward(result,
                            relaxationFactor, true);
            // Since gaps are floored, a gap of 10 steps through 10, 8, 6, 5, 4, 3, 2, 2, 1, 1, 1
            // and then 0, which reports OVERFLOW and ends the loop.
            relaxationFactor *= .8;
        } while ( status == STATUS_FAILED );

        // Running out of gap size counts as failure; a zero gap overflows on the first attempt.
        return status == STATUS_OVERFLOW ? STATUS_FAILED : status;
    }

    // computes the smallest allowable position for each segment, front to back
    private int propagateForward(double[] result, double fraction, boolean manageOccupation) {
        // Packs segments as low as allowed: each one goes to the larger of its predecessor plus
        // the gap and its own minimum.
        result[0] = activeOrder[0].getLocationRange().getMin();
        for ( int i = 1; i < segmentCount; i++ ) {
            final SegmentInfo current = activeOrder[i];
            final double minimumGap =
                    Math.floor(minimumGap(current, activeOrder[i - 1]) * fraction);

            // With occupation managed, a gap below one unit stops relaxation, which is how
            // relaxToFeasible terminates.
            if ( manageOccupation && minimumGap < UNIT_STEP ) {
                return STATUS_OVERFLOW;
            }

            double position = Math.max(result[i - 1] + minimumGap, current.getLocationRange()
                    .getMin());

            // we reached the end of the interval but could not place the segment
            if ( position > current.getLocationRange().getMax() ) {
                if ( manageOccupation ) {
                    return STATUS_FAILED;
                }

                // Without occupation management the position is clamped to the range maximum, e.g.
                // ranges [0,10], [0,10], [5,8] with gap 5 give 0, 5, then 10 clamped to 8.
                position = current.getLocationRange().getMax();
            }

            result[i] = position;
        }
        // Only the unscaled first attempt counts as exact.
        return fraction == UNIT_STEP ? STATUS_EXACT : STATUS_INEXACT;
    }

    // computes the largest allowable position for each segment, back to front
    private int propagateBackward(double[] result, double fraction, boolean manageOccupation) {
        // set bounds
        int depth = segmentCount - 1;
        // Mirror of propagateForward: starts at the last segment's maximum and packs earlier
        // segments as high as allowed.
        result[depth] = activeOrder[depth].getLocationRange().getMax();

        for ( int i = depth - 1; i >= 0; i-- ) {
            final SegmentInfo current = activeOrder[i];
            final double minimumGap =
                    Math.floor(minimumGap(current, activeOrder[i + 1]) * fraction);

            if ( manageOccupation && minimumGap < UNIT_STEP ) {
                return STATUS_OVERFLOW;
            }

            // E.g. next position 10, gap 4 and own maximum 12 give 6; if that were below the
            // segment's minimum it would fail or be clamped up.
            double position = Math.min(result[i + 1] - minimumGap, current.getLocationRange()
                    .getMax());

            if ( position < current.getLocationRange().getMin() ) {
                if ( manageOccupation ) {
                    return STATUS_FAILED;
                }

                position = current.getLocationRange().getMin();
            }
            result[i] = position;
        }

        return fraction == UNIT_STEP ? STATUS_EXACT : STATUS_INEXACT;
    }

    // the minimum distance between two neighbouring segments
    private double minimumGap(SegmentInfo current, SegmentInfo dependent) {
        // The largest of the grid spacing and the two segments' own spacings, so both neighbours
        // keep their required distance.
        return Math.max(grid != null ? grid.getSpacing() : 0d, Math.max(current.getSpacing(),
                dependent.getSpacing()));
    }

    // count order reversals in either direction for a given position array
    // this is the number of times a position runs against the direction
    // or comes closer than one unit to its predecessor
    private int countReversals(double[] locations, boolean forward) {
        // prev only advances on non-reversed steps, e.g. forward over 0, 5, 3, 5.5 gives 2: the 3
        // is below 5, and 5.5 lies within one unit of 5.
        int v = 0;
        double prev = forward ? locations[0] : locations[segmentCount - 1];

        for ( int x = forward ? 1 : segmentCount - 2;
                forward ? x <  segmentCount : x >= 0; ) {
            final double current = locations[x];
            if ( forward ) {
                if ( current < prev ) {
                    v++;
                } else {
                    if ( Math.abs(current - prev) < UNIT_STEP ) {
                        v++;
                    }
                    prev = current;
                }
            } else {
                if ( current > prev ) {
                    v++;
                } else {
                    if ( Math.abs(current - prev) < UNIT_STEP ) {
                        v++;
                    }
                    prev = current;
                }
            }

            if ( forward ) {
                x++;
            } else {
                x--;
            }
        }

        return v;
    }
}
