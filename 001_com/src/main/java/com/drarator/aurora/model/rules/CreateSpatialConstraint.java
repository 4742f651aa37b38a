/*
 * Creates a spatial constraint between the two elements named in the message's first and second
 * fields, and adds it to both elements' constraints lists. Note, importance and constraint value
 * are copied from the message as they are. A distance is stored only for the distance kind. The
 * new constraint is returned to the sender before the pending change event is closed.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

public class CreateSpatialConstraint extends SchedulingMessageRule {

	/** Creates and establishes new spatial constraint between two scheduling elements */
	public CreateSpatialConstraint() {
		super("Not Triggered");
	}

	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		Identifier first = (Identifier)msg.getField("first");
		Identifier second = (Identifier)msg.getField("second");
		
		Identifier constraint = srah.createSpatialConstraint();
		srah.setProperty(constraint, "isVisible", Boolean.valueOf(true));
		srah.setProperty(constraint, "first", first);
		srah.setProperty(constraint, "second", second);
		// Copied without checks, so a field missing from the message is stored as whatever
		// getField returns for it.
		srah.setProperty(constraint, "note", msg.getField("note"));
		srah.setProperty(constraint, "importance", msg.getField("importance"));
		srah.setProperty(constraint, "spatialConstraintValue"
				, msg.getField("spatialConstraintValue"));
		// distanceValue is stored only when spatialConstraintValue equals "distance". For any
		// other kind it stays unset.
		if(isFieldValue(msg, "spatialConstraintValue", "distance")) {
			srah.setProperty(constraint, "distanceValue"
					, msg.getField("distanceValue"));
		}

		// Both endpoints list the same constraint object, so it can be reached from either
		// element.
		srah.addToList(first, "constraints", constraint);
		srah.addToList(second, "constraints", constraint);
		srah.returnValue(msg, constraint);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}
}
