/*
 * Computes shortest Euclidean distances between axis-aligned rectangles, oriented rectangles, line
 * segments and points. Most distance overloads first reduce the case: an oriented box whose up
 * vector is exactly one of the four axis directions is converted to a YRectangle, and overlapping
 * or containing shapes return 0. Otherwise the answer is the minimum of point-to-segment distances
 * over the shapes' edges, taken between consecutive corners. All segment work ends in
 * pointSegmentDistance, which takes its coordinates in the order x, xEnd, y, yEnd rather than as
 * point pairs. The class holds no state.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Utility class that calculates the distance between rectangles, polygons, etc.
 */
final class OrientedBoxDistance {

	/**
	 * Tolerance passed to the oriented intersects and contains tests; the axis-aligned paths use
	 * exact tests instead.
	 */
	private static final double tolerance = 0.001;

	private OrientedBoxDistance() {}

	private static boolean isAxisAligned(final YOrientedRectangle box) {
		// Exact comparisons: an up vector off by rounding, such as (1e-17, -1), is not treated as
		// axis-aligned and takes the polygon path.
		return (box.getUpX() == 0.0d && box.getUpY() == -1.0d)
				|| (box.getUpX() == 0.0d && box.getUpY() == 1.0d)
				|| (box.getUpX() == -1.0d && box.getUpY() == 0.0d)
				|| (box.getUpX() == 1.0d && box.getUpY() == 0.0d);
	}

	private static YRectangle toAxisAligned(final YOrientedRectangle box) {
		double x;
		double y;
		double width;
		double height;
		// The anchor is a corner, and width and height run along the box's own axes, so quarter
		// turns swap them; for example, anchor (10,20), width 30, height 5 and up (0,-1) give x
		// 10, y 15, width 30, height 5.
		if (box.getUpX() == 0.0d && box.getUpY() == -1.0d) {
			x = box.getAnchorX();
			y = box.getAnchorY() - box.getHeight();
			width = box.getWidth();
			height = box.getHeight();
		} else if (box.getUpX() == 0.0d && box.getUpY() == 1.0d) {
			x = box.getAnchorX() - box.getWidth();
			y = box.getAnchorY();
			width = box.getWidth();
			height = box.getHeight();
		} else if (box.getUpX() == 1.0d && box.getUpY() == 0.0d) {
			x = box.getAnchorX();
			y = box.getAnchorY();
			width = box.getHeight();
			height = box.getWidth();
		} else if (box.getUpX() == -1.0d && box.getUpY() == 0.0d) {
			x = box.getAnchorX() - box.getHeight();
			y = box.getAnchorY() - box.getWidth();
			width = box.getHeight();
			height = box.getWidth();
		} else {
			// Not reached from the callers here, which test isAxisAligned first.
			return null;
		}
		return new YRectangle(x, y, width, height);
	}

	/**
	 * Calculates the distance between an axis-aligned rectangle and an oriented rectangle.
	 */
	static final double distance(final YRectangle r1, final YOrientedRectangle r2) {
		if (isAxisAligned(r2)) {
			return distance(r1, toAxisAligned(r2));
		}
		// Overlap means distance 0; the polygon pass below relies on this, since it only measures
		// endpoint-to-edge distances, which give the gap only for shapes that do not cross.
		if (YOrientedRectangle.intersects(r2, r1, OrientedBoxDistance.tolerance)) {
			return 0.0;
		} else {

			return rectangleToPolygonDistance(r1, YOrientedRectangle.calcPoints(r2));
		}
	}

	/**
	 * Calculates the distance between two axis-aligned rectangles.
	 */
	static final double distance(final YRectangle r1, final YRectangle r2) {
		if (YRectangle.intersects(r1, r2)) {
			return 0.0;
		} else {
			// axisGap is negative when r2 lies before r1, but squaring removes the sign; for
			// example, r1 (0,0,10,10) and r2 (13,14,5,5) give gaps 3 and 4, so distance 5.
			final double y = axisGap(r1, r2, false);
			final double x = axisGap(r1, r2, true);
			// Pythagorean theorem
			return Math.sqrt(y * y + x * x);
		}
	}

