/*
 * Shades the completed share of a plot element's rectangles in gray. paint asks shouldPaint
 * whether to draw and with what fraction. That depends on the plot definition's "show percent
 * complete" flag. For summary elements the fraction comes from operation counts on their included
 * entities; otherwise it is read from the activity's "percent complete" property. The fraction is
 * taken of the rectangles' combined width and filled left to right across them in list order.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.gantt.component.GanttSummaryElement;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

public class PercentCompleteDecorator implements PlotElementDecorator {
	@Override
	public void paint(Graphics g, PlotElement plotElement, List<Rectangle> rectList) {
		Pair<Boolean, Double> result = shouldPaint(plotElement, rectList);
		if (result.first) {
			Double percentComplete = result.second;
			Color hold = g.getColor();
			g.setColor(Color.gray);
			int totalWidth = 0;
			for (Rectangle r : rectList) totalWidth += r.width;
			// Pixel budget across all rectangles: e.g. 0.5 of rectangles 40 and 60 wide gives 50,
			// so the first gets 40 and the second the remaining 10.
			int widthAvailable = (int)Math.round(percentComplete * totalWidth);
			for (Rectangle r : rectList) {
				int width = Math.min(widthAvailable, r.width);
				int height;
				if (plotElement instanceof GanttPlotElement) {
					height = r.height;
				} else {
					// Non-Gantt elements get a strip 20% of the rectangle's height, e.g. 30 pixels
					// tall gives 6.
					height = (int)Math.round(0.2 * r.height);
				}
				// Once the budget is used up, width is zero or negative and later rectangles are
				// left unfilled.
				if (width > 0) {
					g.fillRect(r.x, r.y, width, height);
				}
				// Subtracts the full rectangle width, not just the filled part, so the budget
				// carries over correctly.
				widthAvailable -= r.width;
			}
			g.setColor(hold);
		}
	}
	
	/**
	 * Returns (TRUE, fraction) when something should be drawn, else (FALSE, null); an empty
	 * rectangle list never paints.
	 */
	private Pair<Boolean,Double> shouldPaint(PlotElement plotElement, List<Rectangle> rectList) {
		if (rectList.size() > 0) {
			PlotEntity entity = plotElement.getEntity();
			PlotDefinition plotDef = entity.getPlotLogic().getDisplayLogic().getPlotDefinition();
			boolean showPercentComplete = ((Boolean)plotDef.getProperty("show percent complete")).booleanValue();
			if (showPercentComplete) {
				if (plotElement instanceof GanttSummaryElement) {
					return calculateSummaryPercentComplete(plotElement);
				}
				GuiModelElementWrapper el = entity.getGuiModelElement();
				if (el instanceof ActivityWrapper) {
					Double percentComplete = (Double)el.getPropertyValue("percent complete");
					if (percentComplete != null) return new Pair<Boolean,Double>(Boolean.TRUE, percentComplete);
				}
			}
		}
		return new Pair<Boolean,Double>(Boolean.FALSE,null);
	}
	/**
	 * Fraction is 1 - open/total over started activities that report a total, e.g. 3 open of 12
	 * gives 0.75; a missing open count treats all of that activity's operations as open.
	 */
	private Pair<Boolean,Double> calculateSummaryPercentComplete(PlotElement plotElement) {
		GanttSummaryElement summaryElement = (GanttSummaryElement) plotElement;
		List<GanttPlotEntity> includedEntities = summaryElement.getEntity().getIncludedEntities();
		int openOperations = 0;
		int totalOperations = 0;
		for (GanttPlotEntity curr : includedEntities) {
			GuiModelElementWrapper currEl = curr.getGuiModelElement();
			if (currEl instanceof ActivityWrapper && ((ActivityWrapper) currEl).getStartDate() != null) {
				Integer openOps = (Integer)currEl.getPropertyValue("open operations");
				Integer totalOps = (Integer)currEl.getPropertyValue("total operations");
				if (totalOps != null) {
					openOperations += openOps == null ? totalOps : openOps;
					totalOperations += totalOps;
				}
			}
		}
		// A zero total means nothing was counted, so it reports no paint instead of dividing by
		// zero.
		if (totalOperations == 0) return new Pair<Boolean,Double>(Boolean.FALSE,null);
		else return new Pair<Boolean,Double>(Boolean.TRUE, 1.0 - ((double)openOperations)/totalOperations);
	}
}
