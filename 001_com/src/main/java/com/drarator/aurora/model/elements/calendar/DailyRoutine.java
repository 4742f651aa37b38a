/*
 * Models one day's working pattern as an ordered list of shifts, each holding its own ordered
 * breaks, with every time kept as hours of the day in a double. Edits go through the routine or
 * through a span's overridden setters, which check overlap, shift bounds and a 24-hour range
 * before changing values, and most routine-level edits reset a cached list of work spans.
 * getSimpleWorkSpans cuts each shift at its breaks into plain work spans, and the work-time
 * lookups, intersection and subtraction all walk that list. Serialization flattens shifts and
 * breaks into parallel lists of starts, durations, names and shift flags, and reading rebuilds the
 * nesting by applying those lists in the same order.
 */
package com.drarator.aurora.model.elements.calendar;

import com.google.common.base.Objects;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the shift list plus an optional explicit name; shifts are identified by their position in
 * the list, so the index-based accessors depend on the list staying in start order.
 */
public class DailyRoutine implements Externalizable, Cloneable {
	static final long serialVersionUID = -4272555688022746289L;
	
	/**
	 * Keys of the map built by getDistilledShiftInfo; each maps to a list with one entry per shift
	 * or break, all lists in the same flat order.
	 */
	public static final String START_TIME_KEY = "start time";
	public static final String END_TIME_KEY = "end time";
	public static final String DURATION_KEY = "duration";
	public static final String INTER_SHIFT_BREAK_KEY = "is inter-shift break";
	public static final String SHIFT_NAME_KEY = "names";
	
	/**
	 * When null, getRoutineName derives a label from the shift times instead.
	 */
	private String _routineName;
	
	/**
	 * Kept in start order by addShift's insertion index and by the re-sort in
	 * setShiftStartAndHours; the direct setters and getShifts callers can change values without
	 * re-sorting.
	 */
	private List<Shift> _shifts;
	
	/**
	 * A span that owns its breaks and a back reference to its routine; its checked setters
	 * validate against its breaks and then forward to the routine by index, so the routine's
	 * overlap and 24-hour checks also apply.
	 */
	public static class Shift extends Span {
		protected DailyRoutine _routine;
		
		/**
		 * Treated as ordered by start: the first entry is taken as the earliest break and the last
		 * as the latest by the setters, getTimeWithinShift and getSimpleWorkSpans.
		 */
		protected List<ShiftBreak> _breaks = new ArrayList<DailyRoutine.ShiftBreak>();;
		
		/**
		 * Leaves the routine reference null; used by createNewSpan and by the padding in
		 * checkSufficientSpans.
		 */
		public Shift() { }
		
		public Shift(DailyRoutine routine, double start, double duration,
				String name) {
			super(start, duration, name);
			_routine = routine;
		}
		
		public void sortBreaks() {
			Collections.sort(_breaks, new ShiftBreakComparator(this));
		}
		
		@Override
		public int hashCode() {
			// Adds each break's hash to the span hash; equal break lists give equal sums, which
			// keeps this consistent with equals.
			int code = super.hashCode();
			
			for (ShiftBreak shiftBreak : _breaks) {
				code += shiftBreak.hashCode();
			}
			
			return code;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equal only when start, duration and name match exactly and both break lists are
			// equal element by element in the same order.
			if (o instanceof Shift) {
				boolean spanEqual = super.equals(o);
				if (!spanEqual) {
					return false;
				}
				
				Shift s2 = (Shift) o;
				return _breaks.equals(s2._breaks);
				
			} else {
				return false;
			}
		}
		
		@Override
		protected Shift createNewSpan() {
			return new Shift();
		}
		
		@Override
		protected void copyInto(Span newSpan) {
			// Breaks are recreated pointing at the new shift, so the copy's breaks never refer
			// back to the original; the routine reference is shared, not copied.
			super.copyInto(newSpan);
			
			if (newSpan instanceof Shift) {
				Shift newShift = (Shift) newSpan;
				newShift._routine = this._routine;

				newShift._breaks = new ArrayList<ShiftBreak>(_breaks.size());
				for (ShiftBreak br : _breaks) {
					newShift._breaks.add(new ShiftBreak(newShift, br.getStart(), br.getDuration(), br.getName()));
				}
			}
		}
		
		/**
		 * Returns the clock time reached after workHours of work from the shift start, pushing the
		 * end later by each break that begins before the projected end. Example: start 8,
		 * workHours 4, one break 10+0.5: 10 < 12, so the end moves to 12.5; with a break at 12
		 * instead, 12 >= 12 returns 12 at once. Depends on breaks being in start order.
		 */
		public double getTimeWithinShift(double workHours) {
			double startTime = _start;
			double rollingProjectedEnd = startTime + workHours;
			
			double shiftModifiedStart = startTime;
			
			for (ShiftBreak shiftBreak : _breaks) {
				// Was the end of the work block before the start of this break?  Then we're done here
				if (shiftBreak.getStart() >= rollingProjectedEnd) {
					return rollingProjectedEnd;
				}
				
				shiftModifiedStart += shiftBreak._duration;
				rollingProjectedEnd = shiftModifiedStart + workHours;
			}
			
			return rollingProjectedEnd;
		}
		
		/**
		 * Shift length minus the sum of break lengths; a 9-hour shift with breaks of 1 and 0.5
		 * gives 7.5.
		 */
		public double getWorkDuration() {	
			double duration = _duration;
			
			for (ShiftBreak shiftBreak : getBreaks()) {
				duration -= shiftBreak.getDuration();
			}
			
			return duration;
		}
		
		public List<ShiftBreak> getBreaks() {
			return _breaks;
		}
		
		public DailyRoutine getRoutine() {
			return _routine;
		}
		
		protected void setBreaks(List<ShiftBreak> breaks) {
			_breaks = breaks;
		}
		
		/**
		 * Also sets the break's back reference to this shift; addBreaks only appends and leaves
		 * each break's own reference as it was.
		 */
		protected void addBreak(ShiftBreak shiftBreak) {
			_breaks.add(shiftBreak);
			shiftBreak._shift = this;
		}
		
		protected void addBreaks(List<ShiftBreak> breaks) {
			_breaks.addAll(breaks);
		}
		
		/**
		 * A Shift may not start after its first break or end before its last break ends; once
		 * those hold, the routine checks overlap with other shifts, sets the values and re-sorts.
		 * Needs a non-null routine that contains this shift.
		 */
		@Override
		protected void setShiftStartAndHours(double updatedStart,
				double updatedHours) throws CalendarException {
			// Moving the start earlier cannot strand a break, so only a later start is checked.
			// Example: shift from 8 with first break at 10: a new start of 10.5 throws, 10 passes.
			if (updatedStart > _start) {
				if (_breaks.size() > 0 && updatedStart > _breaks.get(0).getStart()) {
					throw new CalendarException("Cannot move shift start to be later than the first break");
				}
			}

			// Example: shift 8+9 ends at 17 and the last break 15+1 ends at 16: a new end of 15.5
			// throws, 16 passes.
			if (updatedStart + updatedHours < _start + _duration) {
				if (_breaks.size() > 0) {
					ShiftBreak lastBreak = _breaks.get(_breaks.size()-1);
					if (updatedStart + updatedHours < lastBreak._start + lastBreak._duration) {
						throw new CalendarException("Cannot change shift to end earlier than the end of the last break");
					}
				}
			}
			
			// otherwise, good to go
			int indexForShift = _routine._shifts.indexOf(this);
			_routine.setShiftStartAndHours(indexForShift, updatedStart, updatedHours);
		}
		/**
		 * Same last-break check as above but keeping the current start; the routine then checks
		 * only the following shift and the 24-hour limit.
		 */
		@Override
		protected void setShiftHours(double updatedHours) throws CalendarException {
			// can't set it to something that is smaller than its latest break
			if (updatedHours < _duration) {
				if (_breaks.size() > 0) {
					ShiftBreak lastBreak = _breaks.get(_breaks.size()-1);
					if (_start + updatedHours < lastBreak._start + lastBreak._duration) {
						throw new CalendarException("Cannot change shift to end earlier than the end of the last break");
					}
				}
			}
			
			// otherwise, good to go
			int indexForShift = _routine._shifts.indexOf(this);
			_routine.setShiftHours(indexForShift, updatedHours);
		}
	}
	
