/*
 * Adapts temporal zoom to the spatial plot's vertical axis, which is cast to SpatialAxisLogic and
 * scaled by one factor. A box zoom rescales so the selected window fills the viewport and then
 * scrolls back to the row at its top, while restoring saved zoom data reapplies its scale and top
 * position.
 */
package com.drarator.aurora.ui.plugins.spatial.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPanel;
import com.drarator.aurora.ui.plugins.plot.control.TemporalZoomControl;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class SpatialZoomControl extends TemporalZoomControl
{

	public SpatialZoomControl(TemporalPlotPanel panel)
	{
		super(panel);
	}

	@Override
	protected double getYScale() {
		SpatialAxisLogic yLogic = (SpatialAxisLogic) _logic.getYAxisLogic();
		return yLogic.getScale();
	}
	
    @Override
   protected void doYZoom(Rectangle win) {
		SpatialAxisLogic yLogic = (SpatialAxisLogic) _logic.getYAxisLogic();
		
		// Captured before the scale changes so the same axis point can be turned back into a pixel
		// offset afterwards.
		SpatialAxisLogic.SpatialAxisLocation axisTop = yLogic.getAxisLocation(win.y);
		
		// Example: a 600 px viewport, 150 px window and scale 2 give 8; the floor stops very tall
		// windows from pushing the scale toward zero.
		double newScale = ((double)yLogic.getViewportSize() / (double)win.height) * yLogic.getScale();
		if (newScale < 1e-05) {
			newScale = 1e-05;
		}
		yLogic.setScale(newScale);
		
		int top = yLogic.getScreenLocation(axisTop);
		
		// The scroll runs later on the Swing event thread, after the new scale is in place.
		SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(
				_panel.getScrollPane().getVerticalScrollBar(), top));
    }

    @Override
	protected void yZoom(ZoomData zoom) {
		SpatialAxisLogic yLogic = (SpatialAxisLogic) _logic.getYAxisLogic();
		yLogic.setScale(zoom.getYScale());
		
		SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(
				_panel.getScrollPane().getVerticalScrollBar(), zoom.getTop()));
	}
}
