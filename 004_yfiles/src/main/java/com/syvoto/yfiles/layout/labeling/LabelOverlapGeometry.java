/*
 * Scores how much an oriented label box overlaps another box or a line segment, from 0 for no
 * overlap up to 1. Box-versus-box scores take the larger of the two overlap-area fractions. Boxes
 * whose up vector is exactly one of the four axis directions become plain x/y/width/height boxes
 * and are measured directly. Other boxes go through an intersection polygon built from edge
 * crossings and contained corners, ordered by angle and measured with the shoelace formula.
 * Segment scores blend the length of the segment piece inside the box with how close that piece
 * runs to the box center. The static tmpBox and cornerBuffer are shared scratch storage, so each
 * value placed in them must be read before the next fill.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.Comparator;

/**
 * Provides geometric helper methods to measure the overlap of label boxes with other boxes and line segments.
 */
class LabelOverlapGeometry {
    /**
     * Tolerance passed to every YOrientedRectangle containment and intersection test made here.
     */
    private static final double DISTANCE_TOLERANCE = 0.001;
    private static final double EPSILON = 1e-08;

    private LabelOverlapGeometry() {
    }

    // helper variables to store box values without instantiating
    private static final BoundsBox tmpBox = new BoundsBox(0, 0, 0, 0);
    /**
     * Holds four corners as x,y pairs in edge order. computeCorners or computeBoxCorners fill it,
     * and segmentBoxIntersections reads it within the same segment-overlap call.
     */
    private static final double[] cornerBuffer = new double[8];

    /**
     * Writes the axis-parallel bounds of a box whose up vector is exactly (0,-1), (0,1), (1,0) or
     * (-1,0) into tmpBox, with x,y as the minimum corner. Any other up vector leaves tmpBox
     * untouched, so call it only after isAxisAligned. The anchor is the corner where the up vector
     * and the width direction start, so it sits at a different corner of the bounds for each
     * rotation.
     */
    private static void fillAxisBox(YOrientedRectangle or) {
        if (or.getUpX() == 0 && or.getUpY() == -1) {
            tmpBox.x = or.getAnchorX();
            tmpBox.y = or.getAnchorY() - or.getHeight();
            tmpBox.height = or.getHeight();
            tmpBox.width = or.getWidth();
        }
        if (or.getUpX() == 0 && or.getUpY() == 1) {
            tmpBox.x = or.getAnchorX() - or.getWidth();
            tmpBox.y = or.getAnchorY();
            tmpBox.height = or.getHeight();
            tmpBox.width = or.getWidth();
        }
        // Sideways orientations swap extents: up (1,0) with anchor (10,20), width 30 and height 5
        // gives x=10, y=20, width 5, height 30.
        if (or.getUpX() == 1 && or.getUpY() == 0) {
            tmpBox.x = or.getAnchorX();
            tmpBox.y = or.getAnchorY();
            tmpBox.height = or.getWidth();
            tmpBox.width = or.getHeight();
        }
        // Both directions run negative here: up (-1,0) with anchor (10,20), width 30 and height 5
        // gives x=5, y=-10, width 5, height 30.
        if (or.getUpX() == -1 && or.getUpY() == 0) {
            tmpBox.x = or.getAnchorX() - or.getHeight();
            tmpBox.y = or.getAnchorY() - or.getWidth();
            tmpBox.height = or.getWidth();
            tmpBox.width = or.getHeight();
        }
    }

    /**
     * Exact comparisons, so an up vector off an axis direction by any rounding error takes the
     * general polygon path.
     */
    private static boolean isAxisAligned(YOrientedRectangle or) {
        return (or.getUpX() == 0 && or.getUpY() == -1)
                || (or.getUpX() == 0 && or.getUpY() == 1)
                || (or.getUpX() == -1 && or.getUpY() == 0)
                || (or.getUpX() == 1 && or.getUpY() == 0);
    }

