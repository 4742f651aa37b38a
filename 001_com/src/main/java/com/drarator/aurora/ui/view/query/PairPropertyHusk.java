/*
 * Holds a property name, its TypeMultiplicity and a Pair value, and rebuilds an ElementProperty
 * from them on demand.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;

/**
 * Property husk for pair-type objects. Mainly a convenience class that simplifies
 * some of the accessing of the pair data. 
 */
public class PairPropertyHusk extends PropertyHusk {
	
	private static final long serialVersionUID = 1596013479701256423L;
	
	private TypeMultiplicity _propertyType; 
	private String _propertyName; 
	private Pair<?,?> _pair; 
	
	/**
	 * Leaves all fields null; getProperty and toString need them set first.
	 */
	public PairPropertyHusk() {
		
	}
	
	public PairPropertyHusk(String propertyName, TypeMultiplicity propertyType, 
				Pair<?,?> pair) {
		_propertyName = propertyName; 
		_propertyType = propertyType; 
		_pair = pair;
	}
	

	private Pair<?, ?> getPair() {
		return _pair;
	}

	public PropertyHusk copy() {
		// The new husk shares the same Pair object rather than a copy of it.
		return new PairPropertyHusk(_propertyName, _propertyType, _pair); 
	}
	
	public ElementProperty getProperty() {
		// Type and multiplicity come from the stored TypeMultiplicity, mirroring what setProperty
		// reads back from a property.
		return new ElementProperty(_propertyName, _propertyType.getType(),
				_propertyType.isMultiple(), _pair);
	}
	
	private void setProperty(ElementProperty property) {
		_propertyName = property.getName(); 
		_propertyType = new TypeMultiplicity(property.getType(), property.isAggregate()); 
		_pair = (Pair<?,?>)property.getValue();
	}
	
	public Object getValue() {
		return getPair(); 
	}
	
	public String toString() {
		// Renders as first.second; a pair (x, y) shows as "x.y".
		return _pair.getFirst() + "." + _pair.getSecond(); 
	}
	
	public void finalizeLoad(FiltrationContext context) {
	}


}
