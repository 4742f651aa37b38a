/*
 * Holds the scheduling property names that may not change on a frozen activity, with a lookup
 * against that list.
 */
package com.drarator.boeing.model.rules;

public class FreezeEnforcement {
	
	/**
	 * Exact, case-sensitive names; matching uses equals.
	 */
	public static final String[] SCHEDULING_PROPERTIES = {
		"calendar"
		, "supplemental temporal constraints", "schedule method", "risk", "shift end offset (minutes)"
		, "minimum work before shift end (minutes)", "roundable max", "interruptible", "compatible activities"
		, "exclusivity", "days duration", "early start date", "late end date", "flow based early start date"
		, "flow based late end date", "can break across days", "can break across shifts", "require consistent shift"
		, "preferred resources"
	};
	
	public boolean isFrozenProperty(String propName) {
		// Linear scan; a null or unlisted name returns false.
		for (String schedProp : SCHEDULING_PROPERTIES) {
			if (schedProp.equals(propName)) return true;
		}
		return false;
	}

}
