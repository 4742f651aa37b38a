/*
 * A constraint conflict for capacity changes: all constructor arguments go unchanged to
 * `ConstraintConflict`, and this class only supplies a display label and the conflict-type key
 * from `ConflictTypeEnum`.
 */
package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

public class CapacityChangeConflict extends ConstraintConflict {

	private static final long serialVersionUID = 6081025174011033409L;

	/**
	 * Public no-argument constructor, as `Externalizable` requires for reading the object back in.
	 */
	public CapacityChangeConflict() {
		
	}
	
	public CapacityChangeConflict(Integer ordinal, Identifier constraintId, Identifier firstId, Identifier secondId, ShaiCalendar firstStart,
			ShaiCalendar firstEnd, ShaiCalendar secondStart, ShaiCalendar secondEnd) {
		super(ordinal, constraintId, firstId, secondId, firstStart, firstEnd, secondStart, secondEnd);
	}

	@Override
	public String getDescriptiveType() {
		return "Capacity Change Conflict";
	}

	@Override
	public String getConflictType() {
		return ConflictTypeEnum.capacityChangeConflict.name();
	}

}
