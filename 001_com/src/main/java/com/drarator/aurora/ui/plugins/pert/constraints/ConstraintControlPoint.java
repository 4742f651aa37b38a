/*
 * Shows one elbow of a constraint link's polyline as a small Swing component: a square outlined
 * only at its corners, with a cross in the middle. It keeps the elbow point it was given in plot
 * coordinates, and moveControlPointTo changes that same object in place. setPosition turns the
 * elbow into screen bounds through the panel's axis logic. Mouse handling goes to a
 * ConstraintControlPointControl registered by the constructor. Deselecting the point also hides it
 * by removing it from its link.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class ConstraintControlPoint extends JComponent
{
	private static final long serialVersionUID = 56186776259017529L;


// private members.
	private final PertPlotPanel _plotPanel;
	private final PertConstraintLayer _constraintLayer;
	private final PertConstraintElement _constraintLink;
	/**
	 * Plot coordinates of the elbow: x is an x-axis value, and y is relative to the link's section
	 * rather than a screen position.
	 */
	private final Point2D _elbow;
	private boolean _selected = false;


// public constants.
	public static final int CONTROL_POINT_SIZE = 8;
	/**
	 * Extra pixels around the box that still receive mouse events, so the point is easier to hit.
	 */
	public static final int CLICK_BUFFER = 2;


	public ConstraintControlPoint(PertConstraintLayer constraintLayer, PertConstraintElement constraintLink, Point2D elbow)
	{
		_constraintLayer = constraintLayer;
		_plotPanel = _constraintLayer.getPanel();
		_constraintLink = constraintLink;

		_elbow = elbow;

		// A new listener is made for each control point and holds this instance, so drag state is
		// tracked per point.
		ConstraintControlPointControl control = new ConstraintControlPointControl(this, constraintLayer);
		addMouseListener(control);
		addMouseMotionListener(control);
	}

	public PertConstraintElement getConstraintLink()
	{
		return _constraintLink;
	}

	public Point2D getElbow()
	{
		return _elbow;
	}

	public boolean isSelected()
	{
		return _selected;
	}

	/**
	 * Deselecting calls hideImmediately, which takes the point off its link; selecting leaves it
	 * in place.
	 */
	public void setSelected(boolean selected)
	{
		_selected = selected;
		if (!selected)
			hideImmediately();
	}

	/**
	 * The elbow's y value only means something together with this section, which setPosition and
	 * the drag code both pass to the y-axis logic.
	 */
	public PlotSectionDescriptor getSection()
	{
		return getConstraintLink().getParent().getSection();
	}

	/**
	 * Must be called again whenever the elbow or the axis scaling changes, since the bounds are
	 * not updated on their own.
	 */
	public void setPosition()
	{
		PertPlotLogic logic = _plotPanel.getLogic();
		int x = logic.getXAxisLogic().getScreenLocation(_elbow.getX());
		int y = logic.getYAxisLogic().getScreenLocation(new PertYAxisLocation(getSection(), _elbow.getY()));

		// With size 8 and buffer 2 this is 8 + 4 + 1 = 13; the extra 1 leaves room for pixels
		// drawn at coordinate 8.
		int width = CONTROL_POINT_SIZE + 2 * CLICK_BUFFER + 1;
		int height = CONTROL_POINT_SIZE + 2 * CLICK_BUFFER + 1;
		// Centres the box on the elbow: for a screen x of 100 the left edge is 100 - 4 - 2 = 94,
		// so offset 6 of the 13 pixels lands on 100.
		setBounds(x - (CONTROL_POINT_SIZE / 2) - CLICK_BUFFER, y - (CONTROL_POINT_SIZE / 2) - CLICK_BUFFER, width, height);
	}

	@Override
	public void paintComponent(Graphics fullG)
	{
		// We're going to pretend that the coordinates of this component are exactly where it was bounded to.
		// We draw within the click buffer.
		fullG.setColor(_selected ? Color.blue : Color.black);
		// The child graphics inherits the colour set above, and its origin sits inside the click
		// buffer, so 0..8 addresses the box itself.
		Graphics g = fullG.create(CLICK_BUFFER, CLICK_BUFFER, CONTROL_POINT_SIZE + 1, CONTROL_POINT_SIZE + 1);

		// top-left corner of box
		g.drawLine(0, 0, 2, 0);
		g.drawLine(0, 0, 0, 2);

		// top-right corner of box
		g.drawLine(CONTROL_POINT_SIZE - 2, 0, CONTROL_POINT_SIZE, 0);
		g.drawLine(CONTROL_POINT_SIZE, 0, CONTROL_POINT_SIZE, 2);
		
		// top-right corner of box
		g.drawLine(CONTROL_POINT_SIZE - 2, 0, CONTROL_POINT_SIZE, 0);
		g.drawLine(CONTROL_POINT_SIZE, 0, CONTROL_POINT_SIZE, 2);

		// bottom-right corner of box
		g.drawLine(CONTROL_POINT_SIZE - 2, CONTROL_POINT_SIZE, CONTROL_POINT_SIZE, CONTROL_POINT_SIZE);
		g.drawLine(CONTROL_POINT_SIZE, CONTROL_POINT_SIZE - 2, CONTROL_POINT_SIZE, CONTROL_POINT_SIZE);

		// bottom-left corner of box
		g.drawLine(0, CONTROL_POINT_SIZE, 2, CONTROL_POINT_SIZE);
		g.drawLine(0, CONTROL_POINT_SIZE - 2, 0, CONTROL_POINT_SIZE);

		// middle cross
		g.drawLine(CONTROL_POINT_SIZE / 2, 2, CONTROL_POINT_SIZE / 2, CONTROL_POINT_SIZE - 2);
		g.drawLine(2, CONTROL_POINT_SIZE / 2, CONTROL_POINT_SIZE - 2, CONTROL_POINT_SIZE / 2);
	}

	public void moveControlPointTo(double relativeX, double relativeY)
	{
		_elbow.setLocation(relativeX, relativeY);
	}

	/**
	 * Package-private so the control can hide the point when the mouse leaves; the layer is
	 * repainted because the link no longer shows this point.
	 */
	void hideImmediately()
	{
		_constraintLink.removeControlPoint(this);
		_constraintLayer.repaint();
	}
}
