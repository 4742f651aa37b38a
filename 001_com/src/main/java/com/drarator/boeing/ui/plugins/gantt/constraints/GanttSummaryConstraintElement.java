/*
 * Element drawn for a summary-block driver link. It always treats the constraint's first end as
 * parent and its second end as child, and starts the line at the driver's end time instead of at
 * the parent's edge.
 */
package com.drarator.boeing.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttSummaryElement;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

import java.awt.Point;

public class GanttSummaryConstraintElement extends BoeingGanttConstraintElement {
    /**
     * The scheduled element whose end time fixes the x position where the link starts.
     */
    private final SchedulableWrapper _driver;

    public GanttSummaryConstraintElement(ConstraintEntity entity, LinkedPlotElement parent, LinkedPlotElement child,
                                         LinkedPlotLogic logic, ConstraintLayer constraintLayer,
                                         SchedulableWrapper driver) {
        super(entity, parent, child, logic, constraintLayer, false);
        _driver = driver;
    }

    @Override
	public GanttSummaryElement getParent() {
        return (GanttSummaryElement) super.getParent();
    }

    @Override
	public GanttSummaryElement getChild() {
        return (GanttSummaryElement) super.getChild();
	}

    /**
     * The direction is fixed: the first end is never the child and the second always is, whatever
     * the constraint holds.
     */
    @Override
    protected boolean firstIsChild(ConstraintWrapper c) {
        return false;
    }

    @Override
    protected boolean secondIsChild(ConstraintWrapper c) {
        return true;
    }

    /**
     * The end point is the middle of the child's left edge. If the driver has an end time, the
     * start x is that time's screen position. If that x lies before the parent's right edge, y is
     * the parent's top, or its bottom when the parent is above the child; for example, parent y 10
     * and height 20 with child y 50 gives y 30. Otherwise y is the parent's vertical middle.
     * Without an end time, first is left as passed in.
     */
    @Override
    protected void calculateClosestPoints(PlotElement parent, PlotElement child, Point first, Point second) {
        second.x = child.getX();
        second.y = child.getY() + child.getHeight() / 2;
        if(_driver.getEndDate() != null) {
            first.x = getLogic().getXAxisLogic().getScreenLocation(_driver.getEndDate().getTime());
            if(first.x < parent.getX() + parent.getWidth()) {
                first.y = parent.getY();
                if(parent.getY() < child.getY()) {
                    first.y += parent.getHeight();
                }
            }
            else {
                first.y = parent.getY() + parent.getHeight() / 2;
            }
        }
    }
}
