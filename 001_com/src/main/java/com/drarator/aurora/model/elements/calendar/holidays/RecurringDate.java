package com.drarator.aurora.model.elements.calendar.holidays;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;

public class RecurringDate implements RoutineException, Cloneable {
	// Need to update serialVersionUID any time the class structure changes
	public static final long serialVersionUID = 4708418141284455267L;
	
	private String 			_name;
	private ShaiCalendar 	_startDate;
	private ShaiCalendar 	_endDate;
	private boolean 		_recurYear 		= false;
	private boolean 		_recurMonth		= false;
	
	/**
	 * Constructs a Recurring Date (empty... used for deserialization)
	 */
	public RecurringDate() {
		// The dates are built from year, month and day only, so both dates start on today with no
		// time of day.
		setName("Recurring Date");
		ShaiCalendar now = new ShaiCalendar();
		_startDate = new ShaiCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		_endDate = new ShaiCalendar(_startDate.getTime());
	}
	
	/**
	 * Constructs a Recurring Date that ends on its start date
	 * 
	 * @param name		(the name of the recurring date)
	 * @param startDate
	 * @param recurYear
	 * @param recurMonth
	 */
	public RecurringDate(String name, ShaiCalendar startDate, boolean recurYear, boolean recurMonth) {
		this(name, startDate, new ShaiCalendar(startDate.getTime()), recurYear, recurMonth);
	}
	