    /**
     * Determines if the given label candidates intersect each other.
     * @param a The first label candidate.
     * @param b The second label candidate.
     * @return a value between <code>0</code> (no overlap) and
     * <code>1</code> (total overlap). Note that the larger of the two overlap ratios is returned.
     *         Note that the method assumes two labels {@link YOrientedRectangle#contains(com.syvoto.yfiles.algorithms.YOrientedRectangle, com.syvoto.yfiles.algorithms.YOrientedRectangle, double) contained} in each
     *         other are overlapping completely with <code>1.0d</code>.
     */
    static final double overlapRatio(YOrientedRectangle a, YOrientedRectangle b) {
        if(isAxisAligned(a) && isAxisAligned(b)){
            fillAxisBox(a);
            // Copy a's bounds out before fillAxisBox(b) overwrites the shared tmpBox.
            double ax = tmpBox.x;
            double ay = tmpBox.y;
            double aw = tmpBox.width;
            double ah = tmpBox.height;

            fillAxisBox(b);
            return axisBoxOverlap(ax, ay, aw, ah, tmpBox.x, tmpBox.y, tmpBox.width, tmpBox.height);
        }
        // Containment either way (within tolerance) or equality scores 1 without building a
        // polygon.
        if (YOrientedRectangle.contains(a, b, DISTANCE_TOLERANCE) || YOrientedRectangle.contains(b, a,
                DISTANCE_TOLERANCE) || b.equals(a)) {
            // Contained or equal. Special case of intersection
            return 1;
        }

        // the "true" geometric intersection of the boxes yields the correct area
        YPoint[] points = intersectionPolygon(a, b);
        // Null means the boxes have no edge crossings and no corner of one inside the other.
        if (points != null) {
            double area = 0d;
            // compute area of intersection polygon
            for (int i = 0; i < points.length; i++) {
                // Shoelace formula over consecutive vertices, with the modulo closing the polygon
                // from the last point back to the first. It depends on the angular ordering from
                // intersectionPolygon; a repeated point adds a zero-length edge that leaves the
                // sum unchanged.
                int v = (i + 1) % points.length;

                area += (points[i].x + points[v].x)
                        * (points[v].y - points[i].y);
            }
            // The sum is twice the signed area, and its sign follows the winding order, hence abs.
            // Example: a 10x10 box and a 20x20 box sharing area 50 score max(50/100, 50/400) =
            // 0.5.
            area = Math.abs(area * 0.5);
            
            // use the larger of both overlap ratios
            return Math.max(area / (a.getWidth() * a.getHeight()),
                    area / (b.getWidth() * b.getHeight()));
        } else {
            return 0;
        }
    }

    /**
     * Computes the overlap between a box and a rectangle.
     * See {@link #overlapRatio(com.syvoto.yfiles.algorithms.YOrientedRectangle, com.syvoto.yfiles.algorithms.YOrientedRectangle)} for details.
     * @param a The box.
     * @param r The rectangle.
     * @return The overlap ratio.
     */
    static final double overlapRatioWithRect(YOrientedRectangle a, YRectangle r) {
        // Wraps the rectangle so it is scored by the same rules as overlapRatio.
        return overlapRatio(a, new YOrientedRectangle(r));
    }

    /**
     * Axis-box form of the score: 1 for containment or identical boxes, otherwise the larger share
     * of the intersection rectangle's area in either box.
     */
    private static double axisBoxOverlap(double ax, double ay, double aw, double ah,
            double bx, double by, double bw, double bh) {
        // Containment is checked by testing the minimum and maximum corner of one box against the
        // other box.
        if ((YRectangle.contains(ax, ay, aw, ah, bx, by) && YRectangle.contains(ax, ay, aw,
                ah, bx + bw, by + bh))
                || (YRectangle.contains(bx, by, bw, bh, ax, ay) && YRectangle.contains(
                        bx, by, bw, bh, ax + aw, ay + ah)) || ax == bx && ay == by && aw == bw &&
                        ah == bh) {
            return 1;
        }

        // Example: a = (0,0,10,10), b = (5,5,10,10) gives ix = iy = 5, iw = min(10,15) - 5 = 5, ih
        // = 5, area 25, result max(25/100, 25/100) = 0.25.
        if (boxesIntersect(ax, ay, aw, ah, bx, by, bw, bh)) {
            // compute intersection.
            double ix = Math.max(ax, bx);
            double iy = Math.max(ay, by);
            double iw = (Math.min(ax + aw, bx + bw) - ix);
            double ih = (Math.min(ay + ah, by + bh) - iy);

            double area = iw * ih;
            return Math.max(area / (aw * ah), area / (bw * bh));
        } else {
            return 0;
        }
    }

