/*
 * Zoom control for the PERT plot that zooms to a dragged rectangle and steps back through earlier
 * views. zoomRange saves both scroll positions and both axis scales onto _stack, works out the
 * scales that make the rectangle fill the viewport, and applies them divided by the plot's zoom
 * factor. It then queues scrolls to the rectangle's top-left corner. zoomPrevious pops a snapshot,
 * restores its scales and queues scrolls back to its positions. Mouse points from transformed
 * layer events are mapped through PlotPanelZoomUtil.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.control.ZoomControl;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.pbjar.jxlayer.plaf.ext.MouseEventUI;

public class PertZoomControl extends ZoomControl {

	/**
	 * Snapshot of one view: the horizontal and vertical scroll bar values plus the x and y axis
	 * scales.
	 */
	private static final class ZoomData {
		
		int _left;
		int _top;
		double _scaleX;
		double _scaleY;
		
		public ZoomData(int x, int y, double scaleX, double scaleY) {
			_left = x;
			_top = y;
			_scaleX = scaleX;
			_scaleY = scaleY;
		}
		
	}
	
	public PertZoomControl(PlotPanel panel) {
		super(panel);
	}

	@Override
	public void zoomPrevious() {

		final PertXAxisLogic xLogic = (PertXAxisLogic)_logic.getXAxisLogic();
		final PertYAxisLogic yLogic = (PertYAxisLogic)_logic.getYAxisLogic();

		if (!_stack.isEmpty()) {
		
			ZoomData zoom = _stack.pop();
			if (zoom != null) {
		
				// Pushing the last snapshot back keeps the first recorded view on the stack, so
				// further calls keep returning to it.
				if (_stack.isEmpty())
					_stack.push(zoom);
		
				xLogic.setScale(zoom._scaleX);
				yLogic.setScale(zoom._scaleY);
		
				// Scrolling is queued behind the scale change, so it runs after the events already
				// pending on the event dispatch thread.
				SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(_panel.getScrollPane().getHorizontalScrollBar(), zoom._left));
				SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(_panel.getScrollPane().getVerticalScrollBar(), zoom._top));
			}
		}
	}

		// if either scale is under 0.001 or over 1000, cancel
	@Override
	public void zoomRange(Rectangle win) {

		final PertXAxisLogic xLogic = (PertXAxisLogic)_logic.getXAxisLogic();
		final PertYAxisLogic yLogic = (PertYAxisLogic)_logic.getYAxisLogic();

	    _stack.push(new ZoomData(_panel.getScrollPane().getHorizontalScrollBar().getValue(), _panel.getScrollPane().getVerticalScrollBar().getValue(), xLogic.getScale(), yLogic.getScale()));

	    double axisLeft = xLogic.getAxisLocation(win.x);
	    double axisWidth = xLogic.getAxisLocation(win.x + win.width) - axisLeft;
	    // Scale that makes the selected axis span fill the viewport; for example, an 800-pixel
	    // viewport and a span of 200 axis units give 4.
	    double xScale = (double)xLogic.getViewportSize() / axisWidth;

	    PertYAxisLocation axisTop = yLogic.getAxisLocation(win.y);
	    PertYAxisLocation axisBottom = yLogic.getAxisLocation(win.y + win.height);
	    // The y axis works in PertYAxisLocation values rather than numbers, so its span comes from
	    // getRawOffset between the top and bottom locations.
	    double yScale = (double)yLogic.getViewportSize()/yLogic.getRawOffset(axisTop, axisBottom);

	    // need to watch for under/over 0.001/1000 before anything is changed, since a change in one scale could go fine but the other could fail
	    // all 4 checks are done up here, only proceed if they all pass
	    if
	    	(
	    		   (xScale < 0.001)
	    		|| (xScale > 1000)
	    		|| (yScale < 0.001)
	    		|| (yScale > 1000)
	    	)
	    		return;
	    
	    // Scales are stored without the panel zoom factor, so a zoom of 2 turns a wanted scale of
	    // 4 into a stored 2; the screen locations below are multiplied by the zoom again.
	    double zoom = ((PertPlotLogic)_logic).getZoom().doubleValue();
	    xLogic.setScale(xScale / zoom);
	    yLogic.setScale(yScale / zoom);
    
	    int left = (int)Math.round(xLogic.getScreenLocation(axisLeft) * zoom);
	    int top = (int)Math.round(yLogic.getScreenLocation(axisTop) * zoom);
	      
	    SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(_panel.getScrollPane().getHorizontalScrollBar(), left));
	    SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(_panel.getScrollPane().getVerticalScrollBar(), top));
	}

	    /**
	     * Gets the mouse location point.
	     * 
	     * @param e the mouse event
	     * 
	     * @return the mouse location
	     */
	@Override
	protected Point getMouseLocation(MouseEvent e) {
				
		if (e instanceof MouseEventUI.PBTransformMouseEvent) {

			MouseEventUI.PBTransformMouseEvent<? extends JComponent> evt = (MouseEventUI.PBTransformMouseEvent<? extends JComponent>)e;
			return PlotPanelZoomUtil.getMouseLocation(evt);
		}

		return super.getMouseLocation(e);
	}

	/**
	 * View history read by zoomPrevious; zoomRange pushes one entry per call, ahead of its scale
	 * check.
	 */
	protected Stack<ZoomData> _stack = new Stack<ZoomData>();

}