	/**
	 * A span inside one shift; its checked setters validate against the owning shift's bounds and
	 * sibling breaks, then store the values directly.
	 */
	public static class ShiftBreak extends Span {
		protected Shift _shift;
		
		public ShiftBreak() {
		}
		
		public ShiftBreak(Shift shift, double start, double duration,
				String name) {
			super(start, duration, name);
			_shift = shift;
		}
		
		@Override
		protected ShiftBreak createNewSpan() {
			return new ShiftBreak();
		}
		
		@Override
		protected void setShiftStartAndHours(double updatedStart,
				double updatedHours) throws CalendarException {
			// Testing the start alone with zero duration first gives a message specific to the
			// start, before the combined start-plus-duration test.
			if (!isWithinShiftBounds(updatedStart, 0)) {
				throw new CalendarException("The specified start is before the shift's start; a break must be within a shift's bounds");
			}
			if (!isWithinShiftBounds(updatedStart,updatedHours)) {
				throw new CalendarException("The specified start plus duration goes beyond the shift end; a break must be within a shift's bounds");
			}
			if (overlapsOtherBreaks(updatedStart, 0)) {
				throw new CalendarException("The specified start would overlap an adjoining break; breaks cannot overlap");
			}
			if (overlapsOtherBreaks(updatedStart,updatedHours)) {
				throw new CalendarException("The specified start plus duration would overlap an adjoining break; breaks cannot overlap");
			}
			// can't set it to a negative number
			if (updatedHours < 0) {
				throw new CalendarException("The specified break has less than positive duration");
			}
			super.setShiftStartAndHours(updatedStart, updatedHours);
			
			// A moved break may now sit out of order, so the sibling list is re-sorted by start to
			// keep the first/last break assumptions of Shift.
			Collections.sort(_shift._breaks, new StartAndEndDataSorter());
		}
		
		@Override
		protected void setShiftHours(double updatedHours) throws CalendarException {
			// The start does not change, so no re-sort is needed here.
			if (!isWithinShiftBounds(_start,updatedHours)) {
				throw new CalendarException("The specified duration goes beyond the shift end; a break must be within a shift's bounds");
			}
			if (overlapsOtherBreaks(_start,updatedHours)) {
				throw new CalendarException("The specified duration overlaps an adjoining break; breaks cannot overlap");
			}
			super.setShiftHours(updatedHours);
		}
		
