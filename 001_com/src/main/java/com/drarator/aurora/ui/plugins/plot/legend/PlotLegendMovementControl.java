/*
 * Lets the user drag the floating legend by its title label with the left mouse button. A press
 * records the grab point. Each drag moves the legend by the distance from that point, keeps it
 * inside the container, grows the enclosing plot panel when the legend reaches below it, and
 * scrolls the pointer into view. A release clears the grab point and has the bounds adjuster
 * record the new relative location. The constructor attaches this listener to the title label
 * itself.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.boeing.ui.plugins.barchart.component.MarkupOnlyPlotPanel;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public class PlotLegendMovementControl extends MouseInputAdapter {

	private final SchedulingPlotLegend _plotLegend;
	private final PlotLegendBoundsAdjuster _plotLegendBoundsAdjuster;
	/**
	 * The grab point in title-label coordinates, or null when no left-button press is in progress;
	 * drags without a grab point are ignored.
	 */
	private Point _mousePressed;

	public PlotLegendMovementControl(SchedulingPlotLegend plotLegend,
			PlotLegendBoundsAdjuster plotLegendBoundsAdjuster) {

		_plotLegend = plotLegend;
		_plotLegendBoundsAdjuster = plotLegendBoundsAdjuster;

		JLabel titleLabel = _plotLegend.getTitleLabel();
		titleLabel.addMouseListener(this);
		titleLabel.addMouseMotionListener(this);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e))
			_mousePressed = e.getPoint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// The title label moves with the legend, so the event point is measured against the grab
		// point. For example, legend at (100,50), grab at (10,5) and drag at (30,15) give a new
		// location of (120,60).
		if (SwingUtilities.isLeftMouseButton(e) && _mousePressed != null) {
			// Current legend location
			Point oldLoc = _plotLegend.getLocation();

			// Calculate new legend location
			int newX = oldLoc.x + e.getX() - _mousePressed.x;
			int newY = oldLoc.y + e.getY() - _mousePressed.y;

			// Force X and Y to >= 0
			newX = Math.max(newX, 0);
			newY = Math.max(newY, 0);

			// Force X to <= container width - legend width
			Container container = _plotLegend.getParent();
			// The upper bound is applied after the lower one, so a legend wider than its container
			// gets a negative X. Y has no upper bound because the plot panel grows instead.
			newX = Math.min(newX, container.getWidth() - _plotLegend.getWidth());

			// Set new location
			Point newLoc = new Point(newX, newY);
			_plotLegend.setLocation(newLoc);

			// This is the legend's bottom edge. For example, Y 300 with height 120 gives 420, and
			// a plot panel shorter than 420 is raised to exactly that height.
			int newCornerPosY = newY + _plotLegend.getHeight();

			// If we dragged it below the plot panel
			// change plot panel height to match new legend location
			MarkupOnlyPlotPanel plotPanel = findPlotPanel();
			if (plotPanel != null) {
				int currHeight = plotPanel.getHeight();
				if (plotPanel != null && newCornerPosY > currHeight) {
					plotPanel.setHeight(newCornerPosY);
					plotPanel.invalidate();
					plotPanel.validate();
				}
			}

			Rectangle rect = new Rectangle(e.getPoint(), new Dimension(1, 1));
			// Goes through doScrollRectToVisible because the legend's own scrollRectToVisible does
			// nothing.
			_plotLegend.doScrollRectToVisible(rect);
		}
	}

	/**
	 * Walks up the parent chain and returns the nearest MarkupOnlyPlotPanel, or null if none
	 * encloses the legend.
	 */
	protected MarkupOnlyPlotPanel findPlotPanel() {
		Container container = _plotLegend.getParent();
		while (container != null) {
			if (container instanceof MarkupOnlyPlotPanel)
				return (MarkupOnlyPlotPanel) container;

			container = container.getParent();
		}

		return null;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			_mousePressed = null;
			_plotLegendBoundsAdjuster.trackRelativeLocation();
			// Clears the move cursor that mouseEntered and mouseMoved set on the root pane.
			_plotLegend.getRootPane().setCursor(null);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		_plotLegend.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		_plotLegend.getRootPane().setCursor(null);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		_plotLegend.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

}
