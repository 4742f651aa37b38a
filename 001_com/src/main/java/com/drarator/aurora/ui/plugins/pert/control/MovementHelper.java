/*
 * Moves a group of plot elements together during a drag so that their relative layout is kept.
 * startDragging records a copy of each element's start position in _elementOrigins. Each
 * moveElements call then shifts every element by the displacement the primary component gets from
 * its own recorded start. stopDragging discards the record. Calls must come in the order
 * startDragging, any number of moveElements, stopDragging, and every element passed to
 * moveElements must have been in the collection given to startDragging.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MovementHelper {

	private static Logger LOGGER = LoggerFactory.getLogger(MovementHelper.class);

	/**
	 * Start position per element, cloned so the map holds its own copy of the location; null
	 * before the first startDragging and after stopDragging.
	 */
	protected HashMap<PlotElement, Point2D> _elementOrigins;
	protected final PlotLogic _logic;

	public MovementHelper(PlotLogic logic) {
		_logic = logic;
	}

	protected Point2D getElementOrigin(PlotElement element) {
		return _elementOrigins.get(element);
	}
	
	public void startDragging(Collection<PlotElement> elements) {
		// Replaces any earlier record, so calling startDragging twice without stopDragging forgets
		// the first set of elements.
		_elementOrigins = new HashMap<PlotElement, Point2D>();
		for(PlotElement element : elements) {
			Point2D relLocation = getOriginalLocation(element);
			System.out.println(relLocation.toString());
			LOGGER.trace("startDragging({}): ({}, {})", 
					element.getEntity().getGuiModelElement().getDescriptiveName(), 
					relLocation.getX(), 
					relLocation.getY());
			_elementOrigins.put(element, (Point2D)relLocation.clone());
		}
	}
	
	protected Point2D getOriginalLocation(PlotElement element) {
		
		return element.getLocation();
	}

	public void stopDragging() {
		_elementOrigins = null;
	}

	/**
	 * Move all the plot elements given, for each moving them by the same
	 * displacement that the given offsets cause on the primary component.
	 * @param primaryComponent
	 * @param elements
	 * @param dx
	 * @param dy
	 * @return the locations of the elements before moving, or null if the
	 *         origin or current point of the primary component is unknown
	 */
	public Map<PlotElement,Point> moveElements(final JComponent primaryComponent, final Collection<PlotElement> elements, int dx, int dy) {
		Point2D originPoint = getOriginPoint(primaryComponent);				
		Point2D currentPoint = getCurrentPoint(primaryComponent);
		Point2D newPoint = getNewPoint(primaryComponent, dx, dy);
				
		LOGGER.trace("moveElements(..): dx={}, dy={}", dx, dy);

		// With the base getOriginPoint, a null origin means the primary component was not in the
		// startDragging collection; no element is moved in that case.
		if (originPoint != null && currentPoint != null) {

			LOGGER.trace("moveElements(..): ({}, {}) to ({}, {})", originPoint.getX(), originPoint.getY(),
					currentPoint.getX(), currentPoint.getY());

			// Ids of the whole group, passed to setPosition for each element; the base setPosition
			// ignores them.
			List<Identifier> elementIds = new ArrayList<Identifier>();
			// Filled before any element moves, with copies of the locations, so the returned map
			// keeps the pre-move positions even though the loop below changes the elements.
			Map<PlotElement,Point> elementLocationMap = new HashMap<PlotElement,Point>();
			for(PlotElement e : elements) {
				elementIds.add(e.getEntity().getGuiModelElement().getId());
				elementLocationMap.put(e, new Point(e.getLocation()));
			}

			for (PlotElement element : elements) {
				movePlotElement(element, elementIds, originPoint, currentPoint, newPoint);
			}
			
			// Skipped for an empty collection, when nothing has moved.
			if (!elements.isEmpty()) {
				PlotPanelZoomUtil.maybeScrollToDraggedPlotComponent(primaryComponent);
			}

			return elementLocationMap;
		} else {
			LOGGER.warn(new StringBuilder("Logical error in ")
					.append(MovementHelper.class.getSimpleName()).append(": origin=").append(originPoint)
					.append(" current=").append(currentPoint).toString());
			return null;
		}
		
	}

	private void movePlotElement(PlotElement element, List<Identifier> elementIds, 
			Point2D originPoint, Point2D currentPoint, Point2D newPoint) {
		LOGGER.trace("movePlotElement(..): {}. Origin: ({}, {}). Current: ({}, {}). New: ({}, {})",
				 element.getEntity().getGuiModelElement().getDescriptiveName(), 
				 originPoint.getX(), originPoint.getY(), 
				 currentPoint.getX(), currentPoint.getY(), 
				 newPoint.getX(), newPoint.getY());
		
		Point2D startPoint = _elementOrigins.get(element);
		// The offset is measured from the primary's recorded start, not its current place, so
		// repeated calls do not add up: primary start (100, 50), current (100, 50), dx=15, dy=-3
		// gives new (115, 47), and an element that started at (200, 80) goes to (215, 77).
		setPosition(element, elementIds, 
				startPoint.getX() + newPoint.getX() - originPoint.getX(),
				startPoint.getY() + newPoint.getY() - originPoint.getY(), 
				currentPoint, newPoint);
	}

	protected void setPosition(PlotElement element, List<Identifier> elementIds, 
			double x, double y, Point2D currentPoint, Point2D newPoint) {
		// The cast truncates toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
		element.setLocation(new Point((int)x, (int)y));
	}
	
	// These methods are meant to be overridden by subclasses.
	protected Point2D getOriginPoint(JComponent component) {
		// Only a PlotElement can have a recorded origin; any other component gives null, which
		// makes moveElements return null.
		if (component instanceof PlotElement) {
			return getElementOrigin((PlotElement) component);
		}
		return null;
	}
	
	protected Point2D getCurrentPoint(final JComponent primaryElement) {		
		return primaryElement.getLocation();
	}
	
	protected Point2D getNewPoint(JComponent component, int dx, int dy) {
		// The offsets are added to the component's current position, not to its drag start.
		int newRawX = component.getX() + dx;
		int newRawY = component.getY() + dy;
		return new Point2D.Double(newRawX, newRawY);
	}

}
