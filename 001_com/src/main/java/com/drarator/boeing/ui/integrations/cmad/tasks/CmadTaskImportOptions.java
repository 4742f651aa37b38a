/*
 * Holds option values fetched from CMAD for task import: duration-calculation plans, areas keyed
 * by name, status names, and attribute maps per control station. Setters replace the stored value,
 * and lookups return null or false while nothing has been set.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.durcalc.DurationCalculatorPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class stores all information necessary to the integration of tasks from
 * CMAD into the local database. However, agreeing on this information with
 * users, as well as fetching it from the DB, is managed by {@link com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportMessageManager}.
 * 
 */
public class CmadTaskImportOptions {
	protected List<DurationCalculatorPlan> _durationCalcOptions;
	protected Map<String, ControlCode> _areaOptions;
	/**
	 * Maps each control station to its attribute map of category to setting values.
	 */
	protected Map<String, Map<String, List<String>>> _attributeOptionsByCS;
	protected List<String> _statusOptions;

	public void setAreaOptions(Map<String, ControlCode> areaOptions) {
		_areaOptions = areaOptions;
	}

	public ControlCode getArea(String name) {
		if (_areaOptions == null)
			return null;

		return _areaOptions.get(name);
	}

	public void setStatusOptions(List<String> statusOptions) {
		if (statusOptions != null) {
			// A "None" entry is put first, so ["Open", "Closed"] is stored as ["None", "Open",
			// "Closed"]; a null list is stored as null.
			List<String> replacement = new ArrayList<String>(statusOptions.size() + 1);
			replacement.add(0, "None");
			replacement.addAll(statusOptions);
			statusOptions = replacement;
		}
		_statusOptions = statusOptions;
	}

	public List<String> getStatusOptions() {
		return _statusOptions;
	}

	public void setDurationCalcOptions(List<DurationCalculatorPlan> durationCalcOptions) {
		_durationCalcOptions = durationCalcOptions;
	}

	public List<DurationCalculatorPlan> getDurationCalcOptions() {
		return _durationCalcOptions;
	}

	public void setAttributeOptions(Map<String, List<String>> attributes, String controlStation) {
		if (_attributeOptionsByCS == null)
			_attributeOptionsByCS = new HashMap<String, Map<String, List<String>>>();

		// A later call for the same station replaces its earlier map.
		_attributeOptionsByCS.put(controlStation, attributes);
	}

	public boolean hasAttributeOptionsForCS(String cs) {
		if (_attributeOptionsByCS == null)
			return false;
		else
			return _attributeOptionsByCS.containsKey(cs);
	}

	public DurationCalculatorPlan findPlanByName(String planName) {
		if (_durationCalcOptions == null)
			return null;

		// A linear scan that returns the first plan whose name matches, in list order.
		for (DurationCalculatorPlan plan : _durationCalcOptions) {
			if (plan.getPlanName().equals(planName))
				return plan;
		}
		return null;
	}

	public DurationCalculatorPlan findPlanById(Integer planId) {
		if (_durationCalcOptions == null)
			return null;

		for (DurationCalculatorPlan plan : _durationCalcOptions) {
			// equals compares the Integer values, so boxed ids outside the small-integer cache
			// still match.
			if (plan.getPlanId().equals(planId))
				return plan;
		}
		return null;
	}

}
