package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.nB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Distributes new bends along the curve segments of smooth edges and keeps their relative positions on resize.
 */
@Deprecated
@com.syvoto.yfiles.utils.Internal
public class SmoothBendHandler extends SB {
     // some data to apply new weights after resizing
    private final Map<Integer, Double> startRatios = new HashMap<>();
    private final Map<Integer, Double> endRatios = new HashMap<>();
    private List<PointD> savedPositions;
    @Override
    protected void ā(nB graph, IEdge edge, PointD[] hPoints, PointD[] oPoints, List<PointD> bendPoints, List<com.syvoto.yfiles.graph.Y> affectedBends) {
        // Bend counts of the form 3k+2 mark a path of anchor, control, control, anchor groups; any
        // other count, or no bends at all, falls back to the base handling.
        int oldBendCount = edge.getBends().size();
        int newBendCount = oPoints.length;
        // the base handling is used if old or new point count does not coincide with anchor point indices
        if(oldBendCount == 0 || !isAnchorIndex(oldBendCount) || !isAnchorIndex(newBendCount)){
            super.ā(graph, edge, hPoints, oPoints, bendPoints, affectedBends);
            return;
        }
        // Kept so that the later resize pass can restore these positions once the edge reaches the
        // same bend count.
        savedPositions = (List) com.syvoto.yfiles.utils.Q.ā(oPoints);
        layoutSegments(bendPoints, oPoints, hPoints,
                new BiConsumer<Integer, PointD>() { public void accept(Integer i, PointD p) {bendPoints.set(i, p);}},
                new BiConsumer<Integer, PointD>() { public void accept(Integer i, PointD p) {
                    // An index of the form 3k+2 is a smooth anchor, so it and both of its
                    // neighbouring control points are recorded as affected.
                    if (i % 3 == 2){
                        affectedBends.add(edge.getBends().getItem(i -1));
                        affectedBends.add(edge.getBends().getItem(i));
                        affectedBends.add(edge.getBends().getItem(i + 1));
                    }
                    bendPoints.add(i, p);
                }
                },
                this.ă, Ć);
    }

    /**
     * Adds bends to the edge, distributing them along the existing curve segments.
     */
    @Override
    protected void ā(nB graph, IEdge edge, PointD[] hPoints, PointD[] oPoints) {
        int oldBendCount = edge.getBends().size();
        int newBendCount = oPoints.length;
        // without existing bends, the new bends are placed evenly between the ports
        PointD from = com.syvoto.yfiles.graph.xA.Ă(edge.getSourcePort());
        PointD to = com.syvoto.yfiles.graph.xA.Ă(edge.getTargetPort());
        // With no bends and 3k+2 new points, the bends split the straight port-to-port line
        // evenly; with 2 bends they sit at 1/3 and 2/3.
        if (oldBendCount == 0 && isAnchorIndex(newBendCount)) {
            PointD vector = PointD.Ċ(to, from);
            for (int i = 1; i <= newBendCount; i++) {
                graph.ā(edge, PointD.đ(from, PointD.Ă((double) i / (newBendCount + 1), vector)), -1);
            }
            return;
        }

        // the base handling is used if old or new point count does not coincide with anchor point indices
        if(!isAnchorIndex(oldBendCount) || !isAnchorIndex(newBendCount)){
            super.ā(graph, edge, hPoints, oPoints);
            return;
        }
        final ArrayList<PointD> bendPoints = com.syvoto.yfiles.utils.x.Ą(
                com.syvoto.yfiles.utils.x.Ĉ(edge.getBends(), new Function<com.syvoto.yfiles.graph.Y, PointD>() {
                    @Override
                    public PointD apply(com.syvoto.yfiles.graph.Y bend) {
                        return com.syvoto.yfiles.geometry.L.ā(bend.Ҭ());
                    }
                })
        );

        // The first callback moves an existing bend and the second inserts a new one, and each
        // keeps bendPoints in step so that later indices still line up.
        layoutSegments(bendPoints, hPoints, oPoints,
                new BiConsumer<Integer, PointD>() { public void accept(Integer i,  PointD p) {
                    graph.ā(edge.getBends().getItem(i), p);
                    bendPoints.set(i, p);
                }},
                new BiConsumer<Integer, PointD>() { public void accept(Integer i,  PointD p) {
                    graph.ā(edge, p, i);
                    bendPoints.add(i, p);
                }},
                from, to);
    }

