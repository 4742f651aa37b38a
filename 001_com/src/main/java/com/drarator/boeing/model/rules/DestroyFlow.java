/*
 * Destroys flows through the base rule; the fire override only delegates. Back-link handling
 * additionally calls removeBackLink for each schedulable's "display calendar" property, with
 * "activities" as its last argument.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class DestroyFlow extends com.drarator.aurora.model.rules.DestroyFlow {

	public DestroyFlow() {
		super();
	}


	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
							throws DomainException {
		super.fire(srah, msg);

	}

	@Override
	protected void manageBacklinks(SchedulingRuleActionHandler srah,
			Identifier schedulable) throws DomainException
	{
		super.manageBacklinks(srah, schedulable);

		removeBackLink(srah, schedulable, "display calendar",
				"activities");
	}
}
