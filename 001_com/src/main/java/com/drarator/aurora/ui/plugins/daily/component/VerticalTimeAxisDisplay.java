/*
 * Y-axis display for the daily plot. It uses VerticalTimeAxisControl for input and reinitialises
 * its display logic once the base class has handled a rescale of this axis.
 */
package com.drarator.aurora.ui.plugins.daily.component;

import com.drarator.aurora.ui.plugins.daily.control.VerticalTimeAxisControl;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.YAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;

public class VerticalTimeAxisDisplay extends YAxisDisplay{ 

	private static final long serialVersionUID = 1L;
	
	public VerticalTimeAxisDisplay(PlotDisplay plotDisplay, 
								   AxisDisplayLogic displayLogic, 
								   int layerSize, int tickHeight,
								   PlotEventHandler eventHandler) {
		super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
	}
	
	@Override
	protected AxisControl createAxisControl() {
		return new VerticalTimeAxisControl(this);
	}
	
	protected void handleRescaleThisAxisEvent(){
		super.handleRescaleThisAxisEvent();
		// Runs after the base rescale, so the display logic is rebuilt from the axis state as it
		// stands after rescaling.
		getDisplayLogic().reinit();
	}
	
}
