/*
 * Draws a cluster as a rectangle with a fixed pale fill and a titled border showing the entity's
 * descriptive name, adding blue corner marks while selected. resize stores the pixel size as the
 * preferred size and converts it through the plot logic's axis logic into internal sizes kept on
 * the entity. When updatePosition is set, every qualified location is shifted vertically to follow
 * the height change and the entity's width is left alone. setSelected sets the flag that
 * paintComponent reads.
 */
package com.drarator.aurora.ui.plugins.pert.clusters;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Collection;

import javax.swing.BorderFactory;

public class ClusterComponent extends PertPlotElement {

	private static final long serialVersionUID = 1L;

	private static final Color FILL_COLOR = new Color(238, 247, 250);
	
	private static final int DRAG_HANDLE_SIZE = 5;
	
	private boolean _selected = false;
	

	public ClusterComponent(PertPlotEntity entity, PlotSectionDescriptor section) {
		super(entity, section);
		// The title is fixed at construction; updateBorder is public so it can be called again
		// later to refresh it.
		updateBorder(entity);
	}
	
	public void updateBorder(PertPlotEntity entity) {
		String borderText = entity.getGuiModelElement().getDescriptiveName();
		setBorder(BorderFactory.createTitledBorder(borderText));
	}
	
	public void resize(PertPlotLogic pertLogic, int width, int height, boolean updatePosition) {
		setPreferredSize(new Dimension(width, height));
		
		//Internal sizes
		double newInternalWidth = pertLogic.getXAxisLogic().getAxisLocation(width);
		double newInternalHeight = pertLogic.getYAxisLogic().getRelativeAxisLocation(height, null);
		
		if (updatePosition) {
			//Reposition all locations vertically by half the height change
			double oldWidth = getEntity().getAbsoluteWidth();
			double oldHeight = getEntity().getAbsoluteHeight();
			double deltaX= oldWidth - newInternalWidth;
			// Positive when the cluster shrinks; e.g. old height 10 and new height 6 give deltaY
			// 4, so each location's Y drops by 2.
			double deltaY= oldHeight - newInternalHeight;
			Collection<Object> qualifiers = getEntity().getLocationQualifiers();
			for (Object qualifier : qualifiers) {
				Point2D oldLocation = getEntity().getLocation(qualifier);
				double updatedX = oldLocation.getX();
				double updatedY = oldLocation.getY() - (deltaY / (double)2);
				getEntity().setPosition(qualifier, updatedX, updatedY);
			}
		}
		
		//Update entity's sizes
		getEntity().setAbsoluteHeight(newInternalHeight);
		// When locations were shifted, only the height changes and the entity keeps its previous
		// width.
		if (!updatePosition) {
			getEntity().setAbsoluteWidth(newInternalWidth);			
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(FILL_COLOR);
		// Painting replaces the superclass call, so nothing but the fill and the handles is drawn
		// here.
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if (_selected) {
			drawDragHandles((Graphics2D)g);
		}
	}
	
	private void drawDragHandles(Graphics2D g2d) {
		g2d.setColor(Color.blue);
		g2d.setStroke(new BasicStroke(2));

		int x = 0;
		int y = 0;
		int width = getWidth();
		int height = getHeight();
		
		// Clamped so the right and bottom marks stay inside a component smaller than
		// DRAG_HANDLE_SIZE pixels; e.g. width 3 gives marks 3 pixels long.
		int markWidth = Math.min(DRAG_HANDLE_SIZE, width);
		int markHeight = Math.min(DRAG_HANDLE_SIZE, height);

		//Top left
		g2d.drawLine(x, y, x + DRAG_HANDLE_SIZE, y);
		g2d.drawLine(x, y, x, y + DRAG_HANDLE_SIZE);
		
		//Top right
		g2d.drawLine(x + width, y, x + width - markWidth, y);
		g2d.drawLine(x + width, y, x + width, y + markHeight);
		
		//Bottom left
		g2d.drawLine(x, y + height, x + markWidth, y + height);
		g2d.drawLine(x, y + height, x, y + height - markHeight);
		
		//Bottom right
		g2d.drawLine(x + width, y + height, x + width - markWidth, y + height);
		g2d.drawLine(x + width, y + height, x + width, y + height - markHeight);
	}

	/**
	 * Repaints at once, so the corner marks appear or disappear without waiting for another paint.
	 */
	public void setSelected(boolean selected) {
		_selected = selected;
		repaint();
	}
	
}
