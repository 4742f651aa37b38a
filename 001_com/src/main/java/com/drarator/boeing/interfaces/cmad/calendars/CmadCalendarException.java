/*
 * Holds one calendar exception day: its calendar ID, whether it is a holiday, its date and a
 * description.
 */
package com.drarator.boeing.interfaces.cmad.calendars;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;

public class CmadCalendarException implements Serializable {

	private static final long serialVersionUID = -9016249971997274052L;
	
	protected int _calendarId;
	protected boolean _isHoliday;
	protected ShaiCalendar _exceptionDate;
	protected String _description;
	
	public CmadCalendarException(int calendarId, boolean isHoliday, ShaiCalendar exceptionDate, String description) {
		_calendarId = calendarId;
		_isHoliday = isHoliday;
		_exceptionDate = exceptionDate;
		setDescription(description);
	}

	public int getCalendarId() {
		return _calendarId;
	}

	public void setCalendarId(int calendarId) {
		this._calendarId = calendarId;
	}

	public boolean isHoliday() {
		return _isHoliday;
	}

	public void setHoliday(boolean isHoliday) {
		this._isHoliday = isHoliday;
	}

	public ShaiCalendar getExceptionDate() {
		return _exceptionDate;
	}

	public void setExceptionDate(ShaiCalendar exceptionDate) {
		this._exceptionDate = exceptionDate;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * The constructor also calls this, so a null description is stored as an empty string unless a
	 * subclass writes the field directly.
	 */
	public void setDescription(String description) {
		if (description == null)
			description = "";
		this._description = description;
	}
	
	
}
