/*
 * Shows a popup menu built by the subclass whenever a press, release or click is the platform's
 * popup trigger, which covers platforms that signal it on different events; other events fall
 * through to MouseAdapter's defaults.
 */
package com.drarator.aurora.ui.util;

import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public abstract class RightClickMouseAdapter
	extends MouseAdapter
{
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (!tryShowPopup(e))
			super.mouseReleased(e);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (!tryShowPopup(e))
			super.mousePressed(e);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (tryShowPopup(e))
			return;
		super.mouseClicked(e);
	}

	protected boolean tryShowPopup(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			showPopup(e);
			return true;
		}
		else
			return false;
	}

	/**
	 * A null or empty menu is not shown. The position comes from PlotPanelZoomUtil.getRealPoint
	 * instead of the raw event coordinates.
	 */
	protected void showPopup(MouseEvent e)
	{
		JPopupMenu menu = createPopupMenu(e);
		if (menu != null && menu.getComponentCount() > 0)
		{
			Point pt = PlotPanelZoomUtil.getRealPoint(e);
			menu.show(e.getComponent(), pt.x, pt.y);
		}
	}

	protected abstract JPopupMenu createPopupMenu(MouseEvent e);
}