		/**
		 * Both ends are inclusive, so a break may begin at the shift start or end exactly at the
		 * shift end. Example: shift 8+9: a break 16.5+0.5 ends at 17 and passes, 16.5+1 ends at
		 * 17.5 and fails.
		 */
		protected boolean isWithinShiftBounds(double breakStart, double breakDur) {
			double shiftStart = _shift.getStart();
			double shiftDur = _shift.getDuration();
			double shiftEnd = shiftStart + shiftDur;
			
			if (breakStart < shiftStart || breakStart > shiftEnd) {
				return false;
			}
			
			double breakEnd = breakStart + breakDur;
			if (breakEnd < shiftStart || breakEnd > shiftEnd) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Skips this break by identity, so a break being edited is not compared against its own
		 * current position.
		 */
		protected boolean overlapsOtherBreaks(double breakStart, double breakDur) {
			List<ShiftBreak> breaks = _shift.getBreaks();
			for (ShiftBreak shiftBreak : breaks) {
				if (shiftBreak == this) {
					continue;
				}
				
				if (breaksOverlap(breakStart, breakDur, shiftBreak.getStart(), shiftBreak.getDuration())) {
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Comparisons are strict, so breaks that only touch do not overlap: 10+1 and 11+0.5 give
		 * false. 10+1 and 10.5+1 give true because the second starts inside the first. Two
		 * identical non-zero intervals also count as overlapping.
		 */
		protected boolean breaksOverlap(double break1Start, double break1Dur, double break2Start, double break2Dur) {
			double break1End = break1Start + break1Dur;
			double break2End = break2Start + break2Dur;
			
			if (break1Start > break2Start && break1Start < break2End) {
				return true;
			} else if (break2Start > break1Start && break2Start < break1End) {
				return true;
			} else if (break1Start == break2Start && break1End == break2End && break1Dur != 0) {
				return true;
			}

			return false;
		}
		public Shift getShift() {
			return _shift;
		}
		
		protected void setShift(Shift shift) {
			_shift = shift;
		}
	}
	
	/**
	 * Base interval of a name, start hour and duration in hours; cloning goes through
	 * createNewSpan and copyInto so each subclass keeps its runtime type and adds its own fields.
	 */
	public static class Span implements Cloneable {
		protected String _name;
		protected double _start;
		protected double _duration;
		
		public Span() { }
		
		public Span(double start, double duration, String name) {
			_start = start;
			_duration = duration;
			_name = name;
		}
		
		@Override
		public Span clone() throws CloneNotSupportedException {
			Span newSpan = createNewSpan();
			copyInto(newSpan);
		
			return newSpan;
		}
		
		@Override
		public int hashCode() {
			// The compound assignment narrows the int-plus-double sum back to int, so fractions
			// are dropped: with no name, 8.5 + 1.25 gives 9.
			int code = 0;
			if (_name != null) {
				code += _name.hashCode();
			}
			code += _start + _duration;
			return code;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof Span) {
				Span s2 = (Span) o;
				// Times use exact double equality, with no tolerance.
				if (_start == s2._start && _duration == s2._duration && Objects.equal(_name, s2._name)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		@Override
		public String toString() {
			// Produces "name: start+duration=end", such as "A: 8.0+4.0=12.0".
			return _name + ": " + _start + "+" + _duration + "=" + (_start + _duration);
		}

		
		/**
		 * Overridden by Shift and ShiftBreak to return their own type, which clone then fills
		 * through copyInto.
		 */
		protected Span createNewSpan() {
			return new Span();
		}
		
		protected void copyInto(Span newSpan) {
			newSpan._name = _name;
			newSpan._start = _start;
			newSpan._duration = _duration;			
		}
		
		public String getName() {
			return _name;
		}
		
		public void setName(String name) {
			_name = name;
		}
		
		public double getStart() {
			return _start;
		}
		public double getEnd() {
			return _start + _duration;
		}
		protected void setStart(double start) {
			_start = start;
		}
		
		public double getDuration() {
			return _duration;
		}
		protected void setDuration(double duration) {
			_duration = duration;
		}
		
		/**
		 * Updates the start and duration for this span.  Subclasses throw an exception if the
		 * values are not within bounds.
		 * @param updatedStart the new start
		 * @param updatedHours the new duration
		 * @throws CalendarException
		 */
		protected void setShiftStartAndHours(double updatedStart, double updatedHours) throws CalendarException {
			// The base version sets both values without checks; the subclass overrides validate
			// first and then call this.
			_start = updatedStart;
			_duration = updatedHours;
		}
		
		protected void setShiftHours(double updatedHours) throws CalendarException {
			setDuration(updatedHours);
		}
	}
	
	/**
	 * Orders by start only; Collections.sort is stable, so spans with equal starts keep their
	 * relative order.
	 */
	protected static class StartAndEndDataSorter implements Comparator<Span> {
		@Override
		public int compare(Span saeData1, Span saeData2) {
			return Double.valueOf(saeData1.getStart()).compareTo(saeData2.getStart());
		}
	}
	
	/**
	 * Result of getSimpleWorkSpans, with null meaning recompute; the mutating methods below set it
	 * back to null, and callers receive this same list object.
	 */
	private List<Span> _cachedSpans = null;
	
	public DailyRoutine() {
		_shifts = new ArrayList<DailyRoutine.Shift>();
	}
	
	/**
	 * _shifts is not set here directly: copyRoutineTo calls removeAllShifts, which assigns a new
	 * list before the shifts are re-added. A validation failure during that copy is rethrown as an
	 * unchecked exception.
	 */
	public DailyRoutine(DailyRoutine model) {
		
		_routineName = model._routineName;
		
		try {
			model.copyRoutineTo(this);
		} catch (CalendarException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * With no explicit name, an empty routine reads "Off"; otherwise the label is first start to
	 * last end, e.g. shifts 8+4 and 13+4 give "8.0-17.0".
	 */
	public String getRoutineName() {
		if (_routineName != null) {
			return _routineName;
		}
		
		if (_shifts.size() == 0) {
			return "Off";
		}
		
		double firstShiftStart = _shifts.get(0).getStart();
		double lastShiftEnd = _shifts.get(_shifts.size()-1).getEnd();
		
		return firstShiftStart + "-" + lastShiftEnd;
	}
	
	public void setRoutineName(String routineName) {
		_routineName = routineName;
	}
	
	/**
	 * Sorts shifts by start, breaking ties by shorter duration first, then sorts each shift's
	 * breaks.
	 */
	public void sortShifts() {
		// sort by start time
		Collections.sort(_shifts, new Comparator<DailyRoutine.Shift> () {
			@Override
			public int compare(Shift s1, Shift s2) {
				int startCmp = Double.valueOf(s1._start).compareTo(s2._start);
				if (startCmp != 0) {
					return startCmp;
				}
				
				// then by duration
				return Double.valueOf(s1._duration).compareTo(s2._duration);
			}
		});
		
		for (Shift shift : _shifts) {
			shift.sortBreaks();
		}
	}
	
	/**
	 * The new shift must fit wholly inside a gap (touching neighbours is fine), keep the
	 * first-start-to-last-end range within 24 hours and have non-negative length. Inserting at the
	 * found index keeps the list in start order. Example: shifts 8-12 and 13-17: adding 12+1 lands
	 * at index 1, while 11+2 returns -1 and throws.
	 */
	public Shift addShift(double newStart, double newHours, String newName) throws CalendarException {
		int insertionIndex = findInsertionIndexForNewShift(newStart, newHours);
		if (insertionIndex == -1) {
			throw new CalendarException("Cannot create a routine with overlapping shifts.");
		}
		
		// Example: existing 6-14; adding 20+8 appends and gives 28-6 = 22, accepted; adding 22+10
		// gives 32-6 = 26 and throws.
		if (getTimeRangeWithNewShift(newStart,newHours, insertionIndex) > 24) {
			throw new CalendarException("Cannot create a routine longer than 24 hours.");
		}
		if (newHours < 0) {
			throw new CalendarException("Shift added must have positive length.");
		}
		
		Shift newShift = new Shift(this, newStart, newHours, newName);
		_shifts.add(insertionIndex, newShift);
		
		// clear the cached values whenever data changes
		_cachedSpans = null;
		
		return newShift;
	}
	
	public void removeAllShifts() {
		_shifts = new ArrayList<DailyRoutine.Shift>();
		
		// clear the cached values whenever data changes
		_cachedSpans = null;
	}
	
	public void removeShift(int index) {
		_shifts.remove(index);
		
		// clear the cached values whenever data changes
		_cachedSpans = null;
	}
	
	/**
	 * Matches the start exactly and removes only the first such shift; a CalendarException is
	 * thrown when none matches.
	 */
	public void removeShift(double startTime) throws CalendarException {
		int index = -1;
		for (int ii = 0; ii < _shifts.size(); ii++) {
			Shift shift = _shifts.get(ii);
			if (shift._start == startTime) {
				index = ii;
				break;
			}
		}
		
		if (index == -1) {
			throw new CalendarException("Unable to find shift in routine");
		}
		
		removeShift(index);
	}
	
	
	public int getNumberShifts() {
		return _shifts.size();
	}
	
	/**
	 * Returns the live list, so changes made through it skip validation and do not reset the
	 * cached spans.
	 */
	public List<Shift> getShifts() {
		return _shifts;
	}
	
	/**
	 * Converts the calendar time to decimal hours (13:30 becomes 13.5) and returns the first
	 * matching shift, or null. A time equal to a shift's end belongs to it only when dateIsStart
	 * is false. With closestShiftIfBetween the start test is skipped, so a time in a gap returns
	 * the next shift.
	 */
	public Shift getShift(ShaiCalendar date, boolean dateIsStart, boolean closestShiftIfBetween) {
		// fields 11 and 12: hour of day and minute
		double target = date.get(11) + (double)date.get(12)/60;
		
		for (Shift sh : _shifts) {
			double startHours = sh.getStart();
			double endHours = sh.getEnd();
			if (!closestShiftIfBetween) {
				if (target >= startHours) {
					if (target < endHours || (target == endHours && !dateIsStart)) {
						return sh;
					}
				}
			} else {
				if (target < endHours || (target == endHours && !dateIsStart)) {
					return sh;
				}
			}
		}
		
		return null; // didn't find
	}
	
	public Shift getShift(double start) {
		for (Shift sh : _shifts) {
			if (sh.getStart() == start) {
				return sh;
			}
		}
		return null; // didn't find
	}
	
	/**
	 * Cuts each shift at its breaks into work spans named "shiftName:n" from 1. Example: shift
	 * "Day" 8+9 with a break 12+1 gives "Day:1" 8+4 and "Day:2" 13+4. A break at the shift start
	 * yields a zero-length first span. The result is cached until the next reset.
	 */
	public List<Span> getSimpleWorkSpans() {
		if (_cachedSpans != null) {
			return _cachedSpans;
		}
		
		List<Span> spans = new ArrayList<Span>();
		for (Shift shift: getShifts()) {
			double start = shift.getStart();
			int index = 1;
			for (ShiftBreak sb : shift.getBreaks()) {
				double end = sb.getStart();
				
				spans.add(new Span(start,end-start, String.format("%s:%d", shift.getName(), (index++))));
				
				start = sb.getEnd();
			}
			
			double end = shift.getEnd();
			spans.add(new Span(start, end-start, String.format("%s:%d", shift.getName(), (index++))));
		}
		
		_cachedSpans = spans;
		
		return spans;
	}
	
	public Shift getShift(int shift) {
		// Only -1 and indexes at or past the end map to null; other negative indexes reach
		// List.get.
		if (shift  == -1 || shift >= _shifts.size()) {
			return null;
		}
		
		return _shifts.get(shift);
	}
	
	public double getShiftStart(int shift) {
		if (shift  == -1 || shift >= _shifts.size()) {
			return 0;
		}
		
		return _shifts.get(shift)._start;
	}

	public double getShiftEnd(int shift) {
		if (shift  == -1 || shift >= _shifts.size()) {
			return 0;
		}
		
		return _shifts.get(shift).getEnd();
	}

	/**
	 * Writes the start directly: no overlap check and no re-sort, but the cache is reset.
	 */
	public void setShiftStart(int shift, double start) {
		_shifts.get(shift)._start = start;
		_cachedSpans = null;
	}

	/**
	 * Intervals are half-open, so a time equal to a shift's end falls to the next shift. When
	 * nothing matches this returns 0, the same as the first shift, so callers must recheck the
	 * bounds.
	 */
	public int getShiftForTime(double time) {
		for (int shiftIndex = 0; shiftIndex < _shifts.size(); shiftIndex++) {
			Shift shift = _shifts.get(shiftIndex);
			double shiftStart = shift._start;
			double shiftEnd = shiftStart + shift._duration;
			if (time >= shiftStart && time < shiftEnd) {
				return shiftIndex;
			}
		}
		return 0;
	}
	
	/**
	 * Example with shifts 8-12 and 13-17: time 14 finds shift 1 and returns 1; time 12.5 falls
	 * back to shift 0, fails the bounds recheck and is returned unchanged.
	 */
	public double getShiftRemainder(double time) {
		int shift = getShiftForTime(time);
		if (time < getShiftStart(shift) || time >= getShiftEnd(shift)) {
			return time;
		}
			
		return time - getShiftStart(shift);
	}

	/**
	 * An index past the end gives the last shift's duration; an empty routine gives 0.
	 */
	public double getShiftHours(int shift) {
		if (shift >= _shifts.size()) {
			if (_shifts.isEmpty()) {
				return 0;
			}
			return _shifts.get(_shifts.size()-1)._duration;
		}
		
		return _shifts.get(shift)._duration;
	}
	
	public double getWorkHours(int shift) {		
		return _shifts.get(shift).getWorkDuration();
	}

	/**
	 * Validation runs before the value is stored, so a rejected change leaves the shift as it was;
	 * no re-sort is needed because the start is unchanged.
	 */
	public void setShiftHours(int shift, double updatedHours) throws CalendarException {
		validateHoursChange(shift, updatedHours);
		_shifts.get(shift)._duration = updatedHours;
		_cachedSpans = null;
	}
	
	/**
	 * An index past the end returns a placeholder text, and a null name comes back as an empty
	 * string.
	 */
	public String getShiftName(int shift) {
		if (shift >= _shifts.size()) {
			return "no such shift";
		}
		String name = _shifts.get(shift)._name;
		
		if (name == null) {
			return "";
		} else {
			return name;
		}
	}
	
	public List<ShiftBreak> getShiftBreaks(int shift) {
		return _shifts.get(shift).getBreaks();
	}

	public void setShiftName(int shift, String name) {
		_shifts.get(shift)._name = name;
	}
	
	/**
	 * True when at least one shift has positive length; an empty routine or only zero-length
	 * shifts count as a day off.
	 */
	public boolean isWorkday() {
		for (Shift shift : _shifts) {
			if (shift._duration > 0) {
				return true;
			}
		}
		return false;
	}
	
	public int getTotalSeconds() {
		// Hours times 3600, truncated toward zero by the int cast: 8.5 hours gives 30600.
		return (int) (getTotalHours() * 60 * 60);
	}
	public int getTotalWorkSeconds() {
		return (int) (getTotalWorkHours() * 60 * 60);
	}

	/**
	 * Sums each shift's length minus its breaks, so gaps between shifts and breaks are excluded.
	 */
	public double getTotalWorkHours() {
		
		double total = 0;
		if (getNumberShifts() == 0) {
			return total;
		}
		
		for ( int ii = 0; ii < _shifts.size(); ii++) {
			Shift shift = _shifts.get(ii);
			total += shift.getWorkDuration();
		}
		
		return total;
	}
	
	public double getTotalHours() {
		// Index -1 matches no shift, so nothing is replaced and the result is the current
		// first-start-to-last-end range.
		return getTotalHoursWithShiftChanged(-1, 0, 0);
	}
	
	/**
	 * Adds the gap from the current last end plus the new length, so the result fits a shift
	 * placed after the last one. Example: shifts 8-12 and 13-17 total 9; a new 18+2 gives 9 + 1 +
	 * 2 = 12.
	 */
	public double getTotalHoursWithNewShift(double start, double hours) {
		double total = getTotalHours();
		int lastIndex = getNumberShifts()-1;
		double prevEnd = 0;
		if (lastIndex != -1) {
			Shift lastShift = _shifts.get(lastIndex);
			prevEnd = lastShift._start + lastShift._duration;
		}
		total += start - prevEnd;
		total += hours;
		return total;
	}
	
	/**
	 * Adds each shift's length plus the gap before it, with the gap before the first being zero,
	 * giving first start to last end. The shift at shiftIndex uses the supplied values. Example:
	 * 8-12 and 13-17 with shift 1 replaced by 14+2 gives 4 + 2 + 2 = 8.
	 */
	public double getTotalHoursWithShiftChanged(int shiftIndex, double start,
			double hours) {
		double total = 0;
		if (getNumberShifts() == 0) {
			return total;
		}
		double prevEnd = _shifts.get(0)._start;
		for ( int ii = 0; ii < _shifts.size(); ii++) {
			Shift shift = _shifts.get(ii);
			double thisStart = ii == shiftIndex ? start : shift._start;
			double thisHours = ii == shiftIndex ? hours : shift._duration;
			total += thisStart - prevEnd;
			total += thisHours;
			prevEnd = thisStart+thisHours;
		}
		
		return total;
	}
	
	/**
	 * Sums the cached work spans, so breaks are excluded, and converts to whole seconds by
	 * truncation.
	 */
	public int getWorkSeconds() {
		double work = 0;
		for (Span span : getSimpleWorkSpans()) {
			work += span.getDuration();
		}
		
		return (int) (work * 60 * 60);
	}
	
	/**
	 * Work done from the start of the day up to hourTime. Example with spans 8-12 and 13-17:
	 * hourTime 14 adds 4, then 1, then stops, giving 5 hours or 18000 seconds; hourTime 12.5 adds
	 * 4, skips the second span because 12.5 is not past 13, and stops there.
	 */
	public int getSecondsOfWork(double hourTime) {
		double work = 0;
		
		for (Span span : getSimpleWorkSpans()) {
			if (hourTime > span.getStart()) {
				work += Math.min(hourTime,span.getEnd()) - span.getStart();
			}
			
			if (hourTime <= span.getEnd()) {
				break;
			}
		}
		
		return (int) (work * 60 * 60);
	}
	
	/**
	 * Returns the time reached after the given work hours, counted forward from the start of
	 * the first shift or backward from the end of the last shift.
	 * @param workTime work hours to count
	 * @param searchLater whether to count forward
	 * @return the resulting time
	 */
	public double getRelativeShiftTime(double workTime, boolean searchLater) {
		if (_shifts.size() == 0) {
			return 0;
		}
		
		// Counting forward starts from the first shift start; counting backward starts from the
		// last shift end.
		double basisTime = searchLater ? _shifts.get(0).getStart() : _shifts.get(_shifts.size()-1).getEnd();
		return getRelativeShiftTime(basisTime, workTime, searchLater);
	}
	
	/**
	 * Finds the first work span ending at or after basisTime, moves basisTime inside it, then
	 * walks whole spans forward or backward, using up work time. Example with spans 8-12 and
	 * 13-17: forward from 8 with 5 hours uses 4 in the first span and 1 in the next, giving 14.
	 * Backward from 17 with 5 hours uses 4, then 1 from the span before, giving 11.
	 */
	public double getRelativeShiftTime(double basisTime, double workTime, boolean searchLater) {
		List<Span> simpleSpans = getSimpleWorkSpans();
		
		Span basisSpan = null;
		for (Span span : simpleSpans) {
			if (basisTime <= span.getEnd()) {
				basisSpan = span;
				break;
			}
		}
		
		// A basis after every span returns unchanged when counting forward; counting backward
		// starts from the last span and is clamped to its end below.
		if (basisSpan == null) {
			if (searchLater) {
				return basisTime;
			} else {
				basisSpan = simpleSpans.get(simpleSpans.size()-1);
			}
		}
				
		// counting backward from a break starts from the work span before it
		if (!searchLater && basisTime < basisSpan.getStart()) {
			// A basis before the first span leaves no earlier work to count back through, so it is
			// returned unchanged.
			int prevIndex = simpleSpans.indexOf(basisSpan) - 1;
			if (prevIndex < 0) {
				return basisTime;
			}
			basisSpan = simpleSpans.get(prevIndex);
		}
		
		// start the search from the start time
		if (searchLater && basisTime < basisSpan.getStart()) {
			basisTime = basisSpan.getStart();
		} else if (!searchLater && basisTime > basisSpan.getEnd()) {
			basisTime = basisSpan.getEnd();
		}
		
		// is it easy enough to remain in that time block?
		if (searchLater && basisTime + workTime <= basisSpan.getEnd()) {
			return basisTime + workTime;
		} else if (!searchLater && basisTime - workTime >= basisSpan.getStart()) {
			return basisTime - workTime;
		}
		
		// ...otherwise, need to jump around.  First, let's figure out how much time is in the basis block
		double timeInSpan = searchLater ? basisSpan.getEnd() - basisTime : basisTime - basisSpan.getStart();
		workTime -= timeInSpan;
		
		// ...now let's go on to other blocks
		int basisSpanIndex = simpleSpans.indexOf(basisSpan);
		int direction = searchLater ? 1 : -1;
		// The bounds keep the walk inside the list in either direction.
		for (int spanIndex = basisSpanIndex+1*direction; spanIndex < simpleSpans.size() && spanIndex >= 0; spanIndex+=direction) {
			Span currSpan = simpleSpans.get(spanIndex);
			if (workTime < currSpan.getDuration()) {
				// current span will fill enough...
				if (searchLater) {
					return currSpan.getStart() + workTime;
				} else {
					return currSpan.getEnd() - workTime;
				}
			} else {
				// current span will not fill enough.  Use up the block and adjust, continuing
				workTime -= currSpan.getDuration();
			}
		}
		
		// Reached when the remaining spans cannot hold the requested work; basisTime is returned,
		// possibly already clamped to the basis span.
		System.out.println("ERROR: getRelativeShiftTime did not find appropriate time within day");
		return basisTime;
	}
	
	
	/**
	 * Starts of every shift and break in flat order, with breaks kept as their own intervals;
	 * writeExternal writes this list.
	 */
	private List<Double> getShiftStart() {
		Map<String,List<?>> shiftInfo = getDistilledShiftInfo(false);
		return (List<Double>) shiftInfo.get(START_TIME_KEY);
	}
	
	/**
	 * Assigns values by position in the flat shift-then-its-breaks order, padding with blank
	 * shifts first so every entry has a span. When reading into an empty routine this gives one
	 * blank Shift per entry, which setIsInterShiftBreak later regroups.
	 */
	public void setShiftStart(List<Double> newStarts) {
		if (newStarts == null) {
			return;
		}
		
		// populate up to the specified shift quantity
		checkSufficientSpans(newStarts.size());
		
		List<Span> spans = getOrderedSpans();
		for (int ii = 0; ii < spans.size(); ii++) {
			spans.get(ii).setStart(newStarts.get(ii));
		}
		// clear the cached values whenever data changes
		_cachedSpans = null;
	}
	
	/**
	 * Checks overlap and the 24-hour limit, stores the values, then re-sorts so the list stays in
	 * start order; the shift's index may change. Breaks are not moved with the shift.
	 */
	public void setShiftStartAndHours(int shiftIndex, double updatedStart,
			double updatedHours) throws CalendarException {
		validateStartAndHoursChange(shiftIndex, updatedStart, updatedHours);
		Shift shift = _shifts.get(shiftIndex);
		shift._start = updatedStart;
		shift._duration = updatedHours;
		Collections.sort(_shifts, new StartAndEndDataSorter());
		
		// clear the cached values whenever data changes
		_cachedSpans = null;
	}
	
	/**
	 * Builds parallel lists with one row per shift, each followed by one row per break. With
	 * false, break rows are the breaks themselves. With true, a shift row ends at its first break
	 * and each break row becomes the work after that break. Example: shift 8+9 with break 12+1
	 * gives rows 8-17 and 12-13 for false, or 8-12 and 13-17 for true.
	 */
	public Map<String,List<?>> getDistilledShiftInfo(boolean convertBreaksToWorkTime) {
		List<Double> startTimes = new ArrayList<Double>();
		List<Double> endTimes = new ArrayList<Double>();
		List<Double> durations = new ArrayList<Double>();
		List<Boolean> isInterShiftBreak = new ArrayList<Boolean>();
		List<String> names = new ArrayList<String>();
		
		for (Shift shift : _shifts) {
			List<ShiftBreak> breaks = shift.getBreaks();
			double shiftStart = shift.getStart();
			startTimes.add(shiftStart);
			double distilledShiftEnd = shift.getEnd();
			if (convertBreaksToWorkTime && breaks.size() > 0) {
				distilledShiftEnd = breaks.get(0).getStart();
			}
			endTimes.add(distilledShiftEnd);
			durations.add(distilledShiftEnd - shiftStart);
			isInterShiftBreak.add(true);
			names.add(shift.getName());
			
			ShiftBreak prevBreak = null;
			// Runs one step past the last break with a null entry so the last break, held in
			// prevBreak, still emits its row; each row is written one step after its break is
			// seen, and shifts with no breaks skip the loop.
			for (int ii = 0; ii <= breaks.size() && breaks.size() > 0; ii++) {
				ShiftBreak shiftBreak = ii < breaks.size() ? breaks.get(ii) : null;
				
				if (prevBreak != null) {
					double spanStart = prevBreak.getStart();
					if (convertBreaksToWorkTime) { spanStart = prevBreak.getEnd(); } 

					double spanEnd = prevBreak.getEnd();
					if (convertBreaksToWorkTime) { spanEnd = shiftBreak == null ? shift.getEnd() : shiftBreak.getStart(); } 
					
					startTimes.add(spanStart);
					endTimes.add(spanEnd);
					durations.add(spanEnd - spanStart);
					isInterShiftBreak.add(false);		
					names.add(prevBreak.getName());

				}
				prevBreak = shiftBreak;
			}
		}
		
		Map<String,List<?>> shiftInfo = new HashMap<String, List<?>>();
		shiftInfo.put(START_TIME_KEY, startTimes);
		shiftInfo.put(END_TIME_KEY, endTimes);
		shiftInfo.put(DURATION_KEY, durations);
		shiftInfo.put(INTER_SHIFT_BREAK_KEY, isInterShiftBreak);
		shiftInfo.put(SHIFT_NAME_KEY, names);
		
		return shiftInfo;
	}

	private List<Double> getShiftHours() {
		return (List<Double>) getDistilledShiftInfo(false).get(DURATION_KEY);
	}
	
	/**
	 * Sets durations by the same flat position as setShiftStart, without validation.
	 */
	public void setShiftHours(List<Double> newHours) {
		// populate up to the specified shift quantity
		checkSufficientSpans(newHours.size());
		
		List<Span> spans = getOrderedSpans();
		for (int ii = 0; ii < spans.size(); ii++) {
			spans.get(ii).setDuration(newHours.get(ii));
		}
		// clear the cached values whenever data changes
		_cachedSpans = null;
	}
	
	private List<String> getShiftNames() {
		return (List<String>) getDistilledShiftInfo(false).get(SHIFT_NAME_KEY);
	}
	
	/**
	 * Sets names by the same flat position as setShiftStart; unlike the other list setters, the
	 * cache is not reset here.
	 */
	public void setShiftNames(List<String> newNames) {
		// populate up to the specified shift quantity
		checkSufficientSpans(newNames.size());
		
		List<Span> spans = getOrderedSpans();
		for (int ii = 0; ii < spans.size(); ii++) {
			spans.get(ii).setName(newNames.get(ii));
		}
	}
	
	/**
	 * Counts shifts plus their breaks and appends blank shifts for any shortfall; existing spans
	 * are never removed. Example: an empty routine asked for 3 entries gains 3 shifts.
	 */
	private void checkSufficientSpans(int numSpans) {
		int existingSpans = 0;
		
		for (Shift shift : _shifts) {
			existingSpans++;
			existingSpans += shift._breaks.size();
		}
		
		int numShiftsToCreate = numSpans - existingSpans;
		
		for (int ii = 0; ii < numShiftsToCreate; ii++) {
			_shifts.add(new Shift());
		}
		
		if (numShiftsToCreate > 0) {
			// clear the cached values whenever data changes
			_cachedSpans = null;
		}
	}

	private List<Boolean> getIsInterShiftBreak() {
		return (List<Boolean>) getDistilledShiftInfo(false).get(INTER_SHIFT_BREAK_KEY);
	}
	
	/**
	 * Rebuilds the nesting from the flat spans: each true flag starts a new Shift and each false
	 * flag attaches a new break to the most recent shift, copying name, start and duration.
	 * Example: flags true, false, true over three flat spans give a shift holding one break, then
	 * a second shift.
	 */
	public void setIsInterShiftBreak(List<Boolean> isInterShiftBreak) {
		if (isInterShiftBreak == null) {
			return;
		}
		
		List<Span> spans = getOrderedSpans();
		
		// add some interShiftBreak={true} to account for everything in the spans
		while (isInterShiftBreak.size() < spans.size()) {
			isInterShiftBreak.add(true);
		}
		
		// The flat spans were captured above, so the old objects stay readable while new ones are
		// built from them.
		_shifts.clear();
		
		int currIndex = 0;
		Shift currShift = null;
		
		for (Span span : spans) {
			boolean interShiftBreak = isInterShiftBreak.get(currIndex++);
			
			Span newSpan = addSpanOfType(currShift, interShiftBreak);
			
			if (interShiftBreak) {
				currShift = (Shift) newSpan;
				_shifts.add(currShift);
			}
			
			newSpan._name = span._name;
			newSpan._start = span._start;
			newSpan._duration = span._duration;
		}
		
		// now we continue adding shiftInfo nodes
		for (int ii = currIndex; ii < isInterShiftBreak.size(); ii++) {
			boolean interShiftBreak = isInterShiftBreak.get(currIndex++);
			
			Span newSpan = addSpanOfType(currShift, interShiftBreak);
			if (interShiftBreak) {
				currShift = (Shift) newSpan;
				_shifts.add(currShift);
			}
		}
		// clear the cached values whenever data changes
		_cachedSpans = null;
	}

	/**
	 * Creates and returns the new span.  If the new span is a shift break, it adds it to currShift.
	 */
	private Span addSpanOfType(Shift currShift, boolean interShiftBreak) {
		Span newSpan;
		if (interShiftBreak) {
			newSpan = new Shift(this, 0, 0, "name");
		} else {
			// make a new break and add to existing shift
			ShiftBreak newBreak = new ShiftBreak();
			newSpan = newBreak;
			if (currShift != null) {
				currShift._breaks.add(newBreak);
				newBreak.setShift(currShift);
			} else {
				System.out.println("WARNING: could not convert spans successfully; first span should alwasy be marked interShiftBreak == true");
			}
		}
		return newSpan;
	}

	/**
	 * Flat order of each shift followed by its breaks, the same order getDistilledShiftInfo(false)
	 * produces, which is how the positional setters match the lists that were written.
	 */
	private List<Span> getOrderedSpans() {
		List<Span> spans = new LinkedList<DailyRoutine.Span>();
		for (Shift currShift : _shifts) {
			spans.add(currShift);
			for (ShiftBreak currBreak : currShift.getBreaks()) {
				spans.add(currBreak);
			}
		}
		return spans;
	}
	
	private void validateStartAndHoursChange(int shift, double updatedStart,
			double updatedHours) throws CalendarException {
    	
    	int shiftCount = getNumberShifts();
    	
    	// A routine with one shift has no neighbours and no range to exceed, so both checks are
    	// skipped.
    	if (shiftCount == 1) {
    		return;
    	}
    	
    	Pair<Double,Double> revisedValues = validateNoOverlaps(shift, updatedStart, updatedHours);
    	updatedStart = revisedValues.getFirst();
    	updatedHours = revisedValues.getSecond();
    	
    	validate24HourConstraint(shift, updatedStart, updatedHours);
	}

	/**
	 * Checks the edited interval against every other shift, where touching ends do not count as
	 * overlap. An end just past another shift's start that AuroraUtil.equals treats as equal is
	 * trimmed back to that start. The returned pair carries the trimmed values.
	 */
	private Pair<Double, Double> validateNoOverlaps(int shift,
			double updatedStart, double updatedHours) throws CalendarException {
    	double updatedEnd = updatedStart + updatedHours;
    	for (int sh = 0; sh < getNumberShifts(); sh++) {
    		if (sh == shift) { continue; }
    		
    		double start = _shifts.get(sh).getStart();
    		double end = _shifts.get(sh).getEnd();
    		
    		if (updatedEnd > start && AuroraUtil.equals(updatedEnd, start)) {
    			// clamp down on the possible overlapping situation and redefine on the edge
    			updatedEnd = start;
    			// we also make this change 
    			updatedHours = updatedEnd - updatedStart;
    		}
    		
        	if (updatedStart < end) {
        		if (updatedEnd > start) {
        			throw new CalendarException("Cannot create a routine with overlapping shifts.");
        		}
        	}
    	}
    	
    	return new Pair<Double,Double>(updatedStart, updatedHours);
	}
	
	/**
	 * Only the end moves, so only the following shift and the 24-hour limit need checking.
	 */
	private void validateHoursChange(int shift, double updatedHours) throws CalendarException {
    	
    	int shiftCount = getNumberShifts();
    	
    	if (shiftCount == 1) {
    		return;
    	}
    	
		validateNoOverlaps(shift,updatedHours);
    	validate24HourConstraint(shift, _shifts.get(shift).getStart(), updatedHours);
	}
    
    /**
     * Example with shifts 8-12 and 13-17: changing shift 0 to 5.5 hours ends at 13.5 past 13 and
     * throws; 5 hours ends at 13 and passes.
     */
    private void validateNoOverlaps(int shift, double updatedHours) throws CalendarException {
    	int lastIndex = getNumberShifts()-1;
    	if (shift == lastIndex) {
    		// no following shift
    		return;
    	}
    	
    	double shiftStart = getShiftStart(shift);
    	double updatedEnd = shiftStart + updatedHours;
    	double nextStart = getShiftStart(shift+1);
    	
    	if (updatedEnd > nextStart) {
			throw new CalendarException("Cannot create a routine with overlapping shifts.");
    	}
    }
    
    /**
     * Applied only when the last shift changes, measuring from the first shift's start. Example:
     * first start 6 and a last shift 20+11 give 31 - 6 = 25 and throw.
     */
    private void validate24HourConstraint(int shift, double shiftStart, double updatedHours) throws CalendarException {
		int lastIndex = getNumberShifts()-1;
		if (shift == lastIndex) {
			double firstStart = getShiftStart(0);
			double updatedEnd = shiftStart + updatedHours;
			if (updatedEnd - firstStart > 24) {
				throw new CalendarException("Cannot create a routine longer than 24 hours.");
			}
		}
	}
    
    /**
     * Moves every shift and break by the same amount, keeping their relative layout; no overlap or
     * 24-hour check is made.
     */
    public void adjustStartOfAllShifts(double delta) {
		for (int i = 0; i < getNumberShifts(); i++) {
			Shift shift = _shifts.get(i);
			
			shift._start += delta;
			for (ShiftBreak shiftBreak : shift.getBreaks()) {
				shiftBreak._start += delta;
			}
		}
		_cachedSpans = null;
	}
	
	/**
	 * Returns the position whose gap fully holds the new interval, including before the first or
	 * after the last shift, or -1 when it would overlap. Example with 8-12 and 13-17: 6+2 gives 0,
	 * 12+1 gives 1, 18+1 gives 2.
	 */
	private int findInsertionIndexForNewShift(double newStart, double newHours) {
		int shiftCount = getNumberShifts();
		
		if (shiftCount == 0) {
			return 0;
		}
		
		double newEnd = newStart + newHours;
		
		// before first?
		if (newEnd <= _shifts.get(0).getStart()) {
			return 0;
		}
		
		for (int shift = 1; shift < shiftCount; shift++) {
			double prevEnd = _shifts.get(shift-1).getEnd();
			double currStart = _shifts.get(shift).getStart();
			
			if (newStart >= prevEnd && newEnd <= currStart) {
				return shift;
			}
		}
		
		int lastIndex = shiftCount-1;
		double lastEnd = _shifts.get(lastIndex).getEnd();
		if (newStart >= lastEnd) {
			return shiftCount;
		}

		return -1;
	}
	
	/**
	 * First start to last end once the new shift is placed at insertionIndex; with no shifts the
	 * range is just the new length.
	 */
	private double getTimeRangeWithNewShift(double newStart, double newHours,
			int insertionIndex) {
		int shiftCount = getNumberShifts();
		
		if (shiftCount == 0) {
			return newHours;
		}
		
		double newEnd = newStart+newHours;
		
		double minStart = insertionIndex == 0 ? newStart : _shifts.get(0).getStart();
		int lastIndex = shiftCount-1;
		double maxEnd = insertionIndex == shiftCount ?  newEnd : _shifts.get(lastIndex).getEnd();
		
		return maxEnd - minStart;
	}
    
	/**
	 * Joins "name start+hours" entries with semicolons, e.g. "A 8.0+4.0;B 13.0+4.0".
	 */
	protected String getShiftStr() {
		StringBuilder str = new StringBuilder();
		for (int ii = 0; ii < getNumberShifts(); ii++) {
			if (ii > 0) {
				str.append(";");
			}
			str.append(getShiftName(ii));
			str.append(" ");
			str.append(getShiftStart(ii));
			str.append("+");
			str.append(getShiftHours(ii));
		}
		return str.toString();
	}
	
	/**
	 * Merges both routines' work spans with two indexes, adding a shift for each positive overlap
	 * and advancing whichever span ends first, or both on a tie. Example: spans 8-12 and 13-17
	 * against 10-14 give 10-12 and 13-14. The result has no breaks and no explicit name.
	 */
	public DailyRoutine getIntersection(DailyRoutine other) {
		List<Span> spans1 = getSimpleWorkSpans();
		List<Span> spans2 = other.getSimpleWorkSpans();
		
		int index1 = 0;
		int index2 = 0;
		
		DailyRoutine intersection = new DailyRoutine();
		
		while (index1 < spans1.size() && index2 < spans2.size()) {
			Span span1 = spans1.get(index1);
			Span span2 = spans2.get(index2);
			
			// find their common range and add spans accordingly
			double maxStart = Math.max(span1.getStart(), span2.getStart());
			double minEnd = Math.min(span1.getEnd(), span2.getEnd());
			
			if (minEnd > maxStart) {
				Shift intersectingShift = new Shift(
						intersection,
						maxStart, 
						minEnd - maxStart, 
						"intersection " + index1 + ", " + index2);
				intersection._shifts.add(intersectingShift);
			}
			
			if (span1.getEnd() == span2.getEnd()) {
				index1++;
				index2++;
			} else if (span1.getEnd() < span2.getEnd()) {
				index1++;
			} else {
				index2++;
			}
		}
		
		return intersection;
	}
	
	/**
	 * Keeps the parts of this routine's work spans not covered by the other's spans. handledTo
	 * records where cutting resumes after a span of the other ended inside the current span.
	 * Example: 8-17 minus 10-11 and 13-14 gives 8-10, 11-13 and 14-17.
	 */
	public DailyRoutine subtractOther(DailyRoutine other) {
		List<Span> spans1 = getSimpleWorkSpans();
		List<Span> spans2 = other.getSimpleWorkSpans();
		
		int index1 = 0;
		int index2 = 0;
		
		DailyRoutine reducedByOther = new DailyRoutine();
		// span1 time before this point has already been handled
		double handledTo = Double.NEGATIVE_INFINITY;
		
		while (index1 < spans1.size() && index2 < spans2.size()) {
			Span span1 = spans1.get(index1);
			Span span2 = spans2.get(index2);
			
			// find their common range and add spans accordingly
			double maxStart = Math.max(span1.getStart(), span2.getStart());
			double minEnd = Math.min(span1.getEnd(), span2.getEnd());
			

			// The spans are disjoint with a gap between them; spans that only touch fall to the
			// else branch.
			if (minEnd < maxStart) {
				if (span2.getEnd() < span1.getStart()) {
					// span2 out of region of interest
					index2++;
				} else {
					// no overlap, so add in span1
					Shift newShift = new Shift(
							reducedByOther,
							span1.getStart(), 
							span1.getDuration(), 
							span1.getName());
					reducedByOther._shifts.add(newShift);
					
					index1++;
				}
			} else {
				// they both are active, so may need to add a sub segment
				double start1 = Math.max(span1.getStart(), handledTo);
				if (span2.getStart() > start1) {
					// the part of span1 before span2
					double start = start1;
					double end = span2.getStart();
					
					Shift newShift = new Shift(
							reducedByOther,
							start, 
							end - start, 
							span1.getName() + " partial");
					reducedByOther._shifts.add(newShift);
				}
				
				if (span2.getEnd() < span1.getEnd()) {
					if (index2 + 1 < spans2.size() && spans2.get(index2 + 1).getStart() < span1.getEnd()) {
						// the next span2 also falls in span1, so the rest of span1 is checked against it
						handledTo = span2.getEnd();
						index2++;
						continue;
					}
					// the part of span1 after span2
					double start = span2.getEnd();
					double end = span1.getEnd();
					
					Shift newShift = new Shift(
							reducedByOther,
							start, 
							end - start, 
							span1.getName() + " partial");
					reducedByOther._shifts.add(newShift);
				}
				
				// A span2 that runs past span1 is kept, so it is also used against the next span1.
				if (span2.getEnd() <= span1.getEnd()) {
					index2++;
				}
				index1++;
			}

		}
		
		// no more spans in comparison routine
		while (index1 < spans1.size()) {
			Span span1 = spans1.get(index1);
			
			Shift newShift = new Shift(
					reducedByOther,
					span1.getStart(), 
					span1.getDuration(), 
					span1.getName());
			reducedByOther._shifts.add(newShift);
			
			index1++;
		}
		
		return reducedByOther;
	}
	
    /**
     * Reads in the order writeExternal writes: starts create blank shifts, durations and names
     * fill them, and the flags regroup them into shifts with breaks, so the order of these calls
     * matters.
     */
    @Override
	public void readExternal(ObjectInput stream) throws IOException,
			ClassNotFoundException {
    	_routineName = (String) stream.readObject();
    	setShiftStart((List<Double>) stream.readObject());
    	setShiftHours((List<Double>) stream.readObject());
    	setShiftNames((List<String>) stream.readObject());
    	setIsInterShiftBreak((List<Boolean>) stream.readObject());
	}

	@Override
	public void writeExternal(ObjectOutput stream) throws IOException {
		// The name is written unless saving for a previous revision whose version
		// TemporalFileManager reports as equal to or before the one given.
		if (!FileManager.SAVE_FOR_PREV_REV || 
				!TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "55")) {
			stream.writeObject(_routineName);
		}
		// All four lists come from getDistilledShiftInfo(false), so break rows hold the breaks'
		// own intervals in the flat order the setters expect.
		stream.writeObject(getShiftStart());
		stream.writeObject(getShiftHours());
		stream.writeObject(getShiftNames());
		stream.writeObject(getIsInterShiftBreak());
	}

	/**
	 * Makes a copy that is equal but editable.
	 */
	@Override
	public DailyRoutine clone() throws CloneNotSupportedException {
		// createInstance lets a subclass return its own type. The shifts are rebuilt through
		// addShifts, so the same validation runs again, and a CalendarException becomes a
		// CloneNotSupportedException.
		DailyRoutine copy = createInstance();
				
		copy._routineName = _routineName;
		
		try {
			this.copyRoutineTo(copy);
		} catch (CalendarException e) {
			throw new CloneNotSupportedException(e.getMessage());
		}
		
		return copy;
	}
	
	public DailyRoutine createInstance() {
		return new DailyRoutine();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DailyRoutine) {
			DailyRoutine d = (DailyRoutine) o;
			
			// Compares the explicit name and the shift lists in order, treating two nulls as
			// equal; the cached spans play no part.
			if (Objects.equal(_routineName,d._routineName) && Objects.equal(_shifts, d._shifts)) { 
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// A sum of the name and shift hashes, which matches equals because equal shift lists hold
		// equal shifts.
		int code = 0;
		if (_routineName != null) {
			code += _routineName.hashCode();
		}
		
		for (Shift shift : _shifts) {
			code += shift.hashCode();
		}
		return code;
	}

	/**
	 * Appends the break after any existing ones, with no bounds or overlap check and no sort; the
	 * order it ends up in is what getSimpleWorkSpans cuts by.
	 */
	public void addBreak(Shift shift, ShiftBreak shiftBreak) {
		shift.addBreak(shiftBreak);
		
		// clear the cached values whenever data changes
		_cachedSpans = null;
	}
	
	public void setShiftStartAndHours(Span span, double updatedStart,
			double updatedHours) throws CalendarException {
		// Dispatches to the span's own override, so a Shift also runs the routine-level checks and
		// a ShiftBreak checks its shift's bounds and sibling breaks.
		span.setShiftStartAndHours(updatedStart, updatedHours);
		
		// clear the cached values whenever data changes
		_cachedSpans = null;	
	}

	public void setShiftHours(Span span, double updatedHours) throws CalendarException {
		span.setShiftHours(updatedHours);
		
		// clear the cached values whenever data changes
		_cachedSpans = null;	
	}
	
	/**
	 * Replaces the target's shifts with copies of this routine's shifts and breaks; the explicit
	 * name is not copied here.
	 */
	public void copyRoutineTo(DailyRoutine copyTo) throws CalendarException {
		copyTo.removeAllShifts();
		
		copyTo.addShifts(getShifts());
	}

	/**
	 * Each shift goes through addShift, so an overlapping or too-long input throws partway through
	 * and leaves the shifts added before it in place. The new shift is found again by its exact
	 * start, and each break is recreated pointing at it.
	 */
	public void addShifts(List<Shift> shifts) throws CalendarException {
		for (Shift sh : shifts) {
			
			// this creates a shift without breaks
			addShift(sh.getStart(), sh.getDuration(), sh.getName());
			
			// get it back out again and add the breaks back in.
			Shift newShift = getShift(sh.getStart());
			if (newShift != null) {
				for (ShiftBreak br : sh.getBreaks()) {
					addBreak(newShift, new ShiftBreak(newShift, br.getStart(), br.getDuration(), br.getName()));
				}
			}
		}
	}
	
}
