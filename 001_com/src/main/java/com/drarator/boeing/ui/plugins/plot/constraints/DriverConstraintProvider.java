/*
 * Supplies synthetic "Start Driver" constraints linking activities to those named in their "start
 * time drivers" property. getConstraints reads incoming links straight from the element's own
 * property. Outgoing links come from a reverse map, built on first need from every activity in the
 * data model. That map is dropped whenever a change to the property is reported and rebuilt on the
 * next request. The layer's display configuration decides whether the property counts as a
 * constraint property.
 */
package com.drarator.boeing.ui.plugins.plot.constraints;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.DummyConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverConstraintProvider extends PlotConstraintProvider {

	public static final String DRIVER_CONSTRAINT_TYPE = "Start Driver";
	/**
	 * Maps each driver id to the ids of the activities it drives. Null means not yet built. Once
	 * built, it stays as is until a "start time drivers" change clears it, even if the data model
	 * changes in other ways.
	 */
	private Map<Identifier, List<Identifier>> _startDriverCache = null;
	private final SchedulingGuiDataModel _dataModel;
	private final ConstraintLayer _constraintLayer;

	/**
	 * @param dataModel {@link SchedulingGuiDataModel} used for resolving the contents of
	 * property values
	 * @param constraintLayer the layer within which we are working
	 */
	public DriverConstraintProvider(SchedulingGuiDataModel dataModel,
			ConstraintLayer constraintLayer) {
		_dataModel = dataModel;
		_constraintLayer = constraintLayer;
	}

	/**
	 * Generate Dummy Constraints for start time drivers
	 */
	@Override
	public Iterable<ConstraintWrapper> getConstraints(GuiModelElementWrapper element) {
		// Incoming constraints are added before outgoing ones. A null element yields an empty
		// list.
		List<ConstraintWrapper> constraints = Lists.newArrayList();
		getIncomingDriverConstraints(element, constraints);
		getOutgoingDriverConstraints(element, constraints);
		return constraints;
	}

	/**
	 * Gets constraints between this element and activities which drive its start time
	 */
	@SuppressWarnings("unchecked")
	private void getIncomingDriverConstraints(GuiModelElementWrapper element,
			List<ConstraintWrapper> constraints) {
		if (element == null) return;
		List<Identifier> startDrivers = 
			(List<Identifier>) element.getPropertyValue("start time drivers");
		if (startDrivers != null) {
			for (Identifier startDriver : startDrivers) {
				constraints.add(new DummyConstraintWrapper(startDriver, element.getUniqueName(), null, DRIVER_CONSTRAINT_TYPE));
			}
		}
	}

	/**
	 * Gets constraints between this element and activities which it drives
	 */
	private void getOutgoingDriverConstraints(GuiModelElementWrapper element,
			List<ConstraintWrapper> constraints) {
		if (element == null) return;
		// Built lazily. For example, if activities A and B both list D as a driver, the map holds
		// D -> [A, B], so asking for D gives the constraints D->A and D->B.
		if (_startDriverCache == null) buildStartDriverCache();

		// An element that drives nothing has no map entry. get then returns null and nothing is
		// added.
		List<Identifier> drivenIds = _startDriverCache.get(element.getUniqueName());
		if (drivenIds != null) {
			for (Identifier drivenId : drivenIds) {
				constraints.add(new DummyConstraintWrapper(element.getUniqueName(), drivenId, null, DRIVER_CONSTRAINT_TYPE));
			}
		}
	}

	/**
	 * Clears the driver relationship cache
	 */
	private void clearDriverCache() {
		_startDriverCache = null;
	}

	/**
	 * Builds the driver relationship cache
	 */
	@SuppressWarnings("unchecked")
	private void buildStartDriverCache() {
		_startDriverCache = new HashMap<Identifier, List<Identifier>>();

		List<Identifier> allActivityIds = _dataModel.getAllActivityIds();
		for (Identifier drivenId : allActivityIds) {
			// The cast requires every id from getAllActivityIds to resolve to an ActivityWrapper.
			// A different element type would throw ClassCastException partway through, leaving a
			// partly filled map.
			ActivityWrapper activity = (ActivityWrapper) _dataModel.getElement(drivenId);
			List<Identifier> startDriverIds = 
				(List<Identifier>) activity.getPropertyValue("start time drivers");

			if (startDriverIds != null) {
				for (Identifier startDriverId : startDriverIds) {
					// Duplicates are kept. An activity that lists the same driver twice is added
					// twice and yields two identical outgoing constraints.
					List<Identifier> drivenIds = _startDriverCache.get(startDriverId);
					if (drivenIds == null) {
						drivenIds = new ArrayList<Identifier>();
						_startDriverCache.put(startDriverId, drivenIds);
					}
					drivenIds.add(drivenId);
				}
			}
		}
	}

	@Override
	public void handlePlotEntityChange(DataChangeEvent change) {
		// Only the property name is checked. A change to any other property leaves the map in
		// place.
		if ("start time drivers".equals(change.getPropertyName())) {
			clearDriverCache();
		}
	}

	@Override
	public boolean isConstraintProperty(LinkedPlotEntity entity, String propertyName) {
		// Unlike the relation check, the entity is not inspected. The property counts as a
		// constraint property for any entity once the relation is enabled.
		if (_constraintLayer.getDisplayConfiguration().isEnabledForRelation(DRIVER_CONSTRAINT_TYPE) 
				&& "start time drivers".equals(propertyName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getProviderName() {
		return "driver";
	}
}
