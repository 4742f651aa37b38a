/*
 * Extends the base constraint-creation rule so that each newly created constraint is passed to the
 * CMAD helper for a deletion-counter check. Constraint histories are created as
 * BoeingConstraintHistory objects.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.properties.ConstraintHistory;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingConstraintHistory;

/**
 * If you are editing cmad information on this activity, create counter-record for it.
 */
public class CreateConstraint extends
		com.drarator.aurora.model.rules.CreateConstraint {

	protected CmadConstraintDeletionManager _cmadHelper = 
		new CmadConstraintDeletionManager();
	@Override
	protected Identifier createAndEditConstraint(SchedulingRuleActionHandler srah, AuroraMessage msg) 
						throws DomainException {
		
		Identifier newConstraint = super.createAndEditConstraint(srah, msg);
		// This runs after the superclass has created and edited the constraint, so the helper
		// receives the new identifier. That identifier is then returned unchanged.
		_cmadHelper.checkForDeletionCounter(srah, newConstraint);
		return newConstraint;
	}

	@Override
	protected ConstraintHistory createConstraintHistory() {
		return new BoeingConstraintHistory();
	}

	
}
