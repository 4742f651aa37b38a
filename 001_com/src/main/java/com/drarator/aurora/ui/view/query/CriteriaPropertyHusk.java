/*
 * Wraps a criteria coordinator as a named, typed property value, so nested criteria can sit where
 * a property husk is expected. The coordinator is held by reference. copy gives the new husk a
 * coordinator built by the CriteriaCoordinator copy constructor, and finalizeLoad passes its
 * context straight on to the coordinator.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

public class CriteriaPropertyHusk extends PropertyHusk {

	private static final long serialVersionUID = 8875151771906333651L;
	
	private CriteriaCoordinator _criteria;
	private TypeMultiplicity _propertyType;
	private String _propertyName;
	
	/**
	 * All fields stay null here, and only setProperty fills them, so the other methods need that
	 * call first.
	 */
	private CriteriaPropertyHusk() {
		super();
	}
	
	public CriteriaPropertyHusk(String propertyName, TypeMultiplicity propertyType, CriteriaCoordinator criteria) {
		_propertyName = propertyName;
		_propertyType = propertyType;
		_criteria = criteria;
	}
	
	@Override
	public PropertyHusk copy() {
		return new CriteriaPropertyHusk(_propertyName, _propertyType, new CriteriaCoordinator(_criteria));
	}

	@Override
	public ElementProperty getProperty() {
		// Builds a fresh ElementProperty on each call from the stored name, type and multiplicity,
		// using the held coordinator itself as the value.
		return new ElementProperty(_propertyName, _propertyType.getType(), _propertyType.isMultiple(), _criteria);
	}

	private void setProperty(ElementProperty property) {
		_propertyName = property.getName();
		_propertyType = new TypeMultiplicity(property.getType(), property.isAggregate());
		// The cast throws ClassCastException when the property's value is not a
		// CriteriaCoordinator.
		_criteria = (CriteriaCoordinator)property.getValue();
	}

	@Override
	public CriteriaCoordinator getValue() {		
		return _criteria;
	}

	@Override
	public String toString() {
		return _criteria.toString();
	}

	@Override
	public void finalizeLoad(FiltrationContext context) {
		_criteria.finalizeLoad(context);
	}

}
