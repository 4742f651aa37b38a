package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents a conflict between a schedulable's recommended start time and its
 * nominal start time, or between a schedulable's recommended end time and its
 * nominal end time. This class records whether its conflict is due to an early
 * start or a late end
 * 
 *
 */

public class DateViolationConflict extends ElementStateConflict {

	/**
	 * The start and end here are the recommended times, not the nominal ones.
	 */
	private static final long serialVersionUID = 8637589350204483721L;

	/**
	 * recommended start time
	 */
	private ShaiCalendar _startDate;

	/**
	 * recommended end time
	 */
	private ShaiCalendar _endDate;

	/**
	 * Is this conflict an early start (or a late end) time
	 */
	private boolean _early;

	/**
	 * Needed by Externalizable; the fields stay unset until readExternal runs.
	 */
	public DateViolationConflict() {
	}

	public DateViolationConflict(Integer ordinal, Identifier schedId,
			ShaiCalendar startDate, ShaiCalendar endDate, boolean early) {
		super(ordinal, schedId);
		_startDate = startDate;
		_endDate = endDate;
		_early = early;
	}

	@Override
	public ShaiCalendar getStartDate() {
		return _startDate;
	}

	@Override
	public ShaiCalendar getEndDate() {
		return _endDate;
	}

	@Override
	public String getDescriptiveType() {
		return "Date Violation Conflict";
	}

	@Override
	public String getHighLevelDescription() {
		// For example, "Date Violation Conflict on early start date" when _early is true,
		// otherwise the "late end date" wording.
		return String.format("%s on %s", getDescriptiveType(), _early
				? "early start date"
				: "late end date");
	}

	@Override
	public String getConflictType() {
		return ConflictTypeEnum.dateConflicts.name();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_startDate);
		out.writeObject(_endDate);
		// The flag is written as a primitive after the two dates and must be read back as a
		// boolean in the same place.
		out.writeBoolean(_early);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		_startDate = (ShaiCalendar) in.readObject();
		_endDate = (ShaiCalendar) in.readObject();
		_early = in.readBoolean();
	}

}
