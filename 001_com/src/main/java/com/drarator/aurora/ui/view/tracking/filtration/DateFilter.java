package com.drarator.aurora.ui.view.tracking.filtration;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

/**
 * Passes the events that happened after (GREATER_THAN) or before (LESS_THAN) a date; the date
 * itself counts as inside. Events without a time stamp do not pass.
 */
public class DateFilter extends EventFilter {

	public static enum DateRel {
		GREATER_THAN, LESS_THAN
	}

	private final ShaiCalendar _date;
	private final DateRel _relation;

	public DateFilter(ShaiCalendar date, DateRel relation) {
		_date = date;
		_relation = relation;
	}

	@Override
	public boolean passesFilter(TrackableEvent event) {
		ShaiCalendar timestamp = event.getTimestamp();
		if (timestamp == null) {
			return false;
		}
		int comparison = timestamp.compareTo(_date);
		// Any relation other than GREATER_THAN is treated as LESS_THAN.
		return _relation == DateRel.GREATER_THAN ? comparison >= 0 : comparison <= 0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DateFilter)) {
			return false;
		}
		DateFilter other = (DateFilter)o;
		// Compared by instant only, so calendars for the same moment in different zones or
		// settings give equal filters. hashCode uses the same millis to stay consistent.
		return _relation == other._relation && _date.getTimeInMillis() == other._date.getTimeInMillis();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(_date.getTimeInMillis()) * 31 + _relation.hashCode();
	}
}
