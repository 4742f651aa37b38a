/*
 * Keeps the markup shapes drawn over a plot, converts their bounds between screen pixels and axis
 * values, and ties shapes to plot elements as anchors. A shape anchored to an element stores its
 * bounds as offsets from that element's centre, so getScreenBounds and setLogicalBounds both go
 * through calculateAnchorOrigin, which looks the element up on the plot panel. The _anchors map
 * from element key to shapes is kept in step with each shape's anchor key by connectAnchor and
 * disconnectAnchor, and the plot panel callbacks use it to refresh, detach, show or hide anchored
 * shapes. setPlotPanel must run before any anchor or overflow work, and setShapeGroupsManager
 * before groups change, since those paths call them without null checks. Listeners are called from
 * a snapshot array, so they may add or remove listeners during a callback.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanelListener;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.markup.icons.MarkupIcons;
import com.drarator.aurora.util.Pair;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.ImageIcon;

public class MarkupLogic implements PlotPanelListener {
	/**
	 * Replaced as a whole by setMarkupShapes, and getMarkupShapes hands out this live list rather
	 * than a copy.
	 */
	private List<MarkupShape> _markupShapes = new ArrayList<MarkupShape>();
	private final List<MarkupListener> _listeners = new ArrayList<MarkupListener>();
	private final PlotLogic _plotLogic;
	private PlotPanel _plotPanel;
	/**
	 * Maps a plot element key to the shapes anchored to it; connectAnchor and disconnectAnchor
	 * keep each listed shape's anchor key equal to its map key.
	 */
	private Map<Object, List<MarkupShape>> _anchors = new HashMap<Object, List<MarkupShape>>();
	/** If true, anchor connection lines will always be displayed. */
	private boolean _anchorLinesAlwaysOn = false;
	private OverflowMarkupManager _overflowMarkupManager;
	/**
	 * Groups of shapes held together; a group that removeMarkupShape empties is dropped from this
	 * list.
	 */
	private List<List<MarkupShape>> _shapeGroups = new ArrayList<List<MarkupShape>>();
	private ShapeGroupsManager _shapeGroupsManager;

	public MarkupLogic(PlotLogic plotLogic) {
		_plotLogic = plotLogic;
		_overflowMarkupManager = new OverflowMarkupManager(this);
	}

	public void setPlotPanel(PlotPanel plotPanel) {
		_plotPanel = plotPanel;
		plotPanel.addPanelListener(this);
	}

	@SuppressWarnings("unchecked")
	public AxisLogic<Object> getXLogic() {
		return (AxisLogic<Object>) _plotLogic.getXAxisLogic();
	}

	@SuppressWarnings("unchecked")
	public AxisLogic<Object> getYLogic() {
		return (AxisLogic<Object>) _plotLogic.getYAxisLogic();
	}

	public boolean getAnchorLinesAlwaysOn() {
		return _anchorLinesAlwaysOn;
	}

	public void setAnchorLinesAlwaysOn(boolean anchorLinesAlwaysOn) {
		_anchorLinesAlwaysOn = anchorLinesAlwaysOn;
	}

	public void addMarkupShape(MarkupShape shape) {
		_markupShapes.add(shape);
		
		for (MarkupListener listener : getListenerArray()) {
			listener.markupAdded(shape);
		}
	}

	/**
	 * Order matters: the shape leaves the list, is detached from its anchor (which may fire
	 * anchoredPlotElementDeleted), is pruned from groups, and only then is markupRemoved fired.
	 */
	public void removeMarkupShape(MarkupShape shape) {
		_markupShapes.remove(shape);
		if (shape.isAnchored()) {
			disconnectAnchor(shape);
		}
		// A ListIterator is used so an emptied group can be removed during the loop without a
		// ConcurrentModificationException.
		for (ListIterator<List<MarkupShape>> li = _shapeGroups.listIterator();	li.hasNext(); ) {
			final List<MarkupShape> group = li.next();
			if (group.contains(shape)) {
				group.remove(shape);
				if (group.isEmpty()) {
					li.remove();
					// Companion offsets are stored again only when a whole group disappears, not
					// when a group merely shrinks.
					_shapeGroupsManager.storeCompanionOffsets();
				}
			}
		}
		
		for (MarkupListener listener : getListenerArray()) {
			listener.markupRemoved(shape);
		}
	}

	public void setMarkupShapes(List<MarkupShape> muShapes) {
		_markupShapes = muShapes;
		for (MarkupListener listener : getListenerArray()) {
			listener.loadMarkupShapes(muShapes);
		}
	}

	public List<MarkupShape> getMarkupShapes() {
		return _markupShapes;
	}

	public void addMarkupListener(MarkupListener listener) {
		synchronized (_listeners) {
			_listeners.add(listener);
		}
	}

	public void removeMarkupListener(MarkupListener listener) {
		synchronized (_listeners) {
			_listeners.remove(listener);
		}
	}
	
	public void setScreenBounds(MarkupShape shape, Rectangle bounds) {
		setScreenBounds(shape, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
	}

	/**
	 * Each corner is mapped on its own axis; the corners are not reordered, so x2 may lie left of
	 * x1.
	 */
	public void setScreenBounds(MarkupShape shape, int x1, int y1, int x2, int y2) {
		AxisLogic<Object> xLogic = getXLogic();
		Object axisX1 = xLogic.getAxisLocation(x1);
		AxisLogic<Object> yLogic = getYLogic();
		Object axisY1 = yLogic.getAxisLocation(y1);
		Object axisX2 = xLogic.getAxisLocation(x2);
		Object axisY2 = yLogic.getAxisLocation(y2);
		setLogicalBounds(shape, axisX1, axisY1, axisX2, axisY2);
	}
	
	public void setLogicalBounds(MarkupShape shape, Object x1, Object y1, Object x2, Object y2) {
		// For an anchored shape the axis values are turned into offsets from the element's centre,
		// so the shape follows the element when it moves.
		if (shape.isAnchored()) {
			Pair<Object, Object> origin = calculateAnchorOrigin(shape);
			AxisLogic<Object> xLogic = getXLogic();
			x1 = xLogic.getAxisOffset(origin.getFirst(), x1);
			AxisLogic<Object> yLogic = getYLogic();
			y1 = yLogic.getAxisOffset(origin.getSecond(), y1);
			x2 = xLogic.getAxisOffset(origin.getFirst(), x2);
			y2 = yLogic.getAxisOffset(origin.getSecond(), y2);
		}
		shape.setLogicalBounds(x1, y1, x2, y2);
	}
	
	public Rectangle getScreenBounds(MarkupShape shape) {
		Object x1 = shape.getX1();
		Object y1 = shape.getY1();
		Object x2 = shape.getX2();
		Object y2 = shape.getY2();
		
		AxisLogic<Object> xLogic = getXLogic();
		AxisLogic<Object> yLogic = getYLogic();
		
		// Anchored bounds are offsets, so they are turned back into axis locations before the
		// screen mapping.
		if (shape.isAnchored()) {
			Pair<Object, Object> origin = calculateAnchorOrigin(shape);
			x1 = xLogic.getAxisLocationFromOffset(origin.getFirst(), x1);
			y1 = yLogic.getAxisLocationFromOffset(origin.getSecond(), y1);
			x2 = xLogic.getAxisLocationFromOffset(origin.getFirst(), x2);
			y2 = yLogic.getAxisLocationFromOffset(origin.getSecond(), y2);
		}
		
		int screenX1 = xLogic.getScreenLocation(x1);
		int screenY1 = yLogic.getScreenLocation(y1);
		int screenX2 = xLogic.getScreenLocation(x2);
		int screenY2 = yLogic.getScreenLocation(y2);

		// If screen x2 is left of x1 or y2 above y1, width or height comes out negative; nothing
		// here normalizes it.
		Rectangle bounds = new Rectangle(screenX1, screenY1, screenX2 - screenX1, screenY2 - screenY1);
		return bounds;
	}

	/**
	 * The fuzzy path asks the panel for the nearest match when the exact key is gone; the exact
	 * path may return null.
	 */
	public PlotElement getAnchoredPlotElement(MarkupShape anchoredShape, boolean fuzzyMatch) {
		if (fuzzyMatch) {
			return _plotPanel.lookupElementOrNearestMatch(anchoredShape.getAnchorKey());
		}
		return _plotPanel.lookupElement(anchoredShape.getAnchorKey());
	}

	/**
	* Returns the origin of the anchor point in screen coordinates for the anchored shape
	* specified.  The anchor origin is the point that anchored shapes are relative to.
	*/
	public Point calculateScreenAnchorOrigin(MarkupShape anchoredShape) {
		Pair<Object, Object> origin = calculateAnchorOrigin(anchoredShape);
		return new Point(getXLogic().getScreenLocation(origin.getFirst()), getYLogic().getScreenLocation(origin.getSecond()));
	}
	
	/**
	 * Returns a pair with the X and Y coordinate of the origin of the anchored shape specified.  The coordinates are in axis units
	 */
	private Pair<Object, Object> calculateAnchorOrigin(MarkupShape anchoredShape) {
		// Fuzzy matching is used so the origin can still come from a nearby element; if nothing
		// matches, screen point (0,0) is used as the origin.
		PlotElement plotElement = getAnchoredPlotElement(anchoredShape, true);
		int screenX, screenY;
		if (plotElement == null) {
			screenX = 0;
			screenY= 0;
		} else {
			Rectangle bounds = plotElement.getBounds();
			// The centre uses integer division: bounds x=100, y=50, width 40, height 21 give
			// screen origin (120, 60).
			screenX = bounds.x + bounds.width / 2;
			screenY = bounds.y + bounds.height / 2;
		}
		Object originX = getXLogic().getAxisLocation(screenX);
		Object originY = getYLogic().getAxisLocation(screenY);
		return new Pair<Object, Object>(originX, originY);
	}

	/**
	 * The screen bounds are captured under the old anchor, then set again after rekeying, so
	 * setScreenBounds stores them as offsets from the new element and the shape stays put on
	 * screen. A null element does nothing.
	 */
	public void connectAnchor(MarkupShape shape , PlotElement plotElement) {
		if (plotElement == null) return;

		Rectangle savedScreenBounds = getScreenBounds(shape);
		final Object anchorKey = shape.getAnchorKey();
		if (anchorKey != null) {
			// Expects _anchors to hold a list for any anchor key the shape already carries.
			_anchors.get(anchorKey).remove(shape);
		}
		Object elementKey = plotElement.getElementKey();
		shape.setAnchorKey(elementKey);
		// The list for an element key is created on its first anchored shape.
		List<MarkupShape> shapes = _anchors.get(elementKey);
		if (shapes == null) {
			shapes = new ArrayList<MarkupShape>();
			_anchors.put(elementKey, shapes);
		}
		shapes.add(shape);
		setScreenBounds(shape, savedScreenBounds);
	}
	
	/**
	 * Uses an exact lookup, not the fuzzy one. If the element still exists, the shape keeps its
	 * screen position and becomes unanchored; if not, the stored bounds are left as they were and
	 * listeners get anchoredPlotElementDeleted.
	 */
	public void disconnectAnchor(MarkupShape shape) {
		Object anchorKey = shape.getAnchorKey();
		if (anchorKey != null) {
			PlotElement plotElement = _plotPanel.lookupElement(anchorKey);
			Rectangle savedScreenBounds = null;
			if (plotElement != null) {
				// Screen bounds are read while the anchor key is still set, so they reflect the
				// anchored position.
				savedScreenBounds = getScreenBounds(shape);
			}
			List<MarkupShape> markup = _anchors.get(anchorKey);
			if (markup != null) {
				markup.remove(shape);
			}
			shape.setAnchorKey(null);
			if (plotElement == null) {
				//the plot element no longer exists
				for (MarkupListener listener : getListenerArray()) {
					listener.anchoredPlotElementDeleted(shape);
				}
				return;
			}
			// The anchor key is already null here, so the saved bounds are stored as plain axis
			// values.
			setScreenBounds(shape, savedScreenBounds);
		}
	}
	
	static ImageIcon getAnchorHandleIcon() {
		return MarkupIcons.SMALL_ANCHOR;
	}

	public Map<Object, List<MarkupShape>> getAnchorsMap() {
		return _anchors;
	}

	public void setAnchorsMap(Map<Object, List<MarkupShape>> anchors) {
		_anchors = anchors;
	}

	public void notifyShapeDndStarted(MarkupShape muShape) {
		for (MarkupListener listener : getListenerArray()) {
			listener.shapeDndStarted(muShape);
		}
	}

	public void notifyShapeDndCompleted(MarkupShape muShape) {
		for (MarkupListener listener : getListenerArray()) {
			listener.shapeDndCompleted(muShape);
		}
	}
	
	/**
	 * Clears before adding, so repeated repaints do not pile up overflow markup.
	 */
	public void refreshOverflowMarkup(Graphics g) {
		_overflowMarkupManager.clearMarkup();
		_overflowMarkupManager.addMarkup(_plotPanel, g);
	}
	
	public void clearOverflowMarkup() {
		_overflowMarkupManager.clearMarkup();
	}
	
	public boolean overflowMarkupExists() {
		return _overflowMarkupManager.overflowMarkupExists();
	}

	/**
	 * Copies the listeners under the lock, so callbacks run outside it and may change the listener
	 * list.
	 */
	private MarkupListener[] getListenerArray() {
		MarkupListener[] listenerArray;
		synchronized (_listeners) {
			listenerArray = _listeners.toArray(new MarkupListener[0]);
		}
		return listenerArray;
	}

	public void allElementsRemoved() {
	}
	
	public void allElementsRescaled() {
	}

	public void elementAdded(PlotElement element) {
	}

	/**
	 * A change that includes visibility only fires shown or hidden events; any other change makes
	 * each anchored shape recompute its bounds.
	 */
	public void elementEdited(PlotElement element, Collection<String> propertyNames) {
		if (propertyNames.contains("visibility")) {
			handleChangeToPlotElementVisibility(element);
		} else {
			List<MarkupShape> shapes = _anchors.get(element.getElementKey());
			if (shapes != null) {
				for (MarkupShape shape : shapes) {
					shape.notifyBoundsChanged();
				}
			}
		}
	}

	public void elementRemoved(PlotElement element) {
		List<MarkupShape> muShapes = _anchors.get(element.getElementKey());
		if (muShapes != null) {
			// Iterates over a copy because disconnectAnchor removes each shape from this same
			// list.
			for (MarkupShape muShape : new ArrayList<MarkupShape>(muShapes)) {
				disconnectAnchor(muShape);
			}
		}
	}

	public void panelResized(Dimension newSize) {
	}

	void setShapeGroupsManager(ShapeGroupsManager shapeGroupsManager) {
		_shapeGroupsManager = shapeGroupsManager;
	}

	void addShapeGroup(List<MarkupShape> group) {
		_shapeGroups.add(group);
		_shapeGroupsManager.storeCompanionOffsets();
	}
	
	List<List<MarkupShape>> getShapeGroups() {
		return _shapeGroups;
	}

	void setShapeGroups(List<List<MarkupShape>> shapeGroups) {
		_shapeGroups = shapeGroups;
	}

	/**
	 * Returns a new list of the other members of the first group containing the shape, or an empty
	 * list if it is in no group.
	 */
	List<MarkupShape> getCompanionShapes(MarkupShape mShape) {
		for (List<MarkupShape> shapeGroup : getShapeGroups()) {
			if (shapeGroup.contains(mShape)) {
				final List<MarkupShape> copy = Lists.newArrayList(shapeGroup);
				copy.remove(mShape);
				return copy;
			}
		}
		return new ArrayList<MarkupShape>();
	}

	/**
	 * Every listener gets one event per anchored shape, shown or hidden according to the element's
	 * current visibility.
	 */
	private void handleChangeToPlotElementVisibility(PlotElement element) {
		List<MarkupShape> muShapes = _anchors.get(element.getElementKey());
		if (muShapes != null) {
			final MarkupListener[] listenerArray = getListenerArray();
			final boolean visible = element.isVisible();
			for (MarkupShape muShape : muShapes) {
				for (MarkupListener listener : listenerArray) {
					if (visible) {
						listener.anchoredPlotElementShown(muShape);
					} else {
						listener.anchoredPlotElementHidden(muShape);
					}
				}
			}
		}
	}
	
}
