/*
 * Builds BorderLine profiles for the top, bottom, left and right sides of an oriented rectangle.
 * Rectangles that are axis aligned or have zero width or height become one flat line taken from
 * the bounding box. Other rectangles are scanned by ExtremePoints for the corners with extreme
 * coordinates. Each border is then a flat base line with two sloped pieces written over it that
 * meet at one corner. The helpers slope and reciprocal use 0.0 and Double.MAX_VALUE to mark
 * horizontal and vertical runs.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Provides methods for constructing lines from oriented rectangle borders.
 */
class OrientedRectangleBorders {
    /**
     * Tolerance for nearlyEqual, applied both to up-vector components and to corner coordinates,
     * so differences below 0.001 count as equal.
     */
    private static final double EPSILON = 1e-3;

    private OrientedRectangleBorders() {
        // do not invoke.
    }

    /**
     * Creates a BorderLine that represents the top border of the given OrientedRectangle.
     */
    static final BorderLine topBorder(final YOrientedRectangle boundingRectangle) {
        if (isDegenerate(boundingRectangle)) {
            final YRectangle boundingBox = boundingRectangle.getBoundingBox();

            return new BorderLine(boundingBox.getX(), boundingBox.getX() + boundingBox.getWidth(), boundingBox.getY());
        } else {
            final OrientedRectangleBorders.ExtremePoints extremePoints = new OrientedRectangleBorders.ExtremePoints(boundingRectangle);
            final YPoint minX = extremePoints.getMinXPoint();
            final YPoint maxX = extremePoints.getMaxXPoint();
            final YPoint minY = extremePoints.getMinYPoint();
            // The base line spans the x range at the larger y of the two side corners, and the
            // sloped pieces run through the minY corner. For a diamond with corners (0,5), (5,0),
            // (10,5) and (5,10), the base spans 0..10 at 5, and the slopes are -1 from (0,5) to
            // (5,0) and then 1 up to (10,5).
            final BorderLine border = new BorderLine(minX.x, maxX.x, Math.max(minX.y, maxX.y));
            border.setSloped(minX.x, minY.x, minX.y, slope(minX, minY));
            border.setSloped(minY.x, maxX.x, minY.y, slope(minY, maxX));
            return border;
        }
    }

    /**
     * Creates a BorderLine along the y-axis for the side of the given OrientedRectangle that faces
     * smaller x-coordinates.
     */
    static final BorderLine rightBorder(final YOrientedRectangle boundingRectangle) {
        if (isDegenerate(boundingRectangle)) {
            final YRectangle boundingBox = boundingRectangle.getBoundingBox();

            return new BorderLine(boundingBox.getY(), boundingBox.getY() + boundingBox.getHeight(), boundingBox.getX());
        } else {
            final OrientedRectangleBorders.ExtremePoints extremePoints = new OrientedRectangleBorders.ExtremePoints(boundingRectangle);
            final YPoint minX = extremePoints.getMinXPoint();
            final YPoint maxY = extremePoints.getMaxYPoint();
            final YPoint minY = extremePoints.getMinYPoint();
            // This border is parameterised by y with x as the value, so each dy/dx slope is
            // inverted by reciprocal into dx/dy. The base sits at the larger x of the minY and
            // maxY corners.
            final BorderLine border = new BorderLine(minY.y, maxY.y, Math.max(minY.x, maxY.x));
            border.setSloped(minY.y, minX.y, minY.x, reciprocal(slope(minY, minX)));
            border.setSloped(minX.y, maxY.y, minX.x, reciprocal(slope(minX, maxY)));

            return border;
        }
    }

    /**
     * Creates a BorderLine along the y-axis for the side of the given OrientedRectangle that faces
     * larger x-coordinates.
     */
    static final BorderLine leftBorder(final YOrientedRectangle boundingRectangle) {
        if (isDegenerate(boundingRectangle)) {
            final YRectangle boundingBox = boundingRectangle.getBoundingBox();

            return new BorderLine(
                boundingBox.getY(),
                boundingBox.getY() + boundingBox.getHeight(),
                boundingBox.getX() + boundingBox.getWidth());
        } else {
            final OrientedRectangleBorders.ExtremePoints extremePoints = new OrientedRectangleBorders.ExtremePoints(boundingRectangle);
            final YPoint maxX = extremePoints.getMaxXPoint();
            final YPoint maxY = extremePoints.getMaxYPoint();
            final YPoint minY = extremePoints.getMinYPoint();
            // Mirrors rightBorder: the base sits at the smaller x of the minY and maxY corners,
            // and the sloped pieces pass through the maxX corner.
            final BorderLine border = new BorderLine(minY.y, maxY.y, Math.min(minY.x, maxY.x));
            border.setSloped(minY.y, maxX.y, minY.x, reciprocal(slope(minY, maxX)));
            border.setSloped(maxX.y, maxY.y, maxX.x, reciprocal(slope(maxX, maxY)));
            return border;
        }
    }

