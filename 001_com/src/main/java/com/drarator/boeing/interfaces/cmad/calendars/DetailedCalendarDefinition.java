/*
 * Holds one calendar's definition with its shifts and exceptions, in lists that start empty;
 * shifts come back sorted each time they are read.
 */
package com.drarator.boeing.interfaces.cmad.calendars;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DetailedCalendarDefinition implements Serializable {

	private static final long serialVersionUID = -4010525474630216985L;

	/**
	 * Stays null until set; the constructor creates only the two lists.
	 */
	CalendarDefinition _calendarDefinition;
	
	List<CmadCalendarShift> _shifts;
	List<CmadCalendarException> _exceptions;
	
	public DetailedCalendarDefinition() {
		_shifts = new LinkedList<CmadCalendarShift>();
		_exceptions = new LinkedList<CmadCalendarException>();

	}
	
	public CalendarDefinition getCalendarDefinition() { return _calendarDefinition; }
	public void setCalendarDefinition(CalendarDefinition calendarDefinition) { _calendarDefinition = calendarDefinition; }

	/**
	 * Sorts the held list itself, not a copy, by start time and then shift id, so a list passed to
	 * setShifts must allow sorting.
	 */
	public List<CmadCalendarShift> getShifts() {

        Collections.sort(_shifts);
		return _shifts;
	}

	public void setShifts(List<CmadCalendarShift> shifts) { _shifts = shifts; }

    public void addShift(CmadCalendarShift shift) {
		_shifts.add(shift);
	}

	public List<CmadCalendarException> getExceptions() { return _exceptions; }
	public void setExceptions(List<CmadCalendarException> exceptions) { _exceptions = exceptions; }

    public void addException(CmadCalendarException exception) {
		_exceptions.add(exception);
	}
}