    private static boolean boxesIntersect(double ax, double ay, double aw, double ah,
                                   double bx, double by, double bw, double bh) {
        // Strict comparisons, so boxes that only share an edge or a corner do not intersect and
        // score 0.
        return ax + aw > bx && ay + ah > by && ax < bx + bw && ay < by + bh;
    }

    /**
     * Returns the polygon of the intersection of two boxes.
     * @param p1 The first box.
     * @param p2 The second box.
     * @return the intersection polygon sorted by angle around its centroid, or <code>null</code>, if the boxes do not intersect.
     */
    private static YPoint[] intersectionPolygon(final YOrientedRectangle p1,
                                               final YOrientedRectangle p2) {
        // Each corner array holds four x,y pairs. The loops below step by 2 and wrap with % 8,
        // which relies on that length.
        double[] c1 = YOrientedRectangle.calcPointsInDouble(p1);
        double[] c2 = YOrientedRectangle.calcPointsInDouble(p2);

        YList result = new YList();

        // Each i selects the edge from corner i/2 to the next corner, and that edge is tested
        // against all four edges of p2. segmentIntersection reports only crossings strictly inside
        // both edges, so edges that merely touch at end points add nothing here.
        for (int i = 0; i < 7; i += 2) {

            YPoint s1 = null;
            YPoint s2 = null;
            YPoint s3 = null;
            YPoint s4 = null;
            s1 = new YPoint(c1[i], c1[i + 1]);
            s2 = new YPoint(c1[(i + 2) % 8], c1[(i + 3) % 8]);

            for (int k = 0; k < 7; k += 2) {
                s3 = new YPoint(c2[k], c2[k + 1]);
                s4 = new YPoint(c2[(k + 2) % 8], c2[(k + 3) % 8]);

                YPoint inter = segmentIntersection(s1.x, s1.y, s2.x, s2.y, s3.x,
                        s3.y, s4.x, s4.y);
                if (inter != null) {
                    result.add(inter);
                }
            }
        }

        // collect containments
        for (int i = 0; i < 7; i += 2) {
            // if one of focus-boxes points is inside the box...
            if (YOrientedRectangle.contains(p1, c2[i], c2[i + 1], DISTANCE_TOLERANCE)) {
                // Edge crossings plus the corners of either box lying inside the other make up the
                // vertices of the intersection region, which is convex because both boxes are.
                result.add(new YPoint(c2[i], c2[i + 1]));
            }
            // ... or if one of box-points is in inside focus box...
            if (YOrientedRectangle.contains(p2, c1[i], c1[i + 1], DISTANCE_TOLERANCE)) {
                result.add(new YPoint(c1[i], c1[i + 1]));
            }
        }

        // no points of intersection
        if (result.isEmpty()) {
            // No crossings and no contained corners: the boxes are disjoint.
            return null;
        }

        YPoint[] resultPoints = new YPoint[result.size()];

        int i = 0;
        for(ICursor c = result.cursor();c.ok();c.next()){
            resultPoints[i++] = (YPoint) c.current();
        }

        // Sorting by angle around the average of the points turns the unordered set into a walk
        // along the boundary, which the area sum in overlapRatio needs. This works because the
        // region is convex.
        Comparators.sort(resultPoints, new AngularPointComparator(resultPoints));

        return resultPoints;
    }

    /**
     * Orders points by angle around the average of the array given at construction, so it should
     * only compare points of that same array.
     */
    private static class AngularPointComparator implements Comparator<Object> {
        private YPoint centroid;

        AngularPointComparator(YPoint[] points) {
            double centroidx = 0;
            double centroidy = 0;

            for (int i = 0; i < points.length; i++) {
                centroidx += points[i].x;
                centroidy += points[i].y;
            }

            centroidx /= points.length;
            centroidy /= points.length;

            centroid = new YPoint(centroidx, centroidy);
        }

