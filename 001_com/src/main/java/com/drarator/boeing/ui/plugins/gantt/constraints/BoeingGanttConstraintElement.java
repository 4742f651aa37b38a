/*
 * Specializes the Gantt constraint element so its layer is typed as this package's Gantt
 * constraint layer. When that layer's display configuration asks for right-angle links, the
 * element replaces the bend points between two diagonally placed endpoints with one corner point.
 */
package com.drarator.boeing.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.plugins.gantt.constraints.GanttConstraintElement;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

import java.awt.Point;
import java.util.Arrays;
import java.util.List;

public class BoeingGanttConstraintElement extends GanttConstraintElement {

	public BoeingGanttConstraintElement(ConstraintEntity entity, LinkedPlotElement parent, LinkedPlotElement child,
			LinkedPlotLogic logic, ConstraintLayer constraintLayer, boolean displayText) {
		super(entity, parent, child, logic, constraintLayer, displayText);
	}

	/**
	 * The cast requires that the element was built with this package's Gantt constraint layer; any
	 * other layer type throws ClassCastException here.
	 */
	@Override
	public BoeingGanttConstraintLayer getConstraintLayer() {
		return (BoeingGanttConstraintLayer) super.getConstraintLayer();
	}

	/**
	 * If both x and y differ, the single corner at (first.x, second.y) gives a vertical run from
	 * first, then a horizontal run into second. For example, first (10,40) and second (90,70) give
	 * the corner (10,70). Aligned endpoints, or the option turned off, keep the supplied
	 * coordinates.
	 */
	@Override
    protected List<Point> manipulatePolylineCoords(Point first, Point second, List<Point> polylineCoords) {
        BoeingGanttConstraintLayer.GanttConstraintDisplayConfiguration constraintDisplayMgr =
                getConstraintLayer().getDisplayConfiguration();
        if(constraintDisplayMgr.isRightAngleLinks() &&
           first.x != second.x && first.y != second.y) {
            return Arrays.asList(new Point[] {new Point(first.x, second.y)});
        }
        return polylineCoords;
    }
}
