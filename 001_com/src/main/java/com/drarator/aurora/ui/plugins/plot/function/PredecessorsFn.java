/*
 * Lists only the standard-relation temporal constraints that isPredecessorConstraint matches
 * against the owning element.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.google.common.base.Objects;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class PredecessorsFn extends NeighborsFn {

	@Override
	protected boolean shouldIncludeConstraint(Identifier ownerId, ConstraintWrapper constraint) {
		return isPredecessorConstraint(ownerId, constraint);
	}

	/**
	 * The constraint needs type "temporalConstraintType" and a standard relation. The owner is
	 * compared with "second", or with "first" when the qualifier is "GEQ". E.g. first=A, second=B,
	 * relation FS, no qualifier: the constraint is included for B and not for A.
	 */
	public static boolean isPredecessorConstraint(Identifier ownerId, CoreElement constraint) {
		String constraintType = (String) constraint.getPropertyValue("type");
		if ("temporalConstraintType".equals(constraintType)) {
			String relation = (String) constraint.getPropertyValue("relation");
			if (STANDARD_RELATIONS.contains(relation)) {
				Identifier second = (Identifier) constraint.getPropertyValue("second");
				String qualifier = (String) constraint.getPropertyValue("qualifier");
				if ("GEQ".equals(qualifier)) {
					second = (Identifier) constraint.getPropertyValue("first");
				}
				return Objects.equal(ownerId, second);
			}
		}
		return false;
	}
	
}