        @Override
        public int compare(Object o, Object o1) {
            YPoint p1 = (YPoint) o;
            YPoint p2 = (YPoint) o1;

            // Uses the vector from the point toward the centroid rather than outward. That turns
            // every angle by half a turn but keeps the cyclic order.
            double ax = centroid.x - p1.x;
            double ay = centroid.y - p1.y;

            double bx = centroid.x - p2.x;
            double by = centroid.y - p2.y;

            // Cosine of the angle between that vector and (0,-1), so acos yields 0 to pi without
            // telling the two sides apart.
            double cosA = -ay / Math.sqrt(ax * ax + ay * ay);
            double cosB = -by / Math.sqrt(bx * bx + by * by);

            double angleA;
            double angleB;

            angleA = Math.acos(cosA);
            angleB = Math.acos(cosB);

            // isCounterClockwise(0, -1, ax, ay) reduces to ax > 0. On the other side the angle is
            // mirrored to 2pi minus itself, giving a full 0 to 2pi range. Example: (1,0) keeps
            // pi/2, (-1,0) becomes 3pi/2, and (0,-1) becomes 2pi because ax is 0.
            if (!isCounterClockwise(0, -1, ax, ay)) {
                angleA = 2 * Math.PI - angleA;
            }

            if (!isCounterClockwise(0, -1, bx, by)) {
                angleB = 2 * Math.PI - angleB;
            }

            if (angleA < angleB) {
                return -1;
            } else if (angleA > angleB) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sign of the cross product's z component x1*y2 - y1*x2, and collinear vectors give 0 and
     * return false. Example: (0,-1) against (1,0) gives 1, so true.
     */
    public static final boolean isCounterClockwise(double x1, double y1,
            double x2, double y2) {
        return x1 * y2 - y1 * x2 > 0d;
    }

    /*
     * Computes the overlap ratio between an oriented box and a line segment.
     * The result combines the normalized length of the part of the segment
     * inside the box and a term that depends on the distance of that part
     * to the box center.
     */
    static final double segmentOverlapRatio(YOrientedRectangle oriented, LineSegment ls) {
        // Axis-aligned boxes go to segmentBoxOverlap, which scores the same way on plain
        // coordinates.
        if(isAxisAligned(oriented)){
            fillAxisBox(oriented);
            return segmentBoxOverlap(tmpBox.x, tmpBox.y, tmpBox.width, tmpBox.height,
                    ls.getFirstEndPoint().x, ls.getFirstEndPoint().y, ls.getSecondEndPoint().x, ls.getSecondEndPoint().y);
        }
        // The closeness term weighs three times the length term. Dividing by their sum keeps the
        // result in 0..1 whenever both terms are in 0..1.
        final double wStart = 1d;
        final double wLin = 3d;
        final double wRatioTotal = wStart + wLin;

        double result = 0;

        if(!YOrientedRectangle.intersects(oriented, ls, DISTANCE_TOLERANCE)){
            return 0;
        }

        final double w = oriented.getWidth();
        final double h = oriented.getHeight();
        // A zero-size box that the segment touches counts as fully overlapped. This check also
        // keeps the zero diagonal out of the division below.
        if(w == 0 && h == 0){
            return 1;
        }

        final YPoint centerPoint = oriented.getCenter();
        final double centerX = centerPoint.getX();
        final double centerY = centerPoint.getY();

        // Distance from the center to the anchor corner is half the diagonal, the farthest any
        // point of the box lies from the center.
        final double r = distance(centerX, centerY, oriented.getAnchorX(), oriented.getAnchorY());

        // Full diagonal, the longest straight piece that fits inside the box, used to normalize
        // the inside length.
        final double diff = Math.sqrt(w * w + h * h);

        double x1 = ls.getFirstEndPoint().x;
        double y1 = ls.getFirstEndPoint().y;
        double x2 = ls.getSecondEndPoint().x;
        double y2 = ls.getSecondEndPoint().y;

        computeCorners(oriented, cornerBuffer);

        // Up to two points where the segment crosses the box outline or passes within 0.01 of a
        // corner.
        YPoint[] points = segmentBoxIntersections(cornerBuffer,
                x1, y1, x2, y2);

        double ix1;
        double iy1;
        double ix2;
        double iy2;

        // Null means the segment intersects the box yet crosses no edge, so the whole segment is
        // taken as inside. One point means one end lies inside; that end (x1,y1 is tested first)
        // pairs with the crossing. Two points bound the inside piece directly.
        if(points == null || points.length == 1){
            if(points == null || YOrientedRectangle.contains(oriented, x1, y1, DISTANCE_TOLERANCE)){
                ix1 = x1;
                iy1 = y1;
            }
            else{
                ix1 = x2;
                iy1 = y2;
            }

            if(points == null){
                ix2 = x2;
                iy2 = y2;
            }
            else{
                ix2 = points[0].x;
                iy2 = points[0].y;
            }
        }
        else{
            ix1 = points[0].x;
            iy1 = points[0].y;
            ix2 = points[1].x;
            iy2 = points[1].y;
        }

        double dist = distance(ix1, iy1, ix2, iy2);
        // Shortest distance from the center to the inside piece. The end points are passed as both
        // x values, then both y values.
        double scale = BoxDistances.pointToSegmentDistance(ix1, ix2, iy1, iy2, centerX, centerY);

        // normalization of dist
        dist /= diff;

        // 1 when the piece passes through the center, falling toward 0 as it only reaches the
        // corners.
        scale = 1 - scale / r;

        // Example: a 6x8 box has diagonal 10 and r 5. A segment crossing it through the center
        // parallel to the width side has an inside piece of length 6, so dist 0.6, scale 1 and
        // result (0.6 + 3)/4 = 0.9.
        result = (wStart * dist + wLin * scale) / wRatioTotal;

        return result;
    }

    /**
     * Corners in edge order: the anchor; the anchor moved by height along the up vector; that
     * point moved by width along the up vector turned a quarter, (-upY, upX); and the anchor moved
     * by width only. Example: up (0,-1), anchor (0,10), width 4, height 10 gives (0,10), (0,0),
     * (4,0), (4,10).
     */
    private static void computeCorners(YOrientedRectangle rect, double[] corners) {
        double dx = rect.getUpX();
        double dy = rect.getUpY();
        double h = rect.getHeight();
        double w = rect.getWidth();
        double ax = rect.getAnchorX();
        double ay = rect.getAnchorY();

        double x1 = ax + dx * h;
        double y1 = ay + dy * h;

        double x2 = ax + dx * h - dy * w;
        double y2 = ay + dy * h + dx * w;

        double x3 = ax - dy * w;
        double y3 = ay + dx * w;

        corners[0] = ax;
        corners[1] = ay;
        corners[2] = x1;
        corners[3] = y1;
        corners[4] = x2;
        corners[5] = y2;
        corners[6] = x3;
        corners[7] = y3;
    }

    /**
     * Walks the axis box from its minimum corner along the y extent first. Consecutive pairs,
     * wrapping from the last back to the first, are its four edges.
     */
    private static void computeBoxCorners(double x, double y, double w, double h,
                                          double[] corners) {
        corners[0] = x;
        corners[1] = y;
        corners[2] = x;
        corners[3] = y + h;
        corners[4] = x + w;
        corners[5] = y + h;
        corners[6] = x + w;
        corners[7] = y;
    }

    /**
     * Same score as segmentOverlapRatio for an axis box given by minimum corner and size. The
     * branches below mirror it step by step, with YRectangle.contains deciding which segment end
     * lies inside.
     */
    private static double segmentBoxOverlap(double bx, double by, double bw, double bh,
                                           double x1, double y1, double x2, double y2) {
        final double wStart = 1d;
        final double wLin = 3d;
        final double wRatioTotal = wStart + wLin;

        double result = 0;

        // The box is passed as its minimum and maximum corners rather than corner and size.
        if(!LineSegment.boxIntersectsSegment(bx, by, bx + bw, by + bh, x1, y1, x2, y2)){
            return 0;
        }

        if(bh == 0 && bw == 0){
            return 1;
        }

        final double centerX = bx + bw * 0.5d;
        final double centerY = by + bh * 0.5d;

        // Half diagonal, measured from the center to the minimum corner.
        final double r = distance(centerX, centerY, bx, by);
        final double diff = Math.sqrt(bw * bw + bh * bh);

        computeBoxCorners(bx, by, bw, bh, cornerBuffer);

        YPoint[] points = segmentBoxIntersections(cornerBuffer, x1, y1, x2, y2);

        double ix1;
        double iy1;
        double ix2;
        double iy2;

        if(points == null || points.length == 1){
            if(points == null || YRectangle.contains(bx, by, bw, bh, x1, y1)){
                ix1 = x1;
                iy1 = y1;
            }
            else{
                ix1 = x2;
                iy1 = y2;
            }

            if(points == null){
                ix2 = x2;
                iy2 = y2;
            }
            else{
                ix2 = points[0].x;
                iy2 = points[0].y;
            }
        }
        else{
            ix1 = points[0].x;
            iy1 = points[0].y;
            ix2 = points[1].x;
            iy2 = points[1].y;
        }

        double dist = distance(ix1, iy1, ix2, iy2);
        double scale = BoxDistances.pointToSegmentDistance(ix1, ix2, iy1, iy2, centerX, centerY);

        // normalization of dist
        dist /= diff;

        scale = 1 - scale / r;

        result = (wStart * dist + wLin * scale) / wRatioTotal;

        return result;
    }

    private static double distance(double x1, double y1, double x2, double y2) {
        final double dx = x1 - x2;
        final double dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The box argument is a corner array as filled by computeCorners or computeBoxCorners. Each
     * pair of neighbouring corners, wrapping around, is one edge.
     */
    private static YPoint[] segmentBoxIntersections(double[] box, double s1x, double s1y, double s2x, double s2y) {
        YList r = new YList();

        final double boxTol = 0.01d;
        for (int i = 0; i < box.length; i += 2) {
            double x = box[i];
            double y = box[i + 1];
            
            // The box edge comes first and the segment second; a strict crossing is kept as is.
            YPoint point = segmentIntersection(x, y, box[(i + 2) % box.length], box[(i + 3) % box.length], s1x, s1y, s2x, s2y);

            if(point != null){
                r.add(point);
            }
            else if(LineSegment.boxIntersectsSegment(x - boxTol, y - boxTol, x - boxTol + 2 * boxTol, y - boxTol + 2 * boxTol, s1x, s1y, s2x, s2y)){
                // segmentIntersection ignores contact at edge ends, so a segment through a corner
                // is caught by testing it against a square of side 0.02 centered on that corner,
                // and the corner itself is recorded. Only the start corner of the current edge is
                // tested, so each corner is checked once.
                r.add(new YPoint(x, y));
            }

            // Once two points are found the remaining edges are not examined.
            if(r.size() == 2){
                break;
            }
        }

        if(r.isEmpty()){
            // Null when the segment neither crosses an edge nor passes near a corner.
            return null;
        }

        YPoint p[] = new YPoint[r.size()];
        int i = 0;
        for(ICursor c = r.cursor();c.ok();c.next()){
            p[i++] = (YPoint) c.current();
        }
        return p;
    }

    /**
     * Returns the crossing point only when it lies strictly inside both segments, beyond a margin
     * of 1e-8. End-point contacts and parallel segments give null. Example: (0,0)-(4,4) has slope
     * 1 and intercept 0, and (0,4)-(4,0) has slope -1 and intercept 4, so x = (4-0)/(1+1) = 2 and
     * y = 2.
     */
    private static YPoint segmentIntersection(double s1x1, double s1y1, double s1x2, double s1y2, double s2x1, double s2y1, double s2x2, double s2y2) {
        // vertical segment specials
        boolean s1IsVert = Math.abs(s1x1 - s1x2) < 1e-8;
        boolean s2IsVert = Math.abs(s2x1 - s2x2) < 1e-8;
        // Swapping puts a vertical segment in the s1 slots, so the branch below only handles s1
        // vertical. If both are vertical, s2 then spans under 2e-8 in x and isStrictlyBetween
        // rejects every x, giving null.
        if(s2IsVert){
            double tmp = s1x1;
            s1x1 = s2x1;
            s2x1 = tmp;
            tmp = s1y1;
            s1y1 = s2y1;
            s2y1 = tmp;
            tmp = s1x2;
            s1x2 = s2x2;
            s2x2 = tmp;
            tmp = s1y2;
            s1y2 = s2y2;
            s2y2 = tmp;
        }

        if(s2IsVert || s1IsVert){
            // the first segment is vertical here,
            // so intersections exist only if s1x1 lies strictly between s2x1 and s2x2
            if (!isStrictlyBetween(s2x1, s2x2, s1x1)) {
                return null;
            }

            // compute slope/intercept for the second segment
            double s2Slope = slope(s2x1, s2y1, s2x2, s2y2);
            // Guards s2's line form against non-finite values before it is evaluated.
            if(Double.isInfinite(s2Slope) || Double.isNaN(s2Slope)){
                return null;
            }

            double s2Intercept = intercept(s2x1, s2y1, s2x2, s2y2, s2Slope);
            if(Double.isInfinite(s2Intercept) || Double.isNaN(s2Intercept)){
                return null;
            }

            // plug segment1 x1 into segment2
            double y = (s2Intercept + s2Slope * s1x1);

            // The y of s2 at the vertical segment's x must lie strictly inside s1's y range.
            if (!isBetweenValues(s1y1, s1y2, y)) {
                return null;
            }
            
            return new YPoint(s1x1, y);
        }else{
            // both segment are non-vertical. now check if they are parallel.
            double s1Slope = slope(s1x1, s1y1, s1x2, s1y2);
            double s2Slope = slope(s2x1, s2y1, s2x2, s2y2);

            // Exact equality only. Nearly parallel lines go on and are filtered by the range check
            // below.
            if(s1Slope == s2Slope){
                // parallel, no single intersection point
                return null;
            }

            double s1Intercept = intercept(s1x1, s1y1, s1x2, s1y2, s1Slope);
            double s2Intercept = intercept(s2x1, s2y1, s2x2, s2y2, s2Slope);

            // intersection: a*x+b == c*x+d => x*(a-c) = d - b => x = (d - b)/(a - c)
            double x = (s2Intercept - s1Intercept) / (s1Slope - s2Slope);

            // check if x is between x1 and x2 of both segments
            if(!isStrictlyBetween(s1x1, s1x2, x) || !isStrictlyBetween(s2x1, s2x2, x)){
                return null;
            }
            
            double y = s1Intercept + x * s1Slope;
            return new YPoint(x, y);
        }
    }

    /**
     * The margin is taken inside each end, so an interval narrower than 2e-8 accepts nothing. The
     * order of x1 and x2 does not matter.
     */
    private static boolean isStrictlyBetween(double x1, double x2, double x) {
        if(x1 < x2){
            return x > x1 + 1e-8 && x < x2 - 1e-8;
        }
        else{
            return x > x2 + 1e-8 && x < x1 - 1e-8;
        }
    }

    /**
     * Same margin rule as isStrictlyBetween, used here for y ranges.
     */
    private static boolean isBetweenValues(double a, double b, double c) {
        if(a < b){
            return c > a + 1e-8 && c < b - 1e-8;
        }
        else{
            return c > b + 1e-8 && c < a - 1e-8;
        }
    }

    /**
     * A vertical line gets plus or minus Double.MAX_VALUE by direction instead of an infinity.
     */
    private static double slope(double x1, double y1, double x2, double y2) {
        double slope;
        if (x1 == x2) {
            slope = y1 < y2 ? Double.MAX_VALUE : -Double.MAX_VALUE;
        } else {
            slope = (y2 - y1) / (x2 - x1);
        }
        return slope;
    }

    private static double intercept(double x1, double y1, double x2, double y2, double slope) {
        // NaN marks a vertical line, which has no intercept.
        if (x1 == x2) {
            return Double.NaN;
        } else {
            return y1 - slope * x1;
        }
    }

    /**
     * Mutable bounds with x,y as the minimum corner, used only as the shared tmpBox scratch value.
     */
    private static final class BoundsBox {
        double x;
        double y;
        double width;
        double height;

        public BoundsBox(double x, double y, double width, double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private static final int ORDER = 3;
    private static final int UNIT = 1;

}
