/*
 * Base for rules that switch a chosen subset of constraints on or off and then record the
 * requested state in a global property. Subclasses pass the global's name and the message name to
 * the constructor. They decide which constraints qualify through meetsConstraintCriteria.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.util.AttributeValue;

import java.util.ArrayList;
import java.util.List;

public abstract class DeactivateConstraintsRule extends
		SchedulingMessageRule
{

	public static final String ACTIVITY_STATUS_PARAM = "active";
	
	/**
	 * Name of the global that fire sets to the requested state at the end of every run.
	 */
	protected String _globalProp;
	
	public DeactivateConstraintsRule(String globalProp, String msgName)
	{
		super(msgName);
		_globalProp = globalProp;
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		// Despite the class name, true activates and false deactivates.
		boolean setTo = (Boolean) msg.getField(ACTIVITY_STATUS_PARAM);

		List<ModelElement> constraints = srah.getObjectModel()
				.getElementsOfType("constraint");

		for (ModelElement me : constraints) {
			Constraint constraint = (Constraint) me;

			// Constraints already in the requested state are skipped before the criteria check, so
			// subclasses are only asked about constraints that would change.
			if (constraint.isActive() == setTo) continue;

			if (!meetsConstraintCriteria(constraint)) continue;

			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(
					1);
			slotsChanged.add(new AttributeValue(ACTIVITY_STATUS_PARAM, setTo));

			AttributeValue[] attributes = {
					new AttributeValue("constraint",
							constraint.getId()),
					new AttributeValue("slotsChangedArray",
							slotsChanged) };

			srah.sendRuleMessage("EditConstraint", attributes);
		}

		AttributeValue[] fields = {
				new AttributeValue("prop", _globalProp),
				new AttributeValue("value", setTo) };

		// Runs even when no constraint was edited, so the global always holds the last requested
		// state.
		srah.sendRuleMessage("SetGlobalValue", fields);
	}

	protected abstract boolean meetsConstraintCriteria(Constraint constraint);
}
