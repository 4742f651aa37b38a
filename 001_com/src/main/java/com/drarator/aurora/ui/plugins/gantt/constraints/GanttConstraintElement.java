/*
 * Specializes the generic plot constraint element for Gantt plots by narrowing its logic, parent
 * and child to Gantt types with checked casts. The connecting line comes from the parent element's
 * arrangeable, which is asked for a polyline toward the child's arrangeable.
 * getTranslatedPolylineCoords then maps that polyline from plot coordinates onto the given screen
 * centers. It scales each axis separately by the ratio of the screen distance to the plot distance
 * between the two elements.
 */
package com.drarator.aurora.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class GanttConstraintElement extends ConstraintElement
{
	/**
	 * Takes logic before constraintLayer but passes them to the superclass in the opposite order.
	 */
	public GanttConstraintElement(
			ConstraintEntity entity, 
			LinkedPlotElement parent,
			LinkedPlotElement child,
			LinkedPlotLogic logic, 
			ConstraintLayer constraintLayer,
			boolean displayText)
	{
		super(entity, parent, child, constraintLayer, logic, displayText);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public GanttPlotLogic getLogic() 
	{
		// The cast throws ClassCastException unless the logic supplied at construction is a
		// GanttPlotLogic.
		return (GanttPlotLogic) super.getLogic();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GanttPlotElement getParent() 
	{
		return (GanttPlotElement) super.getParent();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public GanttPlotElement getChild() 
	{
		return (GanttPlotElement) super.getChild();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected double getYScale()
	{
		// The vertical scale is read from the Gantt y-axis logic on each call.
		return getLogic().getYAxisLogic().getScale();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Polyline getPolylineCoords() 
	{
		return getParent().getArrangeable().getPolylineCoords(getChild().getArrangeable());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Point> getTranslatedPolylineCoords(Point parentCenter, Point childCenter)
	{
		Polyline polyline = getPolylineCoords();
		int realXDifference = getChild().getX() - getParent().getX(); 
		int realYDifference = getChild().getY() - getParent().getY();
		// A zero plot difference gives a scale of 0, which avoids dividing by zero and puts every
		// point on the parent center along that axis. Example: parent x 100, child x 300, centers
		// at 50 and 150 give a scale of 0.5.
		double xScale = (realXDifference == 0) ? 0 : (((double) childCenter.x) - parentCenter.x) / realXDifference;
		double yScale = (realYDifference == 0) ? 0 : (((double) childCenter.y) - parentCenter.y) / realYDifference;
		List<Point> translated = new ArrayList<Point>();
		Point2D coords;
		int translatedX;
		int translatedY;
		for (Point2D unTranslated : polyline.getPoints())
		{
			coords = unTranslated;
			// Continuing the example, a point at x 200 maps to 50 + (200 - 100) * 0.5 = 100. The
			// int cast truncates toward zero.
			translatedX = (int) (parentCenter.x + (coords.getX() - getParent().getX()) * xScale);
			translatedY = (int) (parentCenter.y + (coords.getY() - getParent().getY()) * yScale); 
			translated.add(new Point(translatedX, translatedY));
		}
		
		return translated;
	}
}
