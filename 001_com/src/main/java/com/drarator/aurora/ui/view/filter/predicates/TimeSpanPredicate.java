package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.function.Predicate;

/**
 * Returns true if the element's date property exists and falls
 * within the range designated by the boundary points
 */
public class TimeSpanPredicate<S extends CoreElement> implements Predicate<S> {

	/**
	 * Bounds are stored as millis at construction, so later changes to the calendars passed in
	 * have no effect.
	 */
	private long _startLimit;
	private long _endLimit;
	private String _elDateProp;
	
	public TimeSpanPredicate(ShaiCalendar startLimit, ShaiCalendar endLimit, String elDateProp) {
		_startLimit = startLimit.getTimeInMillis();
		_endLimit = endLimit.getTimeInMillis();
		_elDateProp = elDateProp;
	}

	@Override
	public boolean test(S el) {
		//if the date of the task falls within the bounds of the time span, then we want it displayed
		ShaiCalendar startDate = (ShaiCalendar)el.getPropertyValue(_elDateProp);
		
		if (startDate == null) {
			return false; //if we don't have a date, then we can't include the item because it could theoretically
			//be outside of the timespan's dates
		}
		
		long start = startDate.getTimeInMillis();
		
		// The interval is half-open: a date equal to the start limit passes, and a date equal to
		// the end limit does not.
		if (start >= _startLimit && start < _endLimit) {
			return true;
		}
		
		return false;
	}

}