    /**
     * Swaps the two markers so a horizontal run becomes vertical and the reverse; otherwise it
     * inverts, so a slope of 2 becomes 0.5.
     */
    private static double reciprocal(final double slope) {
        if (slope == 0.0) {
            return Double.MAX_VALUE;
        } else if (slope == Double.MAX_VALUE) {
            return 0.0;
        } else {
            return 1 / slope;
        }
    }

    /**
     * Creates a BorderLine that represents the bottom border of the given OrientedRectangle.
     */
    static final BorderLine bottomBorder(final YOrientedRectangle boundingRectangle) {
        if (isDegenerate(boundingRectangle)) {
            final YRectangle boundingBox = boundingRectangle.getBoundingBox();

            return new BorderLine(
                boundingBox.getX(),
                boundingBox.getX() + boundingBox.getWidth(),
                boundingBox.getY() + boundingBox.getHeight());
        } else {
            final OrientedRectangleBorders.ExtremePoints extremePoints = new OrientedRectangleBorders.ExtremePoints(boundingRectangle);
            final YPoint minX = extremePoints.getMinXPoint();
            final YPoint maxX = extremePoints.getMaxXPoint();
            final YPoint maxY = extremePoints.getMaxYPoint();
            // The base lies at the smaller y of the two side corners, and the sloped pieces pass
            // through the maxY corner.
            final BorderLine border = new BorderLine(minX.x, maxX.x, Math.min(minX.y, maxX.y));
            border.setSloped(minX.x, maxY.x, minX.y, slope(minX, maxY));
            border.setSloped(maxY.x, maxX.x, maxY.y, slope(maxY, maxX));
            return border;
        }
    }

    /**
     * Rectangles flagged here take the bounding-box path in every border method, so no slopes are
     * taken between coincident or axis-parallel corners.
     */
    private static boolean isDegenerate(final YOrientedRectangle rectangle) {
        if (isAxisAligned(rectangle)) {
            return true;
        } else if (rectangle.getHeight() == 0.0 || rectangle.getWidth() == 0.0) {
            return true;
        }

        return false;
    }

    /**
     * The y test comes first, so two nearly coincident points yield 0.0. Nearly equal x yields the
     * vertical marker Double.MAX_VALUE, and anything else yields dy/dx, e.g. (0,5) to (5,0) gives
     * -1.
     */
    private static double slope(final YPoint first, final YPoint second) {
        if (nearlyEqual(first.y, second.y)) {
            return 0.0;
        } else if (nearlyEqual(first.x, second.x)) {
            return Double.MAX_VALUE;
        } else {
            return (second.y - first.y) / (second.x - first.x);
        }
    }

    private static boolean nearlyEqual(final double a, final double b) {
        return (Math.abs(a - b) < EPSILON);
    }

    private static boolean isAxisAligned(final YOrientedRectangle rectangle) {
        double upx = rectangle.getUpX();
        double upy = rectangle.getUpY();

        // True only when the up vector lies within EPSILON of (0, ±1) or (±1, 0).
        return ((nearlyEqual(upx, 0.0) && (nearlyEqual(upy, 1) || nearlyEqual(upy, -1))) ||
            (nearlyEqual(upy, 0.0) && (nearlyEqual(upx, 1.0) || nearlyEqual(upx, -1))));
    }

    /**
     * Holds the corners with the smallest and largest x and y. On ties the earlier corner from
     * calcPoints is kept, because the comparisons are strict.
     */
    private static class ExtremePoints {
        private YPoint minYPoint;
        private YPoint maxYPoint;
        private YPoint minXPoint;
        private YPoint maxXPoint;

        ExtremePoints(final YOrientedRectangle rectangle) {
            final YPoint[] pts = YOrientedRectangle.calcPoints(rectangle);
            minYPoint = pts[0];
            maxYPoint = pts[0];
            minXPoint = pts[0];
            maxXPoint = pts[0];

            for (int i = 1; i < pts.length; ++i) {
                final YPoint current = pts[i];

                // A point cannot both exceed the current maximum and undercut the current minimum,
                // since both start at pts[0]. The else-if therefore never skips an update.
                if (current.y > maxYPoint.y) {
                    maxYPoint = current;
                } else if (current.y < minYPoint.y) {
                    minYPoint = current;
                }

                if (current.x < minXPoint.x) {
                    minXPoint = current;
                } else if (current.x > maxXPoint.x) {
                    maxXPoint = current;
                }
            }
        }

        public YPoint getMinYPoint() {
            return minYPoint;
        }

        public YPoint getMaxYPoint() {
            return maxYPoint;
        }

        public YPoint getMinXPoint() {
            return minXPoint;
        }

        public YPoint getMaxXPoint() {
            return maxXPoint;
        }
    }
}
