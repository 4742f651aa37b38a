package com.drarator.aurora.ui.plugins.plot.logic;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ArrangeableProvider;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Provides a basic implementation of {@link Arrangeable} functionality for {@link LinkedPlotEntity} implementations.  New
 * entities that support arrangement should either extend this or implement delegates from similar methods to their
 * contained {@link PlotElement}s.
 */
public abstract class ArrangeablePlotEntity extends LinkedPlotEntity {
	// Position
	private final Map<Object, Point2D> _locations = new HashMap<>();

	private final Map<Object, PolylineTable> _polylines = new HashMap<>();

	protected Map<PolylineTable.TargetKey, List<Point2D>> _intersections;

	protected boolean _useAbsoluteHeight = false;

	protected boolean _useAbsoluteWidth = false;

	protected double _absoluteHeight = 0;

	protected double _absoluteWidth = 0;

	public ArrangeablePlotEntity(GuiModelElementWrapper el, LinkedPlotLogic logic) {
		super(el, logic);
	}

	/**
	 * Fetches constraints for this element.
	 *
	 * @return the identifiers of constraints on this element.
	 */
	public List<Identifier> getConstraints() {
		// Assumes the wrapped element is a SchedulableWrapper; any other element type throws
		// ClassCastException.
		return ((SchedulableWrapper) getGuiModelElement()).getConstraints();
	}

	/**
	 * @return The identifiers of any custom X and Y values assigned to this entity.
	 */
	public Collection<Object> getLocationQualifiers() {
		return _locations.keySet();
	}