	static final double distance(final YOrientedRectangle r1, final LineSegment line) {
		final YPoint[] pts = YOrientedRectangle.calcPoints(r1);
		// Takes the minimum over the four edges between consecutive corners; an edge crossing the
		// segment yields 0.
		double minDistance = Math.min(
				segmentDistance(new LineSegment(pts[0], pts[1]), line),
				segmentDistance(new LineSegment(pts[1], pts[2]), line));
		minDistance = Math.min(minDistance, segmentDistance(new LineSegment(pts[2], pts[3]),
																												line));
		minDistance = Math.min(minDistance, segmentDistance(new LineSegment(pts[3], pts[0]),
																												line));
		return minDistance;
	}

	private static double axisGap(final YRectangle r1,
																final YRectangle r2,
																final boolean xAxis) {
		final double min1 = xAxis ? r1.getX() : r1.getY();
		final double max1 = xAxis ? r1.getX() + r1.getWidth() : r1.getY() + r1.getHeight();
		final double min2 = xAxis ? r2.getX() : r2.getY();
		final double max2 = xAxis ? r2.getX() + r2.getWidth() : r2.getY() + r2.getHeight();
		return intervalGap(min1, max1, min2, max2);
	}

	/**
	 * Returns the signed gap between two intervals: positive when the second lies after the first,
	 * negative when before, 0 when they overlap or touch; for example, [0,10] and [13,18] give 3,
	 * and the swapped pair gives -3.
	 */
	private static double intervalGap(final double min1,
																		final double max1,
																		final double min2,
																		final double max2) {
		if (max2 < min1) { // Min2----Max2 Min1----Max1
			return max2 - min1;
		} else if (max1 < min2) { // Min1----Max1 Min2----Max2
			return min2 - max1;
		} else {
			return 0.0;
		}
	}

	private static double segmentPairDistance(final double x1, final double y1, final double x1End,
																						final double y1End, final double x2,
																						final double y2, final double x2End, final double y2End) {
		// For two segments that do not cross, the closest pair of points includes an endpoint of
		// one of them, so four point-to-segment distances suffice.
		final double d1 = pointSegmentDistance(x1, x1End, y1, y1End, x2, y2);
		final double d2 = pointSegmentDistance(x1, x1End, y1, y1End, x2End, y2End);
		final double d3 = pointSegmentDistance(x2, x2End, y2, y2End, x1, y1);
		final double d4 = pointSegmentDistance(x2, x2End, y2, y2End, x1End, y1End);
		return Math.min(Math.min(Math.min(d1, d2), d3), d4);
	}

	private static double segmentDistance(final LineSegment segment, final LineSegment line) {
		final YPoint i = LineSegment.getIntersection(segment, line);
		// Crossing segments are 0 apart; otherwise the four endpoint distances decide, as in
		// segmentPairDistance.
		if (i != null) {
			return 0.0;
		}
		final double d2 = distance(segment, line.getFirstEndPoint());
		final double d1 = distance(segment, line.getSecondEndPoint());
		final double d3 = distance(line, segment.getFirstEndPoint());
		final double d4 = distance(line, segment.getSecondEndPoint());
		return Math.min(Math.min(Math.min(d1, d2), d3), d4);
	}

	private static double rectangleToPolygonDistance(final YRectangle rect, final YPoint[] poly) {
		final YRectangle r = rect;
		final double xMax = r.x + r.getWidth();
		final double yMax = r.y + r.getHeight();


		double minDistance = Double.MAX_VALUE;

		for (int i = 0; i < poly.length; i++) {
			final YPoint currentPoint = poly[i];
			// The modulo closes the polygon, so the edge from the last corner back to the first is
			// measured too.
			final YPoint nextPoint = poly[(i + 1) % poly.length];

			// calculate the distance between the four rectangle sides
			// and the current polygon edge
			final double curX = currentPoint.x;
			final double curY = currentPoint.y;
			final double nextX = nextPoint.x;
			final double nextY = nextPoint.y;

			// Left side (x fixed at r.x), then right, top and bottom, each against the current
			// polygon edge.
			minDistance = Math.min(minDistance,
														 segmentPairDistance(curX, curY, nextX, nextY, r.x, r.y, r.x, yMax));
			minDistance =
					Math.min(minDistance, segmentPairDistance(curX, curY, nextX, nextY, xMax, r.y,
																										xMax, yMax));
			minDistance =
					Math.min(minDistance, segmentPairDistance(curX, curY, nextX, nextY, r.x, r.y, xMax,
																										r.y));
			minDistance =
					Math.min(minDistance, segmentPairDistance(curX, curY, nextX, nextY, r.x, yMax,
																										xMax, yMax));

		}
		return minDistance;
	}

