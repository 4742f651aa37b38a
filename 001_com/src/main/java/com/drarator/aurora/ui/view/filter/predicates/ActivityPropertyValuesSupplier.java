package com.drarator.aurora.ui.view.filter.predicates;

/**
 * Supplies the values for particular property in a list of activities. For instance, if we supply "brand", then we'll get
 * all the brands that exist among the targeted activities
 * 
 *
 */
public class ActivityPropertyValuesSupplier extends ElementTypePropertyValueSupplier {

	public ActivityPropertyValuesSupplier(String propName) {
		// Fixes the element type to "activity" and varies only the property name.
		super( "activity", propName );
	}
}