	/**
	 * Constructs a Recurring Date
	 * 
	 * @param name		(the name of the recurring date)
	 * @param startDate
	 * @param endDate
	 * @param recurYear
	 * @param recurMonth
	 */
	public RecurringDate(String name, ShaiCalendar startDate, ShaiCalendar endDate, boolean recurYear, boolean recurMonth) {
		setName(name);
		_startDate = startDate;
		_endDate = endDate;
		_recurYear = recurYear;
		_recurMonth = recurMonth;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#clone()
	 */
	@Override
	public RecurringDate clone() throws CloneNotSupportedException {
		// The copy shares the same start and end calendar objects as this one, so changing either
		// date in place through one object also changes it in the other.
		return new RecurringDate(_name, _startDate, _endDate, _recurYear, _recurMonth);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_endDate == null) ? 0 : _endDate.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result + (_recurMonth ? 1231 : 1237);
		result = prime * result + (_recurYear ? 1231 : 1237);
		result = prime * result
				+ ((_startDate == null) ? 0 : _startDate.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecurringDate other = (RecurringDate) obj;
		if (_endDate == null) {
			if (other._endDate != null)
				return false;
		} else if (!_endDate.equals(other._endDate))
			return false;
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		if (_recurMonth != other._recurMonth)
			return false;
		if (_recurYear != other._recurYear)
			return false;
		if (_startDate == null) {
			if (other._startDate != null)
				return false;
		} else if (!_startDate.equals(other._startDate))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#isNamedHoliday()
	 */
	@Override
	public boolean isNamedHoliday() {
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "RecurringDate [_name=" + _name + ", _startDate=" + _startDate
				+ ", _endDate=" + _endDate + ", _recurYear=" + _recurYear
				+ ", _recurMonth=" + _recurMonth + "]";
	}

	/**
	 * Sets the name for this recurring date... if null will use an empty name
	 */
	public void setName(String newName) {
		_name = newName;
		if (_name == null) _name = "";
	}
	
	/**
	 * @return the startDate
	 */
	public ShaiCalendar getStartDate() {
		return _startDate;
	}

	/**
	 * @param newStartDate the startDate to set
	 */
	public void setStartDate(ShaiCalendar newStartDate) {
		_startDate = newStartDate;
	}

	/**
	 * @return the endDate
	 */
	public ShaiCalendar getEndDate() {
		return _endDate;
	}

	/**
	 * @param newEndDate the endDate to set
	 */
	public void setEndDate(ShaiCalendar newEndDate) {
		_endDate = newEndDate;
	}

	/**
	 * @return the recurYear
	 */
	public Boolean getRecurYear() {
		return _recurYear;
	}

	/**
	 * @param newRY the recurYear to set
	 */
	public void setRecurYear(Boolean newRY) {
		_recurYear = newRY;
	}

	/**
	 * @return the recurMonth
	 */
	public Boolean getRecurMonth() {
		return _recurMonth;
	}

	/**
	 * @param newRM the recurMonth to set
	 */
	public void setRecurMonth(Boolean newRM) {
		_recurMonth = newRM;
	}
	
	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#isOn(com.drarator.aurora.util.ShaiCalendar)
	 */
	@Override
	public boolean isOn(ShaiCalendar date) {
		if ((_startDate == null) && (_endDate == null)) return false;
		// Only a null pair of dates returns false early; if just one of them is null, the get
		// calls below throw a NullPointerException.
		int startDay = _startDate.get(Calendar.DAY_OF_MONTH);
		int startMonth = _startDate.get(Calendar.MONTH);
		int endDay = _endDate.get(Calendar.DAY_OF_MONTH);
		int endMonth = _endDate.get(Calendar.MONTH);
		
		int dayToCheck = date.get(Calendar.DAY_OF_MONTH);
		int monthToCheck = date.get(Calendar.MONTH);
		
		// Month recurrence wins over year recurrence when both flags are set, and it compares only
		// the day of the month. With start 25 and end 5 it matches days 25 to 31 and 1 to 5.
		if (_recurMonth) {
			// Check if the (day of the month) falls within the recurring range 
			// (note that we need to handle the case where the start date is later 
			//    in the month than the end date)
			if (startDay <= endDay) {
				// regular case where we check to see if the day is between startDay and endDay
				if ((dayToCheck < startDay) || (dayToCheck > endDay)) return false;
				else return true;
			} else {
				// special case where we check to see if the day is NOT between endDay and startDay
				if ((dayToCheck < startDay) && (dayToCheck > endDay)) return false;
				else return true;
			}
		} else if (_recurYear) {
			// Check if the (month of the year) falls within the recurring range
			// (note that we need to handle the case where the start month is later 
			//    in the calendar year than the end month)
			if (startMonth < endMonth){
			// regular case where we check to see if the (month + day) is within the range
				if (	((monthToCheck == startMonth) && (dayToCheck >= startDay)) ||
						((monthToCheck == endMonth) && (dayToCheck <= endDay)) ||
						((monthToCheck > startMonth) && (monthToCheck < endMonth))) return true;
				else return false;
			} else if (endMonth < startMonth) {
				// special case where we check to see if the (month + day) is NOT within the range
				if (	((monthToCheck == startMonth) && (dayToCheck >= startDay)) ||
						((monthToCheck == endMonth) && (dayToCheck <= endDay)) ||
						(monthToCheck > startMonth) ||
						(monthToCheck < endMonth)) return true;
				else return false;
			} else {
				// both months are the same (with regular recurring being every year)
				if ((monthToCheck == startMonth) && (dayToCheck >= startDay) && (dayToCheck <= endDay)) return true;
				else return false;
			}
		} else {
			// simple case... just check to see if the date is within the start date and end date
			ShaiCalendar endDate = _endDate;
			// The end bound is the start of the day after the end date, so every time within the
			// end date still counts. A range of the 3rd to the 3rd matches any time on the 3rd.
			endDate = ShaiCalendar.getRoundedCalendar(_endDate.getRelativeDay(1, true));
			if (!date.before(_startDate) && (endDate.after(date))) return true;
			else return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.drarator.aurora.model.elements.calendar.RoutineException#isObservedOn
	 * (com.drarator.aurora.util.ShaiCalendar)
	 */
	@Override
	public boolean isObservedOn(ShaiCalendar date) {
		if ((_startDate == null) && (_endDate == null)) return false;

		return isOn(date);
	}

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#getName()
	 */
	@Override
	public String getName() {
		return _name;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The field order must match writeExternal exactly: name, start, end, recurYear, then
		// recurMonth.
		_name = in.readUTF();
		_startDate = (ShaiCalendar)in.readObject();
		_endDate = (ShaiCalendar)in.readObject();
		_recurYear = in.readBoolean();
		_recurMonth = in.readBoolean();
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// writeUTF rejects a null name; setName maps null to an empty string, but readExternal and
		// the constructors assign the field directly or through setName only.
		out.writeUTF(_name);
		out.writeObject(_startDate);
		out.writeObject(_endDate);
		out.writeBoolean(_recurYear);
		out.writeBoolean(_recurMonth);
	}
}
