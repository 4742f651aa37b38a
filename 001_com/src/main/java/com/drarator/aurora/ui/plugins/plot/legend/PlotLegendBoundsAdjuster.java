package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/** Handles logic to manage legend location through scrolling, dragging, and zooming the plot:
 * Tracks the legend's location relative to the plot and moves it there if the plot is resized.
 * Moves the legend back into view if it is not within the visible area of the legend container. */
public class PlotLegendBoundsAdjuster {
	private final SchedulingPlotLegend _plotLegend;
	protected final SchedulingPlotPanel _plotPanel;
	
	private double _relativeLocX;
	private double _relativeLocY;
	
	
	/** The adjuster gets the plot panel so it can pull references to other components it needs.
	 * Needs plot to get legend (container) and content size.
	 * 
	 * @param plotLegend the adjuster manages the bounds of this component
	 * @param plotPanel adjuster contains references to other plot components
	 */
	public PlotLegendBoundsAdjuster(SchedulingPlotLegend plotLegend, SchedulingPlotPanel plotPanel) {
		_plotLegend = plotLegend;
		_plotPanel = plotPanel;
	}
	
	
	public void adjustBounds(boolean checkIfOffscreen) {
		
		// If the legend is off screen it snaps to the top-left of the visible plot. The relative
		// location is then updated so a later resize keeps it there.
		if (checkIfOffscreen && legendIsOffscreen()) {
			_plotLegend.setLocation(getResetLocationForLegend());
			trackRelativeLocation();
		}

		Point loc = _plotLegend.getLocation();
		Dimension d = _plotLegend.getPreferredSize();
		// The size always follows the preferred size, so content changes grow or shrink the legend
		// in place.
		_plotLegend.setBounds(loc.x, loc.y, d.width, d.height);
		_plotLegend.validate();
		_plotLegend.repaint();
	}
	
	
	/** When a user drags the legend, we'll have to update the relative location. When the plot is resized,
	 * the legend is moved using the relative location. */
	public void trackRelativeLocation() {
		
		Rectangle bounds = _plotLegend.getBounds();
		
		int topLeftX = bounds.x;
		// Stores the position as a fraction of the panel size. For example, x=200 on a 1000-wide
		// panel gives 0.2. A zero-size panel gives infinity or NaN.
		_relativeLocX = (double) topLeftX / _plotPanel.getWidth();
		
		int topLeftY = bounds.y;
		_relativeLocY = (double) topLeftY / _plotPanel.getHeight();
	}
	
	
	/** If the plot is resized, the legend needs to move with it - via the relative location. */
	public void moveToRelativeLocation() {
		
		Dimension plotSize = _plotPanel.getLogic().getPlotSize();
		
		// Uses the logic's plot size, not the panel's current width, and truncates toward zero.
		// For example, 0.2 of 1234 gives 246.
		int newTopLeftX = (int) (_relativeLocX * plotSize.width);
		int newTopLeftY = (int) (_relativeLocY * plotSize.height);
		
		_plotLegend.setLocation(newTopLeftX, newTopLeftY);
	}
	
	
	/** @return location just inside the top-left corner of the visible part of the plot */
	protected Point getResetLocationForLegend() {
		
		Rectangle visibleRectOfPlot = _plotPanel.getVisibleRect();
		// An 8-pixel gap keeps the legend off the visible edge.
		int buffer = 8;
		int newTopLeftX = visibleRectOfPlot.x + buffer;
		int newTopLeftY = visibleRectOfPlot.y + buffer;
		
		return new Point(newTopLeftX, newTopLeftY);
	}
	
	
	private boolean legendIsOffscreen() {
		// returns true if legend is not entirely within the visible area...
		// it is then moved back to the top-left corner
		
		SchedulingPlotDisplay plotDisplay = _plotPanel.getPlotDisplay();
		Rectangle visibleRect = plotDisplay.getLegendContainer().getVisibleRect();

		// Partial overlap counts as off screen too.
		if (!visibleRect.contains(_plotLegend.getBounds())) {
			return true;
		}
		return false;
	}
	
}
