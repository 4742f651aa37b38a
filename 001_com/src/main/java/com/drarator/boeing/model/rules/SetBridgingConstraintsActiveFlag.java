package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.elements.Constraint;

/**
 * This rule is a model listener for messages saying all bridging constraints 
 * should be set to have a particular active flag value.
 */
public class SetBridgingConstraintsActiveFlag extends DeactivateConstraintsRule 
{
	public static final String SET_BRIDGE_CONSTRAINTS_ACTIVITY = 
	    "SetAllBridgeConstraintsActivityLevelMsg";
		
	public SetBridgingConstraintsActiveFlag() {
		super("bridge constraints active", SET_BRIDGE_CONSTRAINTS_ACTIVITY);
	}
        @Override
	protected boolean meetsConstraintCriteria(Constraint constraint) {
		// Only bridging constraints have their active flag switched by this rule.
		return constraint.isBridgingConstraint();
	}
}
