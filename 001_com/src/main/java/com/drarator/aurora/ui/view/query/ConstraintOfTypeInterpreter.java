/*
 * Turns a property holding a constraint identifier into one String property named "constraint
 * type", whose value is a readable label for that constraint looked up in the shared GUI data
 * model.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

public class ConstraintOfTypeInterpreter implements QueryValueInterpreter {

	@Override
	public ElementProperty[] interpretValue(ElementProperty property) {
		
		Identifier constraintId = (Identifier) property.getValue();
		
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		
		ConstraintWrapper constraint = dataModel.getConstraint(constraintId);
		
		String stringRep = getTypeString(constraint);
		
		ElementProperty interprettedProperty = new ElementProperty("constraint type", "String", false, stringRep);
		
		return new ElementProperty[] {interprettedProperty};
	}
	
	public String getTypeString(ConstraintWrapper constraint) {
		
		// Non-temporal constraints are labelled by their raw type string, so only
		// temporalConstraintType reaches the cast below, which needs a TemporalConstraintWrapper.
		if(! "temporalConstraintType".equals(constraint.getConstraintType())) {
			
			return constraint.getConstraintType();
		}
		
		//replace characters in the constraint description to represent the semantic meaning better:
		TemporalConstraintWrapper temporal = (TemporalConstraintWrapper)constraint;
		String relation = temporal.getRelation();
		String qualifier = temporal.getQualifier();
		
		// CC and XC map to fixed words and ignore the qualifier.
		if("CC".equals(relation)) {
			
			return "concurrent";
		}
		else if("XC".equals(relation)) {
			
			return "non-concurrent";
		}
		
		char qualifierChar = '=';
		if("LEQ".equals(qualifier)) {
			qualifierChar = '\u2264';
		}
		else if("GEQ".equals(qualifier)) {
			qualifierChar = '\u2265';
		}
		// Puts the qualifier symbol after the relation's first character, e.g. relation "AB" with
		// "GEQ" gives "A≥B"; any other qualifier gives '='. An empty relation makes substring
		// throw.
		return String.format("%s%c%s", relation.substring(0, 1), qualifierChar, relation.substring(1));
	}

	@Override
	public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
		
		// Always a single String, matching interpretValue, whatever the input type.
		return new TypeMultiplicity("String", false);
	}
}
