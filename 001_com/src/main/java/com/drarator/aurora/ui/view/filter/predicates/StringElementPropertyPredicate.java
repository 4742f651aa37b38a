package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.model.CoreElement;

/**
 * A general predicate that takes in an element type (S)
 * and compares the element's named property with the
 * target value, where the property values are strings.
 * A blank target value counts as no target
 */
public class StringElementPropertyPredicate<S extends CoreElement>  extends ElementPropertyPredicate<S, String> {
			
	private static final long serialVersionUID = 1L;
	
	public StringElementPropertyPredicate() {};
	
	/**
	 * Builds a predicate for the passed-in property name
	 * and target value
	 * 
	 * @param propName the name of the element property to compare
	 * @param targetValue the value to compare against
	 */
	public StringElementPropertyPredicate(String propName, String targetValue) {
		super(propName, targetValue);
	}
	
	@Override
	public boolean isNullTarget() {
		if (super.isNullTarget()) {
			return true;
		}
		
		// Whitespace-only targets such as "  " count as no target. The super check runs first so
		// that trim is never called on null.
		if ("".equals(_targetValue.trim())) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected ElementPropertyPredicate<S, String> createInstance() {
		return new StringElementPropertyPredicate<S>();
	}
	
}
