package com.drarator.aurora.ui.plugins.plot.constraints;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Convenience class for a set of points that represent the centers of the four 
 * sides of a rectangle.
 */
public class SideCenters {

	public final Point _leftCenter;
	public final Point _topCenter;
	public final Point _rightCenter;
	public final Point _bottomCenter;

	public SideCenters(Rectangle r) {
		int topY = r.y;
		// Integer division rounds down. For example, y = 10 and height = 5 give 12.
		int cenY = r.y + (r.height / 2);
		// One pixel past the last row of the rectangle, following Rectangle's exclusive outer
		// edge. The same applies to rigX.
		int botY = r.y + r.height;

		int lefX = r.x;
		int cenX = r.x + (r.width / 2);
		int rigX = r.x + r.width;

		_leftCenter = new Point(lefX, cenY);
		_topCenter = new Point(cenX, topY);
		_rightCenter = new Point(rigX, cenY);
		_bottomCenter = new Point(cenX, botY);
	}

	public Point[] getAll() {
		// A new array on each call, always ordered left, top, right, bottom.
		return new Point[] {_leftCenter, _topCenter, _rightCenter, _bottomCenter};
	}

}
