/*
 * Resolves a requirement-id property through the global GUI data model. It replaces the property
 * with one non-multiple "ResourceRequirement" property that holds the resource or resource set the
 * requirement names.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

public class ResourceRequirementInterpreter implements QueryValueInterpreter {
	@Override
	public ElementProperty[] interpretValue(ElementProperty property) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		// The property's value must be an Identifier.
		Identifier requirementId = (Identifier)property.getValue();
		
		// The requirement is looked up through GuiFacade on every call.
		ResourceOptionElementWrapper requirement =  dataModel.getResourceOptionElement(requirementId);
		ElementProperty interprettedProperty = new ElementProperty("resource requirement", 
				"ResourceRequirement", false, requirement.getResourceOrSet());
		return new ElementProperty[]{ interprettedProperty };
	}

	@Override
	public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
		// Ignores the incoming type and returns the type given to the property built above.
		return new TypeMultiplicity("ResourceRequirement", false);
	}
}
