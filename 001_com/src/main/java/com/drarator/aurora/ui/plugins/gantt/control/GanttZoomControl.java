package com.drarator.aurora.ui.plugins.gantt.control;

import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPanel;
import com.drarator.aurora.ui.plugins.plot.control.TemporalZoomControl;

import java.awt.Rectangle;

/**
 * Zoom control that selects a time range only.
 */
public class GanttZoomControl extends TemporalZoomControl
{
	
	public GanttZoomControl(TemporalPlotPanel panel)
	{
		super(panel);
	}

	/**
	 * Get the rectangle to use as the zoom selection area.
	 * 
	 * @param x1
	 *            one end of the region in panel space
	 * @param y1
	 *            one end of the region in panel space
	 * @param x2
	 *            the other end of the region in panel space
	 * @param y2
	 *            the other end of the region in panel space
	 */
	@Override
	public Rectangle getRectangle(int x1, int y1, int x2, int y2)
	{
		// The selection always spans the full panel height, so only x1 and x2 affect the zoom.
		return new Rectangle(Math.min(x1, x2), 0, Math.abs(x2 - x1), _panel.getHeight() - 1);
	}
}
