/*
 * Passes an element when its property value is one of a list of selected target values. The value
 * comes from an ActivityPropertyValuesSupplier when one is set. Otherwise it comes from the
 * element's own named property, turned into text when it is not a String.
 */
package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultipleTargetsPredicate<S extends GuiModelElementWrapper, V extends Serializable> extends ElementPropertyPredicate<S, ArrayList<V>>{

	private static final long serialVersionUID = 1L;
	
	ActivityPropertyValuesSupplier _activityValHelper;
	
	public MultipleTargetsPredicate() {};
	
	public MultipleTargetsPredicate(String propName) {
		this(propName, null);
	}
	
	public MultipleTargetsPredicate(String propName, ActivityPropertyValuesSupplier helper) {
		super(propName, null);
		_activityValHelper = helper;
	}
	
	public void setActivityValHelper(ActivityPropertyValuesSupplier helper) {
		_activityValHelper = helper;
	}
	
	@Override
	public boolean isNullTarget() {
		// The target list must be set before this is called. An empty selection counts as no
		// target.
		List<V> selectedTargetValues = getTargetValue();
		return selectedTargetValues.isEmpty();
	}

	@Override
	public boolean test(S el) {

		List<V> selectedTargetValues = getTargetValue();
		
		V compValue = getPropValue(el);

		// List.contains compares with equals, so a null property value passes only when null is
		// among the selected values.
		return selectedTargetValues.contains(compValue);
	}

	@SuppressWarnings("unchecked")
	public V getPropValue(S el) {
		// A supplied helper overrides the plain property lookup; it yields strings.
		if (_activityValHelper != null) {
			return (V) _activityValHelper.getPropValue(el);
		}
		
		Object value = el.getPropertyValue(_propName);
		if (value instanceof String) {
			return (V) value;
		} else if (value == null) {
			return null;
		} else {
			// Non-string values are matched by their toString text. For example, an Integer 5
			// compares as "5".
			System.out.println("WARNING: received unexpected property type for " + _propName + ": " + value);
			return (V) value.toString();
		}
	}
	
	@Override
	protected ElementPropertyPredicate<S, ArrayList<V>> createInstance() {
		return new MultipleTargetsPredicate<S, V>();
	}
	
}