    /**
     * Distributes new bends over the segments of the curve.
     */
    private void layoutSegments(
            List<PointD> hPoints, PointD[] oPoints, PointD[] nPoints,
            BiConsumer<Integer, PointD> func,
            BiConsumer<Integer, PointD> add,
            @Nonnull PointD from, @Nonnull PointD to) {
        int oldPointsCount = oPoints.length;
        int newPointsCount = nPoints.length;
        // Two old points form a single cubic segment between the ports, so every group of three
        // new points goes into it; 8 new points give (8-2)/3 = 2 splits.
        if (oldPointsCount == 2) {
            // the simplest case, just new bends
            addBendsToSegment(
                new PointD[]{from, oPoints[0], oPoints[1], to},
                0, (newPointsCount - 2) / 3, func, add
            );
            return;
        }
        // calculate normalized distance of bends
        // see how bends can be distributed between old segments
        int[] countPerSegment = countBendsPerSegment(oPoints, nPoints);
        int index = 0;
        for (int i = 0; i < countPerSegment.length; i++) {
            int countToAddInSegment = countPerSegment[i];
            if (countToAddInSegment > 0) {
                // Each earlier split inserts three points, so the start of segment i moves by 3
                // for each bend already added; index counts those bends.
                int offset = 2 + (i + index) * 3;
                index += countToAddInSegment;
                PointD[] curve = new PointD[]{
                        i == 0 ? from : hPoints.get(offset - 3),
                        hPoints.get(offset - 3 + 1),
                        hPoints.get(offset - 3 + 2),
                        hPoints.get(offset - 3 + 3)};
                addBendsToSegment(
                    curve, offset - 2,
                    countToAddInSegment, func, add
                );
            }
        }
        // Any bends that no segment received are put into the last segment that ends at the target
        // port.
        int countLeft = (newPointsCount - oldPointsCount) / 3 - index;
        if(countLeft > 0) {
            int lastPoint = hPoints.size() - 2;
            addBendsToSegment(
                new PointD[]{
                    hPoints.get(lastPoint - 1),
                    hPoints.get(lastPoint),
                    hPoints.get(lastPoint + 1),
                    to},
                lastPoint, countLeft, func, add);
        }
    }

    /**
     * Calculate normalized distance of bends
     * See how bends can be distributed between old segments
     */
    private static int[] countBendsPerSegment(PointD[] oPoints, PointD[] nPoints) {
        double[] oldSegmentsLengths = normalizedLengths(oPoints);
        double[] newSegmentsLengths = normalizedLengths(nPoints);
        return distributeBends(oldSegmentsLengths, newSegmentsLengths);
    }

