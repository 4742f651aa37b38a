/*
 * Tests whether any constraint listed in the candidate carries a type label, made by
 * ConstraintOfTypeInterpreter, equal to the target value.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * A simple relation filter that filters according to constraint type descriptions.
 */
public class ConstraintOfTypeRelation extends QueryRelation {

	private static final ConstraintOfTypeInterpreter INTERPRETTER = new ConstraintOfTypeInterpreter();
	
	public boolean allowsManualEntry() {
		return true;
	}
	
	@Override
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
		
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		
		// A null candidate never matches; otherwise the first constraint whose label equals
		// targetVal returns true.
		if(candidate != null) {
			
			@SuppressWarnings("unchecked")
			List<Identifier> constraintIds = (List<Identifier>)candidate;
			
			for(Identifier constraintId : constraintIds) {
				
				ConstraintWrapper constraint = dataModel.getConstraint(constraintId);
				
				String typeString = INTERPRETTER.getTypeString(constraint);
				
				// String.equals matches only a String target with the same text, including symbols
				// such as ≤.
				if(typeString.equals(targetVal)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
