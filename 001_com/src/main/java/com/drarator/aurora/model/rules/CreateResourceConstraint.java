/*
 * Creates a same-resource constraint between the elements "first" and "second", with the extra
 * identifiers "roe1" and "roe2", an importance and a note, all taken from the message. Each of the
 * four identifiers gets the constraint added to a list: "constraints" on first and second,
 * "constrained_by" on roe1 and roe2. Then the constraint is returned to the caller and the pending
 * change event is closed.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

/**
 * This class  is responsible for creating ResourceConstraint model elements.
 */
public class CreateResourceConstraint extends SchedulingMessageRule {

	/***************************************************************************
	 * Ctor for class CreateResourceConstraint
	 */
	public CreateResourceConstraint() {
		// The constraint is built only through whatever sends this rule the message, not through a
		// GUI trigger name.
		super("Not Triggered");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
		throws
			DomainException {
		Identifier first = (Identifier) msg.getField("first");
		Identifier second = (Identifier) msg.getField("second");
		Identifier roe1 = (Identifier) msg.getField("roe1");
		Identifier roe2 = (Identifier) msg.getField("roe2");
		Double importance = (Double) msg.getField("importance");
		String note = (String) msg.getField("note");
		Identifier constraint = srah.createSameResourceConstraint();
		srah.setProperty(constraint, "isVisible", Boolean.valueOf(true));
		srah.setProperty(constraint, "first", first);
		srah.setProperty(constraint, "second", second);
		srah.setProperty(constraint, "note", note);
		srah.setProperty(constraint, "importance", importance);
		srah.setProperty(constraint, "roe1", roe1);
		srah.setProperty(constraint, "roe2", roe2);
		// All four identifiers go to addToList without a null check, so the message needs every
		// one of them.
		srah.addToList(first, "constraints", constraint);
		srah.addToList(second, "constraints", constraint);
		srah.addToList(roe1, "constrained_by", constraint);
		srah.addToList(roe2, "constrained_by", constraint);
		srah.returnValue(msg,constraint);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}

}
