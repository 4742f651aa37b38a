package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShape;

import java.awt.geom.Point2D;
import java.util.Collection;

public class PertXExtentsCalculator
{
	public static class Extents
	{
		public double min = Double.MAX_VALUE;
		public double max = -Double.MAX_VALUE;

		public void sample(double x)
		{
			min = Math.min(min, x);
			max = Math.max(max, x);
		}
	}

	private final PertPlotPanel _panel;
	
	public PertXExtentsCalculator(PertPlotPanel panel)
	{
		_panel = panel;
	}
	
	/**
	 * Collects the smallest and largest x of element spans, constraint polyline points and markup
	 * shapes, in axis units.
	 */
	public Extents calculate()
	{
		Extents extents = new Extents();
		Collection<PlotElement> elements = _panel.getPlotElements();
		if (!elements.isEmpty())
		{
			PertPlotLogic logic = _panel.getLogic();
			for (PlotElement pel : elements)
			{
				// Every element on this panel is expected to be a PertPlotElement; any other type
				// fails the cast.
				PertPlotElement ppel = (PertPlotElement)pel;

				double left = logic.getAxisLeft(ppel);
				double width = logic.getAxisWidth(ppel);

				extents.sample(left);
				// Both edges are sampled so the whole span of each element lies inside the
				// extents.
				extents.sample(left + width);
			}
			
			PertConstraintElement[] constraintElements = _panel.getConstraintLayer().getConstraintElements();
			for (ConstraintElement link : constraintElements)
			{
				for (Point2D p : link.getPolylineCoords().getPoints())
				{
					extents.sample(p.getX());
				}
			}
		}
		else
		{
			// Sampling 0 keeps min and max finite when there are no elements; markup can still
			// widen the range.
			extents.sample(0.0);	// With no elements, the extents default to 0.
		}
		
		// Markup also needs to be taken into account
		for (MarkupShape shape : _panel.getMarkupLayer().getLogic().getMarkupShapes())
		{
			// Markup x coordinates are expected to be Doubles on this axis.
			double x1 = (Double)shape.getX1();
			double x2 = (Double)shape.getX2();
			extents.sample(x1);
			extents.sample(x2);
		}

		// Add some buffer (same as the edge buffer of PertXAxisLogic)
		// TODO: maybe this should be based on the scale? Or not even here.
		// TODO: should this be configurable?
		extents.min -= 15;
		// Pads both sides by 15 axis units, so an empty panel yields -15 to 15.
		extents.max += 15;
		
		return extents;
	}
}