    /**
     * Decides how many new bends go into each old segment, based on the normalized lengths
     */
    private static int[] distributeBends(double[] oldSegmentsLengths, double[] newSegmentsLengths){
        int[] result = new int[oldSegmentsLengths.length];
        int startIndex = 0;
        for (int i = 0; i < oldSegmentsLengths.length; ++i){
            double oldSegmentLength = oldSegmentsLengths[i];
            int newIndex = startIndex;
            // Each later old segment keeps at least one new index, so the search stops early
            // enough to leave (old length - i) entries.
            for (; newIndex <= newSegmentsLengths.length - (oldSegmentsLengths.length - i); ++newIndex){
                boolean isLast = newIndex == newSegmentsLengths.length - (oldSegmentsLengths.length - i);
                if(newSegmentsLengths[newIndex] >= oldSegmentLength || isLast){
                    // The result is the number of new normalized lengths that fall before this old
                    // segment's end; startIndex then moves past them so that no new index is
                    // counted twice.
                    int k = isLast && newSegmentsLengths[newIndex] < oldSegmentLength ?
                            newIndex : newIndex - 1;
                    k = Math.max(startIndex, k);
                    result[i] = k - startIndex;
                    startIndex = k + 1;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Calculates the polyline length up to each anchor point of a given polyline
     * normalized by total polyline length
     */
    private static double[] normalizedLengths(PointD[] points){
        // Only the anchors at indices 2, 5, 8 and so on get an entry; 8 points give (8-2)/3 = 2
        // cumulative lengths.
        double[] segmentLengths = new double[(points.length - 2) / 3];
        double totalLength = 0;
        PointD smoothIndexPoint = points[0];
        PointD nextSmoothIndexPoint;
        int localDistanceIndex = 0;
        for (int i = 1; i < points.length; i++) {
            nextSmoothIndexPoint = points[i];
            totalLength += smoothIndexPoint.ĺ(nextSmoothIndexPoint);
            localDistanceIndex = i % 3;
            if (localDistanceIndex == 2) {
                segmentLengths[(i - 2) / 3] = totalLength;
            }
            smoothIndexPoint = nextSmoothIndexPoint;
        }
        for (localDistanceIndex = 0; localDistanceIndex < segmentLengths.length; localDistanceIndex++) {
            // A totalLength of zero, when all points coincide, makes these NaN.
            segmentLengths[localDistanceIndex] /= totalLength;
        }
        return segmentLengths;
    }

    /**
     * Distribute new bends along one path segment adjusting the given offsets.
     */
    private void addBendsToSegment(PointD[] source, int offset, int count, BiConsumer<Integer, PointD> func, BiConsumer<Integer, PointD> add  ) {
        PointD[] left = new PointD[4];
        PointD[] right = new PointD[4];
        int leftToAdd = count;
        for (int i = 0; i < count; i++) {
            // Splitting at 1/(n+1) of what remains gives n equal parameter steps along the
            // original curve; with 2 bends, 1/3 and then 1/2 of the remaining curve.
            splitCurve(1.0 / (leftToAdd + 1), source, left, right);
            func.accept(offset, left[1]);
            add.accept(offset + 1, left[2]);
            add.accept(offset + 2, left[3]);
            add.accept(offset + 3, right[1]);
            func.accept(offset + 4, right[2]);
            leftToAdd--;
            offset = offset + 3;
            // The rest of the curve becomes the new source, and the offset moves by the three
            // points just inserted.
            source = new PointD[]{left[3], right[1], right[2], source[3]};
        }
    }

    private static boolean isAnchorIndex(int index) {
        return index % 3 == 2;
    }

    /**
     *  Restores the saved bend positions if the bend count changed to match them.
     */
    @Override
    public void ā(nB graph, IEdge edge) {
        int oldBendCount = edge.getBends().size();
        super.ā(graph, edge);
        // Positions are restored only if the base call changed the bend count to exactly the saved
        // size.
        if (savedPositions != null && oldBendCount != savedPositions.size() && edge.getBends().size() == savedPositions.size()) {
            for (int i = 0; i < edge.getBends().size(); ++i){
                graph.ā(edge.getBends().getItem(i), savedPositions.get(i));
            }
        }
    }

    /**
     * Populates internal data on bend weights to calculate bend positions on resize.
     */
    @Override
    public void ā(nB graph, IEdge edge, com.syvoto.yfiles.geometry.V[] geometries, @Nonnull PointD from, @Nonnull PointD to) {
        super.ā(graph, edge, geometries, from, to);
        if(isAnchorIndex(ā.length)) {
            // For each inner smooth anchor, the ratio is kept both before and after the resize.
            for (int i = 2; i < ā.length - 1; i += 3) {
                startRatios.put(i, computeBendRatio(i, ā));
                endRatios.put(i, computeBendRatio(i, Ą));
            }
        }
    }

    /**
     * Determines a weight of a smooth index bend in the edge path to correctly scale it afterwards.
     */
    private double computeBendRatio(int bendIndex, PointD[] path){
        // This is the anchor's fraction of the distance along its two neighbouring control points;
        // if the control points coincide, 0.5 is used to avoid dividing by zero.
        double partLength1 = PointD.Ċ(path[bendIndex + 1], path[bendIndex - 1]).getVectorLength();
        if (partLength1 == 0) {
            return 0.5;
        }
        else {
            double partLength2 = PointD.Ċ(path[bendIndex], path[bendIndex - 1]).getVectorLength();
            return partLength2 / partLength1;
        }
    }

    /**
     * Applies new bend weights after resizing an edged node to existing geometry.
     */
    @Override
    public void ā(nB graph, IEdge edge, int index, double originalLength) {
        int oldBendCount = edge.getBends().size();
        if (!(isAnchorIndex(oldBendCount)) || originalLength >= 1) {
            super.ā(graph, edge, index, originalLength);
            return;
        }
        // The first and last bends have no control point on both sides, so the base handling
        // covers them.
        if (index == 0 || index == oldBendCount - 1) {
            super.ā(graph, edge, index, originalLength);
            return;
        }
        if (index % 3 == 2) {
            // auxiliary control points are processed in the base class
            // we need to postprocess smooth index points as they are dependent on auxiliary ones
            super.ā(graph, edge, index - 1, originalLength);
            super.ā(graph, edge, index + 1, originalLength);

            double dxp1 = ((com.syvoto.yfiles.graph.Y) edge.getBends().getItem(index + 1)).Ҭ().ڊ();
            double dyp1 = ((com.syvoto.yfiles.graph.Y) edge.getBends().getItem(index + 1)).Ҭ().ڈ();
            double dxm1 = ((com.syvoto.yfiles.graph.Y) edge.getBends().getItem(index - 1)).Ҭ().ڊ();
            double dym1 = ((com.syvoto.yfiles.graph.Y) edge.getBends().getItem(index - 1)).Ҭ().ڈ();
            // After the control points move, the anchor is placed between them again, using a
            // ratio blended from the start and end ratios.
            double startLengthRatio = ā(originalLength, 1 - originalLength, startRatios.get(index), endRatios.get(index));
            double newX = startLengthRatio * dxp1 + (1 - startLengthRatio) * dxm1;
            double newY = startLengthRatio * dyp1 + (1 - startLengthRatio) * dym1;
            graph.ā(edge.getBends().getItem(index), new PointD(newX, newY));
        }
    }

    /**
     * Split the bezier curve with a split point parameter lambda. The split result is returned in leftPart, rightPart.
     * Previous values of leftPart and rightPart are discarded.
    */
    private static void splitCurve(double lambda, @Nonnull PointD[] source, @Nonnull PointD[] leftPart, @Nonnull PointD[] rightPart) {
        // This is one de Casteljau step at lambda: each pair of points is interpolated, and the
        // last result, rightPart[0], is the point on the curve shared by both halves.
        PointD midPoint = PointD.đ(PointD.Ă(1 - lambda, source[1]), PointD.Ă(lambda, source[2]));
        leftPart[0] = source[0];
        rightPart[3] = source[3];
        leftPart[1] = PointD.đ(PointD.Ă(1 - lambda, leftPart[0]), PointD.Ă(lambda, source[1]));
        rightPart[2] = PointD.đ(PointD.Ă(1 - lambda, source[2]), PointD.Ă(lambda, rightPart[3]));
        leftPart[2] = PointD.đ(PointD.Ă(1 - lambda, leftPart[1]), PointD.Ă(lambda, midPoint));
        rightPart[1] = PointD.đ(PointD.Ă(1 - lambda, midPoint), PointD.Ă(lambda, rightPart[2]));
        rightPart[0] = PointD.đ(PointD.Ă(1 - lambda, leftPart[2]), PointD.Ă(lambda, rightPart[1]));
        leftPart[3] = rightPart[0];
    }
}
