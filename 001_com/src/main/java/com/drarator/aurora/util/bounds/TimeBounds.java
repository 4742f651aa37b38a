/*
 * An hour-of-day range held as Doubles, where 13.5 means 13:30 and a null end leaves that side
 * open. Each ShaiCalendar argument is reduced to fractional hours by getHours, so only its time of
 * day is compared. getAdjustedTimeBounds moves small hours into the afternoon and snaps some end
 * times, and toString formats the ends through TimeTextField.
 */
package com.drarator.aurora.util.bounds;

import com.drarator.aurora.ui.view.helpers.TimeTextField;
import com.drarator.aurora.util.ShaiCalendar;

public class TimeBounds extends Bounds<Double> {

	private static final long serialVersionUID = 4811697003364354402L;

	public TimeBounds() {
		super();
	}

	public TimeBounds(TimeBounds origin){
		this(origin.getStart(), origin.getEnd());
	}
	
	public TimeBounds(Double start, Double end) {
		super(start, end);
	}

	public TimeBounds getAdjustedTimeBounds(double hourDuration) {
		Double startBound = this.getStart();
		Double endBound = this.getEnd();

		boolean createCopy = false;

		// A start from 1 to 6 moves to the afternoon (3.0 to 15.0), except exactly 6 when
		// hourDuration is over 6.
		if (startBound != null && startBound >= 1.0 && startBound <= 6.0
				&& !(startBound == 6.0 && hourDuration > 6.0)) {
			startBound += 12.0;
			createCopy = true;
		}
		if (endBound != null) {
			// Ends near :50 (strictly between 45 and 55 minutes) round up to the hour, and ends
			// near :20 snap to :30. Example: 2.8333 is 50 minutes, so it becomes 3.0 and then
			// 15.0.
			double minutes = (endBound - endBound.intValue()) * 60;
			if (Math.abs(minutes - 50) < 5) {
				endBound = Math.ceil(endBound);
				createCopy = true;
			}
			if (Math.abs(minutes - 20) < 5) {
				endBound = Math.floor(endBound) + 0.5;
				createCopy = true;
			}
			if (endBound >= 1.0 && endBound <= 6.0) {
				endBound += 12.0;
				createCopy = true;
			}
		}

		// When start still exceeds end, a diagnostic line is printed and the values are kept.
		if (startBound != null && endBound != null
				&& startBound > endBound) {
			System.out.println("Time bound issue " + this + " -> "
					+ new TimeBounds(startBound, endBound).toString());
		}

		// Returns the same instance when nothing changed.
		return createCopy ? new TimeBounds(startBound, endBound) : this;
	}

	@Override
	public Object clone() {
		return new TimeBounds(this.getStart(), this.getEnd());
	}

	/**
	 * Returns the size, in hours, represented by this TimeBounds
	 */
	public Double getCoveredHours() {
		if (getStart() == null)
			return null;
		if (getEnd() == null)
			return null;

		// 9.0 to 17.5 gives 8.5; a reversed or empty range gives 0.0.
		return (getStart() < getEnd()) ? (0.0 + getEnd() - getStart()) : 0.0;
	}

	/**
	 * Based on the input date "basis": If "start" is "true", returns a date
	 * that has the same year/month/day but time corresponds to this TimeBounds'
	 * start time without regard to this bound's end. If "start" is "false",
	 * returns a date that has the same year/month/day but time corresponds to
	 * this TimeBounds' end time without regard to this bound's start date.
	 */
	public ShaiCalendar getDateWithTimeSet(ShaiCalendar basis, boolean start) {

		Double startTime = start ? getStart() : getEnd();

		return getDateWithTimeSet(basis, startTime);
	}

	/**
	 * Returns a date that has the same year/month/day but time corresponds to
	 * the input time
	 */
	public static ShaiCalendar getDateWithTimeSet(ShaiCalendar basis, Double time) {

		if (time == null) {
			return basis;
		}
		if (basis == null) {
			return basis;
		}

		int hours = (int) (time.doubleValue());
		// Hours are truncated and minutes rounded, so 13.75 gives 13:45.
		int minutes = (int) Math.round((time - hours) * 60.0);

		return new ShaiCalendar(basis.get(ShaiCalendar.YEAR),
				basis.get(ShaiCalendar.MONTH), basis.get(ShaiCalendar.DATE),
				hours, minutes);
	}

	public boolean inBounds(ShaiCalendar startDate, ShaiCalendar endDate) {
		Double thisStart = this.getFirst();
		Double thisEnd = this.getSecond();

		// True when the given span lies inside this range; an open side accepts any value.
		if (thisStart == null && thisEnd == null) {
			return true;
		}

		double startHour = getHours(startDate);
		double endHour = getHours(endDate);

		if (thisStart == null) {
			if (endHour <= thisEnd) {
				return true;
			} else {
				return false;
			}
		}

		if (thisEnd == null) {
			if (startHour >= thisStart) {
				return true;
			} else {
				return false;
			}
		}

		boolean covered = (startHour >= (thisStart) && endHour <= (thisEnd)) ? true
				: false;

		return covered;

	}
	
	public boolean hasOverlap(TimeBounds other) {

		if (this.getStart()== null || this.getEnd() == null ||other.getStart()== null || other.getEnd() == null){
			return false;
		}
		
		double maxStart = this.getStart() > other.getStart()?this.getStart():other.getStart();
		double minEnd = this.getEnd() < other.getEnd()?this.getEnd():other.getEnd();
		
		// Strict comparison, so 9–12 and 12–15 do not overlap.
		if (maxStart < minEnd){
			return true;
		}else{
			return false;
		}

	}
	
	public boolean coveredBy(ShaiCalendar startDate, ShaiCalendar endDate) {
		Double thisStart = this.getFirst();
		Double thisEnd = this.getSecond();

		if (thisStart == null && thisEnd == null) {
			return true;
		}

		double startHour = getHours(startDate);
		double endHour = getHours(endDate);

		if (thisStart == null) {
			if (endHour >= (thisEnd)) {
				return true;
			} else {
				return false;
			}
		}

		// With only a start set, the span must begin at or before that start and must not end
		// before it.
		if (thisEnd == null) {
			if (endHour < thisStart) {
				return false;
			} else if (startHour <= (thisStart)) {
				return true;
			} else {
				return false;
			}
		}

		boolean covered = (startHour <= (thisStart) && endHour >= (thisEnd)) ? true
				: false;

		return covered;

	}

	public double getOverlappingHours(ShaiCalendar startDate, ShaiCalendar endDate) {
		Double thisStart = this.getFirst();
		Double thisEnd = this.getSecond();

		if (thisStart == null && thisEnd == null) {
			return -1;
		}

		double startHour = getHours(startDate);
		double endHour = getHours(endDate);

		double maxStart = Math.max(thisStart, startHour);
		double minEnd = Math.min(thisEnd, endHour);

		// This is negative when the spans are apart: 9–12 against 13:00–14:00 gives -1.
		return minEnd - maxStart;

	}

	public static double getHours(ShaiCalendar date) {
		// 14:30 gives 14.5; seconds are ignored.
		return date.get(ShaiCalendar.HOUR_OF_DAY)
				+ (date.get(ShaiCalendar.MINUTE) / (60.0));
	}

	@Override
	public String toString() {
		String startStr = TimeTextField.getTimeText(getStart(), false);
		if (getEnd() == null) {
			return startStr;
		} else {
			String endStr = TimeTextField.getTimeText(getEnd(), false);
			return startStr + "-" + endStr;
		}
	}
}
