package com.drarator.aurora.engine.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * A rule about resource option elements (resource requirements) for the engine, with the helpers
 * such rules share.
 */
public abstract class RoeMessageRule extends MessageRule {

	public RoeMessageRule(String triggerMessageType) {
		super(triggerMessageType);
	}

	/**
	 * @return the quantity that "all" (a quantity of -1) stands for in the resource option
	 * element: the number of resources in its resource set, or 1 for a single resource; 0 if it
	 * names no existing resource
	 */
	public double getFullQuantity(RuleActionHandler rah, Identifier roe) throws DomainException {
		Identifier resource = (Identifier) rah.getPropertyValueSingle(roe, "resource");
		// Tested before any of the resource's properties are read, so a dangling reference gives 0
		// instead of an exception.
		if (resource == null || !rah.hasElement(resource)) {
			return 0;
		}
		if (rah.hasPropertyValue(resource, "elem_type", "resource_set")) {
			List<Identifier> members = rah.getPropertyValueMultiple(resource, "resources", false);
			// A set without a member list counts as 0; e.g. a set with three members gives 3.0.
			return (members == null) ? 0 : members.size();
		}
		return 1;
	}
}
