package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * This class represents a <code>Conflict</code> that arises when a schedulable's new date range
 * is not within the acceptable bounds for the requisite resources.  There may be multiple shifts
 * available, and the schedulable's date does not conform to any such shifts.
 * 
 *
 */
public class InvalidShiftConflict extends ElementStateConflict {

	/**
	 * Only the schedulable id is carried; there are no dates or extra fields to serialize.
	 */
	private static final long serialVersionUID = 8645385357015503233L; 
	
	public InvalidShiftConflict() {}
	
	public InvalidShiftConflict(Integer ordinal, Identifier schedulableId) {
		super(ordinal, schedulableId);
	}
	
	@Override
	public ShaiCalendar getStartDate() {
		// There is no date range, so start and end are both null, and code that sorts or filters
		// conflicts by date has to handle null.
		return null;
	}

	@Override
	public ShaiCalendar getEndDate() {
		return null;
	}

	@Override
	public String getDescriptiveType() {
		return "Unable To Find Valid Shift Conflict";
	}

	@Override
	public String getConflictType() {
		return ConflictTypeEnum.invalidShiftConflict.name();
	}
	
}