	static final double distance(final YOrientedRectangle r, final YPoint p) {
		if (isAxisAligned(r)) {
			return distance(toAxisAligned(r), p);
		}

		// A point inside the box within tolerance gives 0; otherwise the nearest edge of the
		// closed outline decides.
		if (YOrientedRectangle.contains(r,p, OrientedBoxDistance.tolerance)) {
			return 0.0;
		}
		double distance = Double.MAX_VALUE;
		final YPoint[] points = YOrientedRectangle.calcPoints(r);
		for (int i = 0; i < points.length; i++) {
			final YPoint curr = points[i];
			final YPoint next = points[(i + 1) % points.length];
			distance = Math.min(distance, pointSegmentDistance(curr.x, next.x, curr.y, next.y,
																												 p.x, p.y));
		}
		return distance;
	}

	private static double distance(final YRectangle r, final YPoint p) {
		// Contained points return 0; others take the minimum over the left, right, top and bottom
		// sides.
		if (r.contains(p)) {
			return 0.0;
		}
		double distance = Double.MAX_VALUE;
		distance = Math.min(distance, pointSegmentDistance(r.x, r.x, r.y, r.y + r.getHeight(), p.x, p.y));
		distance = Math.min(distance, pointSegmentDistance(r.x + r.getWidth(),
																											 r.x + r.getWidth(), r.y, r.y + r.getHeight(), p.x,
																											 p.y));
		distance = Math.min(distance, pointSegmentDistance(r.x, r.x + r.getWidth(), r.y, r.y, p.x, p.y));
		distance = Math.min(distance, pointSegmentDistance(r.x, r.x + r.getWidth(), r.y + r.getHeight(), r
				.y
				+ r.getHeight(), p.x, p.y));
		return distance;
	}

	static final double pointSegmentDistance(final double x1,
																					 final double x1End,
																					 final double y1,
																					 final double y1End,
																					 final double px,
																					 final double py) {
		// Projects the point onto the segment: if the projection falls before the start, (x, y)
		// stays relative to the start; otherwise it is measured from the end. If the projection
		// also falls before the end, the squared along-segment part dist2 is removed, leaving the
		// squared perpendicular distance. For example, segment (0,0)-(10,0) and point (3,4) give
		// dot 30, then x 7, y -4, dot 70, dist2 49 and a result of 4. A zero-length segment gives
		// dot 0, so it reduces to the distance to its start without dividing by zero.
		final double dx = x1End - x1;
		final double dy = y1End - y1;
		double dist2 = 0;
		double dotProd;
		double x = px - x1;
		double y = py - y1;
		dotProd = (x * dx) + (y * dy);
		if (dotProd > 0) {
			x = dx - x;
			y = dy - y;
			dotProd = (x * dx) + (y * dy);
			if (dotProd > 0) {
				dist2 = (dotProd * dotProd) / ((dx * dx) + (dy * dy));
			}
		}
		final double distSquared = (x * x) + (y * y) - dist2;
		// Rounding can make the subtraction slightly negative, and Math.sqrt would then return
		// NaN.
		if (distSquared < 0) {
			return 0.0;
		} else {
			return Math.sqrt(distSquared);
		}
	}

	static final double distance(final LineSegment segment, final YPoint p) {
		// Unpacks the endpoints into pointSegmentDistance's x, xEnd, y, yEnd order.
		return pointSegmentDistance(
			segment.getFirstEndPoint().x, segment.getSecondEndPoint().x,
			segment.getFirstEndPoint().y, segment.getSecondEndPoint().y,
			p.getX(), p.getY());
	}
}
