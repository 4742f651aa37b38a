/*
 * Decides whether a constraint links its owner to a successor. A temporal constraint counts only
 * when its relation is in STANDARD_RELATIONS and the owner is its anchor element. The static test
 * works on any core element.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.google.common.base.Objects;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class SuccessorsFn extends NeighborsFn {
	
	@Override
	protected boolean shouldIncludeConstraint(Identifier ownerId, ConstraintWrapper constraint) {
		return isSuccessorConstraint(ownerId, constraint);
	}
	
    public static boolean isSuccessorConstraint(Identifier ownerId, CoreElement constraint) {
    	String constraintType = (String)constraint.getPropertyValue("type");

    	if("temporalConstraintType".equals(constraintType)){
    		String relation = (String) constraint.getPropertyValue("relation");
    		if(!STANDARD_RELATIONS.contains(relation))
    			return false;
    		
    		//we have a temporal succession-type relation
    		Identifier first = (Identifier) constraint.getPropertyValue("first");
    		String qualifier = (String) constraint.getPropertyValue("qualifier");
    		// With qualifier "GEQ" the anchor becomes the "second" element instead of "first"; any
    		// other or null qualifier keeps "first".
    		if("GEQ".equals(qualifier))
    			first = (Identifier) constraint.getPropertyValue("second"); // we have built-in offset, so use this as the anchor
    		
    		// Guava's Objects.equal treats two nulls as equal, so a null owner matches a null
    		// anchor.
    		return Objects.equal(ownerId, first);
    	}    
    	
        // Constraints of any other type, or with no type, are never successors.
        return false;
    }

}
