/*
 * Draws only the outline of a zoom selection rectangle, as a dashed line. setZoomWindow stores the
 * rectangle and repaints, and null hides the outline.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class ZoomWindowLayer extends JComponent
{
	private static final long serialVersionUID = 1L;
	
	private Rectangle _zoomWindow;

	public ZoomWindowLayer()
	{
	}

	public void setZoomWindow(Rectangle win)
	{
		_zoomWindow = win;
		repaint();
	}
	
	/**
	 * One-pixel stroke with 10-pixel dashes and 10-pixel gaps.
	 */
	static final BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 10.0f }, 0.0f);

	@Override
	public void paint(Graphics g)
	{
		if (_zoomWindow != null)
		{
		    ((Graphics2D)g).setStroke(dashed);
			g.drawRect(_zoomWindow.x, _zoomWindow.y, _zoomWindow.width, _zoomWindow.height);
		}
	}
	
}
