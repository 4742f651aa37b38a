/*
 * Creates a capacity-change constraint between the elements in the message's "first" and "second"
 * fields, copies relation, quantity, note and importance straight from the message, and adds the
 * new constraint to both elements' "constraints" lists before returning its identifier.
 * CreateConstraint maps capacityChangeConstraintType to a "CreateCapacityConstraint" rule message.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

public class CreateCapacityConstraint extends SchedulingMessageRule {

	public CreateCapacityConstraint() {
		super("Not Triggered");
	}

	@Override
	public void fire(SchedulingRuleActionHandler rah, AuroraMessage msg) throws DomainException {

		Identifier first = (Identifier) msg.getField("first");
		Identifier second = (Identifier) msg.getField("second");

		Identifier constraint = rah.createCapacityChangeConstraint();

		rah.setProperty(constraint, "isVisible", Boolean.valueOf(true));
		rah.setProperty(constraint, "first", first);
		rah.setProperty(constraint, "second", second);
		rah.setProperty(constraint, "relation", msg.getField("relation"));
		rah.setProperty(constraint, "quantity", msg.getField("quantity"));
		// "is delta" defaults to true when the message omits it.
		Boolean isDelta = msg.getBooleanField("is delta",true);
		rah.setProperty(constraint, "is delta", isDelta);
		rah.setProperty(constraint, "note", msg.getField("note"));
		rah.setProperty(constraint, "importance", msg.getField("importance"));

		rah.addToList(first, "constraints", constraint);
		rah.addToList(second, "constraints", constraint);

		rah.returnValue(msg, constraint);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}

}
