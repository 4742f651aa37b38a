package com.drarator.aurora.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Date;

/**
 * A half-open range of dates: start is included and end is excluded. The dates are not copied,
 * so they must not be changed while the range is in use.
 */
public class DateRange {
	private final Date _start;
	private final Date _end;	// one past end

	public DateRange(Date start, Date end) {
		_start = start;
		_end = end;
	}

	public Date getStart() {
		return _start;
	}

	public Date getEnd() {
		return _end;
	}

	/**
	 * Ranges that only touch, where one ends exactly when the other starts, do not overlap.
	 * Both ranges must have both dates.
	 */
	public boolean overlaps(DateRange other) {
		// The comparisons are strict, so ranges that only touch do not overlap: [1, 3) and [3, 5)
		// share no instant.
		return _start.before(other._end) && _end.after(other._start);
	}

	/**
	 * Like {@link #overlaps(DateRange)}, but a missing (null) start stands for the beginning of
	 * time and a missing end for its end, in either range.
	 */
	public boolean overlapsNullDatesAllowed(DateRange other) {
		// A null on either side makes that half of the test pass, so two ranges whose dates are
		// all null overlap.
		boolean startsBeforeOtherEnds = _start == null || other._end == null || _start.before(other._end);
		boolean endsAfterOtherStarts = _end == null || other._start == null || _end.after(other._start);
		return startsBeforeOtherEnds && endsAfterOtherStarts;
	}

	public boolean contains(Date d) {
		// The start is included and the end excluded: a date equal to the end is not contained.
		// The range's dates and d must not be null.
		return _start.compareTo(d) <= 0 && d.compareTo(_end) < 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DateRange) {
			DateRange other = (DateRange) o;
			// Objects.equal also compares null dates, so open ranges can be equal.
			return Objects.equal(_start, other._start) && Objects.equal(_end, other._end);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_start, _end);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass()).add("start", _start).add("end", _end).toString();
	}
}