	/**
	 * Order of a HashMap is unspecified, so which location is first is arbitrary when more than
	 * one qualifier is set.
	 */
	public Point2D getFirstLocation() {
		Iterator<Map.Entry<Object, Point2D>> iterator = _locations.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<Object, Point2D> entry = iterator.next();
			return entry.getValue();
		} else {
			return null;
		}
	}

	/**
	 * @param qualifier An identifier, previously passed to {@link #setPosition(Object, double, double)}, that indicates
	 *                  which set of position values should be retrieved
	 *
	 * @return A pair containing the X and Y coordinate of this entity
	 */
	public Point2D getLocation(Object qualifier) {
		Point2D point = _locations.get(qualifier);
		return point;
	}

	/**
	 * Get the x position of this entity.
	 *
	 * @param qualifier The qualifier under which to retrieve this x value
	 * @return the x position of this entity.
	 */
	public double getX(Object qualifier) {
		Point2D point = getLocation(qualifier);
		// An unset qualifier yields negative infinity, not zero, so callers can tell it from a
		// real coordinate.
		return point == null ? Double.NEGATIVE_INFINITY : point.getX();
	}

	/**
	 * Get the y position of this entity.
	 *
	 * @param qualifier The qualifier under which to retrieve this y value
	 * @return the y position of this entity.
	 */
	public double getY(Object qualifier) {
		Point2D point = getLocation(qualifier);
		return point == null ? Double.NEGATIVE_INFINITY : point.getY();
	}

	/**
	 * Set the position of this entity.
	 *
	 * @param qualifier An identifier indicating under which qualifier this position applies
	 * @param x         The new x position of this entity.
	 * @param y         The new y position of this entity.
	 */
	public void setPosition(Object qualifier, double x, double y) {
		_locations.put(qualifier, new Point2D.Double(x, y));
	}

	public double getAbsoluteHeight() {
		return _absoluteHeight;
	}

	/**
	 * Setting an absolute size also turns on its use flag; the matching setUse method can turn it
	 * off again.
	 */
	public void setAbsoluteHeight(double absoluteHeight) {
		_absoluteHeight = absoluteHeight;
		_useAbsoluteHeight = true;
	}

	public double getAbsoluteWidth() {
		return _absoluteWidth;
	}

	public void setAbsoluteWidth(double absoluteWidth) {
		_absoluteWidth = absoluteWidth;
		_useAbsoluteWidth = true;
	}

	public boolean isUseAbsoluteHeight() {
		return _useAbsoluteHeight;
	}

	public void setUseAbsoluteHeight(boolean useAbsoluteHeight) {
		_useAbsoluteHeight = useAbsoluteHeight;
	}

	public boolean isUseAbsoluteWidth() {
		return _useAbsoluteWidth;
	}

	public void setUseAbsoluteWidth(boolean useAbsoluteWidth) {
		_useAbsoluteWidth = useAbsoluteWidth;
	}

	public PolylineTable getPolylineTable(Object sourceQualifier, boolean create) {
		PolylineTable table = _polylines.get(sourceQualifier);
		if (table == null && create) {
			_polylines.put(sourceQualifier, table = new PolylineTable());
		}
		// Without create, a missing table returns the shared EMPTY table rather than null, so
		// callers must not modify the result.
		return table == null ? PolylineTable.EMPTY : table;
	}

	public void putPolylineTable(Object qualifier, PolylineTable table) {
		_polylines.put(qualifier, table);
	}

	public void removePolylineTable(Object qualifier) {
		_polylines.remove(qualifier);
	}

	/**
	 * Several intersections may be recorded for the same target key; lists are created on first
	 * use.
	 */
	public void addIntersection(PolylineTable.TargetKey otherArrangeableKey, Point2D intersection) {
		if (_intersections == null) {
			_intersections = new HashMap<PolylineTable.TargetKey, List<Point2D>>();
		}
		List<Point2D> intersectionsForKey = _intersections.get(otherArrangeableKey);
		if (intersectionsForKey == null) {
			intersectionsForKey = new ArrayList<Point2D>();
			_intersections.put(otherArrangeableKey, intersectionsForKey);
		}
		intersectionsForKey.add(intersection);
	}

	/**
	 * Returns the intersections recorded for this entity, or null if none were added.
	 */
	public Map<PolylineTable.TargetKey, List<Point2D>> getIntersections() {
		if (_intersections != null) {
			return _intersections;
		}
		return null;
	}

	/**
	 * Returns the group to which this element should be assigned.  -1 is the default and indicates that no
	 * assignment is required (i.e., floating).
	 */
	public int getGroup() {
		return -1;
	}


	public List<Arrangeable> getArrangeables() {
		List<Arrangeable> list = new ArrayList<>();
		for (PlotElement element : getPlotElements()) {
			if (element instanceof ArrangeableProvider) {
				list.add(((ArrangeableProvider) element).getArrangeable());
			}
		}
		return list;
	}

	public PersistentGuiActivityData buildPositionData() {
		PersistentGuiActivityData data = new PersistentGuiActivityData();
		data.setId(new ElementRepresentative(getGuiModelElement()));
		List<Arrangeable> arrangeables = getArrangeables();
		// Entities with arrangeable plot elements save per-arrangeable data; otherwise the
		// entity's own locations and polylines are saved.
		if (arrangeables != null && !arrangeables.isEmpty()) {
			for (Arrangeable arrangeable : arrangeables) {
				data.setPoint(arrangeable.getQualifier(), new Point2D.Double(arrangeable.getX(), arrangeable.getY()));
				if (arrangeable.isUseAbsoluteHeight() || arrangeable.isUseAbsoluteWidth()) {
					data.setSize(arrangeable.getQualifier(), new Point2D.Double(arrangeable.getAbsoluteWidth(), arrangeable.getAbsoluteHeight()));
				}
				data.addPolylineTable(arrangeable.getQualifier(), arrangeable.getPolylineTable());
			}
			return data;
		} else {
			List<PersistentGuiActivityData.PointEntry> points = _locations.entrySet().stream()
				.map((entry) -> new PersistentGuiActivityData.PointEntry(entry.getKey(), entry.getValue()))
				.collect(Collectors.toList());
			data.setPoints(points);
			_polylines.entrySet().forEach((entry) -> data.addPolylineTable(entry.getKey(), entry.getValue()));
			return data;
		}
	}

	/**
	 * Generates position data for all arrangeable elements in the given plot.
	 *
	 * @param plotLogic The plot to examine
	 * @return A list of position data for every element contained by that plot.
	 */
	public static List<PersistentGuiActivityData> buildPositionMap(PlotLogic plotLogic) {
		List<PersistentGuiActivityData> activityData = Lists.newArrayList();
		Map<Identifier, PlotEntity> entities = plotLogic.getEntityMap();
		for (Map.Entry<Identifier, PlotEntity> entry : entities.entrySet()) {
			// Every entity in the plot must be an ArrangeablePlotEntity, or the cast throws.
			ArrangeablePlotEntity entity = (ArrangeablePlotEntity) entry.getValue();
			PersistentGuiActivityData data = entity.buildPositionData();
			activityData.add(data);
		}
		return activityData;
	}

	/**
	 * Given data from {@link #buildPositionMap(PlotLogic)}, restores saved position information to the indicated
	 * plot.  Elements or entities that can't be found are skipped.
	 *
	 * @param plotLogic          The plot to update
	 * @param allActivityData    The position information for all elements
	 * @param movePlotEntities whether to move plot elements
	 */
	public static void restoreFromPositionMap(PlotLogic plotLogic, List<PersistentGuiActivityData> allActivityData, boolean movePlotEntities) {
		if (allActivityData != null) {
			for (PersistentGuiActivityData activityData : allActivityData) {
				GuiModelElementWrapper element = activityData.getId().findElement();
				if (element != null) {
					ArrangeablePlotEntity entity = (ArrangeablePlotEntity) plotLogic.lookupEntity(element.getUniqueName());
					if (entity != null) {
						for (Object qualifier : activityData.getQualifiers()) {
							if (movePlotEntities) {
								Point2D point = activityData.getPoint(qualifier);
								// Assumes every saved qualifier has a point; a qualifier with only
								// a polyline would throw here.
								entity.setPosition(qualifier, point.getX(), point.getY());
								Point2D size = activityData.getSize(qualifier);
								if (size != null) {
									entity.setAbsoluteWidth(size.getX());
									entity.setAbsoluteHeight(size.getY());
								}
							}
							PolylineTable polylineTable = activityData.getPolylineTable(qualifier);
							// A qualifier with no saved table gets a fresh empty one, replacing
							// any table already present.
							if (polylineTable == null) {
								polylineTable = new PolylineTable();
							}
							entity.putPolylineTable(qualifier, polylineTable);
						}
					}
				}
			}
		}
	}

	/**
	 * Values stored under a null key can be left behind on entities instead of under the expected qualifier.
	 *
	 * Calling this function copies values that were written under a null key
	 * to the indicated qualifier key, if that key has no value yet.
	 */
	public void fixUpMissingQualifiers(Object defaultQualifier) {
		if (!_locations.containsKey(defaultQualifier) &&
			_locations.containsKey(null)) {
			// The null-key values are copied, not moved, and an existing value under the default
			// qualifier is never overwritten.
			_locations.put(defaultQualifier, _locations.get(null));
		}
		if (!_polylines.containsKey(defaultQualifier) &&
			_polylines.containsKey(null)) {
			_polylines.put(defaultQualifier, _polylines.get(null));
		}
	}
}
