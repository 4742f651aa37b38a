package com.drarator.aurora.ui.plugins.plot.constraints;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;

/**
 * Hit test for the drawn line of a quadratic curve. QuadCurve2D.intersects tests the area closed
 * by the curve and its chord, so a click inside the bend would count as a hit; here only the curve
 * line itself counts.
 */
public class CurveIntersectionTester {

	/** Largest distance, in pixels, between the curve and the straight pieces it is tested by. */
	private static final double FLATNESS = 0.5;

	/**
	 * Holds only the static test and is never instantiated.
	 */
	private CurveIntersectionTester() {
	}

	/**
	 * Whether the curve line passes through (or touches) the rectangle.
	 */
	public static boolean curveIntersects(QuadCurve2D curve, Rectangle rect) {
		// A flattened iterator yields only moves and straight lines, each with its end point in
		// coords[0] and coords[1].
		PathIterator it = curve.getPathIterator(null, FLATNESS);
		double[] coords = new double[6];
		// The curve's iterator starts with a move, so these zeros are replaced before the first
		// line is tested.
		double lastX = 0;
		double lastY = 0;
		while (!it.isDone()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_LINETO) {
				if (new Line2D.Double(lastX, lastY, coords[0], coords[1]).intersects(rect)) {
					return true;
				}
			}
			// Taken after every segment, the move included, so each line starts where the last one
			// ended.
			lastX = coords[0];
			lastY = coords[1];
			it.next();
		}
		return false;
	}
}
