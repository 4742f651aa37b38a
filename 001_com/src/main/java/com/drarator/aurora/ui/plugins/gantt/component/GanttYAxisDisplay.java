/*
 * A Y-axis display for the Gantt plot that keeps all of the base display's setup. It differs only
 * in the axis control it creates.
 */
package com.drarator.aurora.ui.plugins.gantt.component;

import com.drarator.aurora.ui.plugins.gantt.control.GanttYAxisControl;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.YAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;

public class GanttYAxisDisplay extends YAxisDisplay
{
	private static final long serialVersionUID = -4358367517395216319L;
	
	public GanttYAxisDisplay(PlotDisplay plotDisplay, AxisDisplayLogic displayLogic,
			int layerSize, int tickHeight, PlotEventHandler eventHandler)
	{
		super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
	}

	@Override
	protected AxisControl createAxisControl()
	{
		// The Gantt control is handed this display, so it can reach the display it belongs to.
		return new GanttYAxisControl(this);
	}

	

}
