package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the legend's context menu (configuration and zoom, see
 * {@link SchedulingPlotLegend#populatePopupMenu(JPopupMenu)}) on a popup trigger anywhere on the
 * legend. The menu is built anew each time so it shows the current zoom level.
 */
public class PlotLegendPopupMenuDisplayer extends MouseAdapter {

	private final SchedulingPlotLegend _plotLegend;

	public PlotLegendPopupMenuDisplayer(SchedulingPlotLegend plotLegend) {
		_plotLegend = plotLegend;
		// Registering in the constructor is enough to make the menu appear on the legend.
		GuiUtil.registerMouseListenerRec(_plotLegend, this);
	}

	// The popup trigger comes with the press on some platforms and with the release on others.
	@Override
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
		// Press and release both arrive here, but only the one flagged as trigger opens a menu, so
		// it never opens twice.
		if (!e.isPopupTrigger()) {
			return;
		}
		JPopupMenu popupMenu = new JPopupMenu();
		_plotLegend.populatePopupMenu(popupMenu);
		// The source may be a child of the legend; the event's coordinates are relative to that
		// source.
		popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
	}
}
