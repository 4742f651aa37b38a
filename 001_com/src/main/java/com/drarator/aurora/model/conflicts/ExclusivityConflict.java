/*
 * An overlap conflict among a list of participants within one time window; everything is passed to
 * `OverlapConflict`, and this class adds only its label and the exclusivity conflict-type key.
 */
package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ExclusivityConflict extends OverlapConflict {

	private static final long serialVersionUID = -7866401560768153682L;

	/**
	 * Public no-argument constructor, required by `Externalizable` deserialization.
	 */
	public ExclusivityConflict() {
		
	}
	
	public ExclusivityConflict(Integer ordinal, List<Identifier> participants, ShaiCalendar startTime, ShaiCalendar endTime) {
		super(ordinal, participants, startTime, endTime);
	}

	@Override
	public String getDescriptiveType() {
		return "Exclusivity Conflict Type";
	}

	@Override
	public String getConflictType() {
		return ConflictTypeEnum.exclusivityConflict.name();
	}
}
