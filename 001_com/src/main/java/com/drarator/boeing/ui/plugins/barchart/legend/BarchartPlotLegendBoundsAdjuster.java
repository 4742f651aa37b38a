/*
 * Positions the barchart legend just below the lowest markup component in the plot's markup
 * header. Both relative-location hooks do nothing, so the legend is placed only through the reset
 * location and is not moved later to follow stored relative positions.
 */
package com.drarator.boeing.ui.plugins.barchart.legend;

import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendBoundsAdjuster;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupComponent;
import com.drarator.boeing.ui.plugins.barchart.component.MarkupOnlyPlotPanel;
import com.drarator.boeing.ui.plugins.barchart.component.MarkupPlot;

import java.awt.Point;
import java.awt.Rectangle;

public class BarchartPlotLegendBoundsAdjuster extends PlotLegendBoundsAdjuster{

	
	
	public BarchartPlotLegendBoundsAdjuster(SchedulingPlotLegend plotLegend,
			SchedulingPlotPanel plotPanel) {
		super(plotLegend, plotPanel);
	}


	
	public void trackRelativeLocation(){ /* Do nothing */ }
	
	public void moveToRelativeLocation(){ /* Do nothing */ }
	
	@Override
	public Point getResetLocationForLegend(){		
		// The cast requires the plot display to be a MarkupPlot; any other display throws
		// ClassCastException.
		MarkupOnlyPlotPanel markupPanel = ((MarkupPlot)_plotPanel.getPlotDisplay()).getMarkupHeader();		
		int topMost = 0;
		int topMarginY = 0;
		int leftMarginX = 0;
		// Finds the largest bottom edge (y plus height) among all markup components.
		for (MarkupComponent comp : markupPanel.getMarkupLayer().getMarkupComponents()) {
			Rectangle bounds = comp.getBounds();
			int y = bounds.y + bounds.height;
			if(y > topMost){
				topMost = y;
			}
		}
		
		
		// Bottom edges of 30 and 55 give the point (8, 63). With no components, or none below
		// zero, the result is (8, 8).
		return new Point(leftMarginX + 8, topMarginY + topMost + 8);
	}
   
    
}
