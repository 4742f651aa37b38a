package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.elements.Constraint;

/**
 * This rule is a model listener for messages saying all preference constraints should be
 * set to have a particular active flag value.
 */
public class SetPreferenceConstraintsActiveFlag extends DeactivateConstraintsRule 
{
	/**
	 * Constraints above the threshold count as hard; a null importance also counts as hard.
	 */
	public static final String SET_PREF_CONSTRAINTS_ACTIVE = "SetAllPreferenceConstraintsActivityLevelMsg";
	
	// if a constraint's importance is above this number, it is treated as hard
	public static final double PREFERENCE_THRESHOLD = .99;
		
	public SetPreferenceConstraintsActiveFlag() {
		super("preference constraints active", SET_PREF_CONSTRAINTS_ACTIVE);
	}
	
	public static boolean isHard(Double importance) {
		if (importance == null)
			return true;
		// The comparison is strict, so an importance of exactly 0.99 is still soft.
		if (importance.doubleValue() > PREFERENCE_THRESHOLD)
			return true;
		return false;
	}

        @Override
	protected boolean meetsConstraintCriteria(Constraint constraint) {
		// only soft constraints should be affected by this rule ("soft" = preference)
		// soft constraints do not include hard constraints with importance measures
		Double importance = constraint.getImportance();
 		// Only soft constraints, with importance at or below 0.99, have their active flag
 		// switched.
 		return !isHard(importance);
	}
}
