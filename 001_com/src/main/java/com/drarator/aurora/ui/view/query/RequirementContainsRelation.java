/*
 * Checks whether a requirement candidate, or any element of a collection of them, refers to the
 * target resource identifier. Collections are walked element by element, recursing until one
 * element matches. A ResourceAssignment supplies its resource id directly; any other non-null
 * value is resolved as a requirement Identifier through the global GUI data model.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;

public class RequirementContainsRelation extends ComplexQueryRelation {

	@SuppressWarnings("unchecked")
	@Override
	public boolean meetsRelation(Identifier subject, String propertyName,
			Object targetVal, Object candidate) {
		
		// Both null counts as a match. When only one side is null the method ends in false, either
		// here in a later branch or through the equals check.
		if (candidate == null && targetVal == null)
			return true;
		
		if (candidate instanceof Collection<?>) {
			Collection<?> requirements = (Collection<?>)candidate;
			for (Object subCandidate : requirements) {
				if (meetsRelation(subject, propertyName, targetVal, subCandidate))
					return true;
			}
			return false;
		} else if (candidate != null) {
			Identifier resourceId = null;
			
			if (candidate instanceof ResourceAssignment) {
				resourceId = ((ResourceAssignment)candidate).getResourceId();
			} else {
				// Any candidate that is not an assignment is cast to Identifier, so other types
				// throw ClassCastException.
				resourceId = getRequiredResource((Identifier)candidate);
			}
			
			// Equality is checked from the resolved id, so a null resource id never matches.
			if (resourceId != null && resourceId.equals(targetVal)) {
				return true;
			}
			return false;
			
		} else {
			return false;
		}
	}

	/**
	 * Fetches the data model from GuiFacade on each call. The result may name a resource or a
	 * resource set.
	 */
	private Identifier getRequiredResource(Identifier requirementId) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		ResourceOptionElementWrapper requirement = dataModel.getResourceOptionElement(requirementId);
		return requirement.getResourceOrSet();
	}

}
