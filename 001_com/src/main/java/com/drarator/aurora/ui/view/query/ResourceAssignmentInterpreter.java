/*
 * Replaces a resource-assignment property with one non-multiple "Resource" property that holds the
 * assignment's resource id.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

public class ResourceAssignmentInterpreter implements QueryValueInterpreter {
	@Override
	public ElementProperty[] interpretValue(ElementProperty property) {
		// The property's value must be a ResourceAssignment; any other type throws
		// ClassCastException.
		ResourceAssignment assignment = (ResourceAssignment)property.getValue();
		ElementProperty interprettedProperty = new ElementProperty("resource assignments", 
				"Resource", false, assignment.getResourceId());
		return new ElementProperty[]{ interprettedProperty };
	}

	@Override
	public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
		// Ignores the incoming type and always reports a single "Resource" value.
		return new TypeMultiplicity("Resource", false);
	}
}
