/*
 * Lists every non-temporal constraint of an element plus the temporal ones whose relation is
 * outside STANDARD_RELATIONS, so temporal constraints with a standard relation are left out.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class OtherNeighborsFn extends NeighborsFn {
	
	@Override
	protected boolean shouldIncludeConstraint(Identifier ownerId, ConstraintWrapper constraint) {
		if (constraint instanceof TemporalConstraintWrapper) {
			TemporalConstraintWrapper tc = (TemporalConstraintWrapper) constraint;
			return !STANDARD_RELATIONS.contains(tc.getRelation());
		} else {
			return true;
		}
	}

}
