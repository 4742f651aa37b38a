/*
 * Describes a named work calendar for a program: its id, owner, description, last-modified time,
 * which weekdays are work days, and its shift count. Instances sort by name through compareTo.
 * toString builds a one-line summary that shows the work days through getWorkDayArrayStr.
 */
package com.drarator.boeing.interfaces.cmad.calendars;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;

public class CalendarDefinition implements Comparable<CalendarDefinition>, Serializable {

	private static final long	serialVersionUID	= 3198402992627636214L;

	protected int				_calendarId;
	protected String			_programName;
	protected String			_name;
	protected String			_ownerName;
	protected String			_description;

	protected ShaiCalendar		_lastModifiedDate;

	/**
	 * Index 0 is Sunday, following the day names used in getWorkDayArrayStr.
	 */
	protected boolean[]			_workDayArray;

	protected int				_shiftCount;

	public CalendarDefinition() {
	}

	public CalendarDefinition (int calendarId, String programName, String name, String ownerName, String description, ShaiCalendar lastModified, boolean[] workDayArray, int shiftCount) {
		_calendarId = calendarId;
		_programName = programName;
		_name = name;
		_ownerName = ownerName;
		// Goes through the setter so that a null description is stored as an empty string.
		setDescription(description);
		_lastModifiedDate = lastModified;
		_workDayArray = workDayArray;
		_shiftCount = shiftCount;
	}

	public int getCalendarId () {
		return _calendarId;
	}

	public void setCalendarId (int calendarId) {
		_calendarId = calendarId;
	}

	public String getProgramName () {
		return _programName;
	}

	public void setProgramName (String programName) {
		_programName = programName;
	}

	public String getName () {
		return _name;
	}

	public void setName (String name) {
		_name = name;
	}

	public String getOwnerName () {
		return _ownerName;
	}

	public void setOwnerName (String ownerName) {
		_ownerName = ownerName;
	}

	public String getDescription () {
		return _description;
	}
	
	/**
	 * The setter never stores null, so code reading a description set here does not need a null
	 * check.
	 */
	public void setDescription (String description) {
		if (description == null)
			description = "";
		_description = description;
	}

	public ShaiCalendar getLastModifiedDate () {
		return _lastModifiedDate;
	}

	public void setLastModifiedDate (ShaiCalendar lastModifiedDate) {
		_lastModifiedDate = lastModifiedDate;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this
	 * calendar.
	 */
	public boolean[] getWorkDayArray () {
		return _workDayArray;
	}

	/**
	 * Example: {false, true, true, true, true, true, false} gives "Mon,Tues,Wed,Thurs,Fri". The
	 * index is taken modulo seven, so on a longer array index 7 maps back to "Sun".
	 */
	public String getWorkDayArrayStr () {
		StringBuilder sb = new StringBuilder ();
		String[] daysOfWeek = new String[]{"Sun", "Mon","Tues","Wed","Thurs","Fri","Sat"};		
		boolean first = true;
		for (int i = 0; i < _workDayArray.length; i++)
			if (_workDayArray[i]) {
				// Puts a comma before every work day except the first one written.
				if (first) first = false; else sb.append(",");
				sb.append(daysOfWeek[i % daysOfWeek.length]);
			}
		return sb.toString ();
	}

	public void setWorkDayArray (boolean[] workDayArray) {
		_workDayArray = workDayArray;
	}

	public int getShiftCount () {
		return _shiftCount;
	}
	
	public void setShiftCount (int shiftCount) {
		_shiftCount = shiftCount;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
		sb.append(new StringBuilder("id=").append(_calendarId).append(", ").toString());
		sb.append(new StringBuilder("prog=").append(_programName).append(", ").toString());
		sb.append(new StringBuilder("name=").append(_name).append(", ").toString());
		sb.append(new StringBuilder("owner=").append(_ownerName).append(", ").toString());
		sb.append(new StringBuilder("desc=").append(_description).append(", ").toString());
		// The modification time is written with the pattern MM/dd/yyyy HH:mm.
		sb.append(new StringBuilder("modDate=").append(_lastModifiedDate.format("MM/dd/yyyy HH:mm")).append(", ").toString());
		sb.append(new StringBuilder("workDayArray=[").append(getWorkDayArrayStr ()).append("]").append(", ").toString());
		sb.append(new StringBuilder("shifts=").append(_shiftCount).toString());
		
		return sb.toString();
	}

	@Override
	public int compareTo (CalendarDefinition o) {
		// Orders by name alone, using case-sensitive String comparison, so two calendars with the
		// same name compare as equal even when their ids differ.
		return _name.compareTo(o._name);
	}
}
