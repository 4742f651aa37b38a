package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.util.AttributeValue;

import java.util.Collection;

/**
 * This interface allows a class to define a bunch of individual properties so that it can be represented in a tabular fashion (with PropertySlots).
 */
public interface EmbeddedObject 
{		
	/**
	 * Asks the EmbeddedObject to return a collection of ElementProperty instances representing the visible properties of the object.  These
	 * should include all user-editable and non-user-editable properties, but not any non-visible properties.
	 * @return a collection of ElementProperty instances representing the properties of the object
	 */
	public Collection<ElementProperty> getProperties();
	
	/**
	 * Applies a changed attribute value to the object.
	 */
	public void updateProperty(AttributeValue av);
}
