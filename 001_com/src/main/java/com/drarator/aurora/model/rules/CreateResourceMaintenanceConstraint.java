/*
 * Handles CreateResourceMaintenanceConstraint by creating a visible resource maintenance
 * constraint. It copies first, second, roe1, roe2, note and importance from the message and adds
 * the constraint to the "constraints" lists of first and second. The new constraint is then
 * returned and the pending change event is closed.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.properties.ResourceMaintenanceConstraintProperties;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

public class CreateResourceMaintenanceConstraint extends SchedulingMessageRule
implements ResourceMaintenanceConstraintProperties {

	public CreateResourceMaintenanceConstraint() {
		super("CreateResourceMaintenanceConstraint");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
		throws
			DomainException {
		Identifier first = (Identifier) msg.getField("first");
		Identifier second = (Identifier) msg.getField("second");
		Identifier constraint = srah.createResourceMaintenanceConstraint();
		srah.setProperty(constraint,"isVisible", Boolean.valueOf(true));
		srah.setProperty(constraint, "first", first);
		srah.setProperty(constraint, "second", second);
		// Unlike the same-resource constraint, roe1 and roe2 are stored without casts and get no
		// "constrained_by" back link.
		srah.setProperty(constraint, "roe1", msg.getField("roe1"));
		srah.setProperty(constraint, "roe2", msg.getField("roe2"));
		srah.setProperty(constraint, "note", msg.getField("note"));
		srah.setProperty(constraint, "importance", msg.getField("importance"));
		srah.addToList(first, "constraints", constraint);
		srah.addToList(second, "constraints", constraint);
		srah.returnValue(msg,constraint);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}

}
