/*
 * A half-open span of time between two Calendars, excluding the end. It offers overlap and
 * containment tests against Calendars, Dates and DateRange, value equality, and ordering by start
 * then end, with nulls sorting first.
 */
package com.drarator.aurora.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Ordering;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarRange implements Comparable<CalendarRange> {
	private static final Ordering<Comparable<?>> NULLS_FIRST_ORDERING=Ordering.natural().nullsFirst();
	private final Calendar _start;
	private final Calendar _end;	// one past end
	
	public CalendarRange(Calendar start, Calendar end) {
		_start=start;
		_end=end;
	}

	public Calendar getStart() {
		return _start;
	}

	public Calendar getEnd() {
		return _end;
	}
	
	/**
	 * Both comparisons are strict, so ranges that only touch do not overlap: [1,3) and [3,5) give
	 * false.
	 */
	public boolean overlaps(CalendarRange other) {
		if (getStart().before(other.getEnd()) &&
			getEnd().after(other.getStart())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The same test, run on the Date values of this range's Calendars.
	 */
	public boolean overlaps(DateRange other) {
		if (getStart().getTime().before(other.getEnd()) &&
			getEnd().getTime().after(other.getStart())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The start is included and the end excluded: d equal to the start is contained, d equal to
	 * the end is not.
	 */
	public boolean contains(Date d) {
		if (_start.getTime().compareTo(d)<=0 && d.compareTo(_end.getTime())<0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean contains(Calendar c) {
		if (_start.compareTo(c)<=0 && c.compareTo(_end)<0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean equals(Object o) {
		if (o instanceof CalendarRange) {
			CalendarRange other=(CalendarRange)o;
			// Objects.equal treats two null bounds as equal, so ranges with null starts can still
			// be equal.
			if (Objects.equal(_start,other._start) && Objects.equal(_end,other._end)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	public int hashCode() {
		return Objects.hashCode(_start,_end);
	}
	public String toString() {
		// SimpleDateFormat formats in the default time zone, not in the Calendar's own zone.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return MoreObjects.toStringHelper(getClass())
				.add("start",_start==null?"null":sdf.format(_start.getTime()))
				.add("end",_end==null?"null":sdf.format(_end.getTime()))
				.toString();
	}

	public int compareTo(CalendarRange o) {
		// A null start sorts before any non-null start, and the end only breaks ties.
		int cmp=NULLS_FIRST_ORDERING.compare(_start,o._start);
		return cmp!=0?cmp:(NULLS_FIRST_ORDERING.compare(_end,o._end));
	}
	
}
